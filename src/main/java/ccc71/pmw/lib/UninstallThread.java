/*
 * Sets operation to OP_UNINSTALL before calling backupPackage for selectedApp, so a failed backup
 * result lets OperationResultHandler offer a retry. The last argument is true only when cbId is
 * zero or below.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.PackageOps;

final class UninstallThread extends Thread {
	
	UninstallThread(UninstallConfirmListener listener, int cbId) {
		this.listener = listener;
		this.cbId = cbId;
	}
	
	@Override
	public final void run() {
		super.run();
		listener.listener.applist.operation = AppOperation.OP_UNINSTALL;
		PackageOps.backupPackage(listener.listener.applist, listener.listener.applist.selectedApp, listener.listener.applist.operationResultHandler, cbId <= 0);
	}
	
	final UninstallConfirmListener listener;
	private final int cbId;
}
