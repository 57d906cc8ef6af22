/*
 * Opens the market details page for the package of the process shown on this screen.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

final class MarketDetailsClickListener implements View.OnClickListener {

	final pmw_process process;
	MarketDetailsClickListener(pmw_process process) {
		this.process = process;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v) {
		// Building the URI is inside the try as well, so a null processInfo is caught and logged
		// together with launch failures.
		try {
	    	Intent myIntent = new Intent(Intent.ACTION_VIEW);
	    	// Opens the store page through a market: URI. A missing handler or null info only gets
	    	// logged.
	    	myIntent.setData(Uri.parse("market://details?id=" + process.processInfo.packageName));
	    	process.startActivity(myIntent);
		} catch (Exception e) {
			// processInfo is checked again here because reading its package name could throw a
			// second time inside the handler.
			if (process.processInfo != null)
				Log.e("process_monitor_widget", "Failed to start settings activity for " + process.processInfo.packageName + ": " + e.getMessage());
			else 
				Log.e("process_monitor_widget", "Failed to start settings activity for unknown package: " + e.getMessage());
		}
	}

}
