/*
 * Worker that backs up a batch of apps one after another and then posts SelectionCleanupRunnable
 * to the UI handler. Each app in turn becomes applist.selectedApp and is added to a fresh static
 * pmw_applist.cachedItems list, which the cleanup reads. Results go to
 * applist.processMonitorHandler.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.PackageOps;

import java.util.ArrayList;

final class MultiBackupThread extends Thread {

	final BackupSelectedListener listener;
	/**
	 * Number of entries of apps to process; BackupSelectedListener passes the list's size.
	 */
	private final int count;
	private final ArrayList apps;

	MultiBackupThread(BackupSelectedListener backupSelectedListener, int i, ArrayList arrayList) {
		listener = backupSelectedListener;
		count = i;
		apps = arrayList;
	}

	@Override
	public final void run() {
		super.run();
		pmw_applist.cachedItems = new ArrayList();
		pmw_applist.cachedRows = new ArrayList();
		pmw_applist.cachedIds = new ArrayList();
		int i = 0;
		this.listener.applist.operation = AppOperation.OP_BACKUP;
		while (i < this.count) {
			this.listener.applist.selectedApp = (ApplicationInfo) this.apps.get(i);
			pmw_applist.cachedItems.add(this.listener.applist.selectedApp);
			PackageOps.backupPackageData(this.listener.applist, this.listener.applist.selectedApp, this.listener.applist.processMonitorHandler, false);
			i++;
		}
		this.listener.applist.uiHandler.post(new SelectionCleanupRunnable(this));
	}
}
