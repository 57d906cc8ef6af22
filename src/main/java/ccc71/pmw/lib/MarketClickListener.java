/*
 * Opens a market search for the icon-pack package prefix. If the search cannot be opened, a toast
 * reports that the market is unavailable.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Opens the market's search for icon packs, to add one.
 */
final class MarketClickListener implements View.OnClickListener {
	final pmw_icon_package_list activity;

	MarketClickListener(pmw_icon_package_list activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// If no app handles market: URIs, startActivity throws. The catch turns that into a short
		// toast instead of a crash.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + IconPackLoadTask.packPrefix)));
		} catch (Exception e) {
			Toast.makeText(activity, R.string.market_unavailable, Toast.LENGTH_SHORT).show();
		}
	}
}
