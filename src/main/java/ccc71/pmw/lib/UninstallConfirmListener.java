/*
 * On Yes, flags three other screens for reload and starts an UninstallThread at minimum priority
 * with the retained cbId, so the dialog's click returns without waiting for the uninstall.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

final class UninstallConfirmListener implements DialogInterface.OnClickListener {
	
	UninstallConfirmListener(AppUninstallClickListener listener, int cbId) {
		this.listener = listener;
		this.cbId = cbId;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		pmw_easy_apps.needsReload = true;
		pmw_backuplist.reloadPending = true;
		pmw_event_apps.needsLoad = true;
		//perform uninstall
		Thread uninstallAppThread = new UninstallThread(this, cbId);
		uninstallAppThread.setPriority(Thread.MIN_PRIORITY);
		uninstallAppThread.start();
	}
	
	final AppUninstallClickListener listener;
	private final int cbId;
}
