/*
 * Worker that backs up applist.selectedApp alone, marking the operation as OP_BACKUP first. It
 * reports through operationResultHandler, not the processMonitorHandler that the batch path uses.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.PackageOps;

final class SingleBackupThread extends Thread {

	final BackupSelectedListener backupListener;

	SingleBackupThread(BackupSelectedListener listener) {
		backupListener = listener;
	}

	@Override
	public final void run() {
		super.run();
		this.backupListener.applist.operation = AppOperation.OP_BACKUP;
		PackageOps.backupPackageData(this.backupListener.applist, this.backupListener.applist.selectedApp, this.backupListener.applist.operationResultHandler, false);
	}
}
