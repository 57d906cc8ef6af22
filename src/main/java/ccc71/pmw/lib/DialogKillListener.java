/*
 * Dialog button handler that starts a DialogKillThread at minimum priority, so moving the app to
 * internal storage runs off the UI thread.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

final class DialogKillListener implements DialogInterface.OnClickListener {

	final pmw_process process;
	private final ApplicationInfo appInfo;
	DialogKillListener(pmw_process process, ApplicationInfo ai) {
		this.process = process;
		appInfo = ai;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		Thread t = new DialogKillThread(this, appInfo);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
}
