/*
 * Dialog button handler that starts a DialogActionThread at minimum priority, so moving the app to
 * SD storage runs off the UI thread. Which button was pressed is not read.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

final class DialogActionListener implements DialogInterface.OnClickListener {

	final pmw_process process;
	private final ApplicationInfo appInfo;
	DialogActionListener(pmw_process process, ApplicationInfo ai) {
		this.process = process;
		appInfo = ai;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		Thread t = new DialogActionThread(this, appInfo);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
}
