package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.PackageOps;

import java.util.ArrayList;

final class BatchUninstallThread extends Thread {
	
	BatchUninstallThread(BatchUninstallConfirmListener listener, int checkedSize2, ArrayList<Integer> retainIds, ArrayList<ApplicationInfo> appInfos) {
		this.listener = listener;
		this.checkedSize2 = checkedSize2;
		this.retainIds = retainIds;
		this.appInfos = appInfos;
	}
	
	@Override
	public final void run() {
		super.run();
		// The shared batch lists are reset before any work starts. ProcessMonitorHandler appends
		// one entry per message and ignores messages while cachedRows is null.
		pmw_applist.cachedItems = new ArrayList<ApplicationInfo>();
		pmw_applist.cachedRows = new ArrayList<ApplicationInfo>();
		pmw_applist.cachedIds = new ArrayList<Boolean>();
		listener.listener.applist.operation = AppOperation.OP_UNINSTALL;
		// Starts false and is OR-ed with the writable flag of each successful result.
		pmw_applist.batchWritable = false;
		for (int i = 0; i < checkedSize2; i++) {
			// Same rule as the single uninstall: cbId is 1 unless backup is enabled, in which case
			// the label id saved for this app is used.
			int cbId = 1;
			if (pmw_settings.isBackupEnabled(listener.listener.applist)) {
				cbId = retainIds.get(i);
			}
			// selectedApp is overwritten for every app, so after the loop it holds the last one.
			listener.listener.applist.selectedApp = appInfos.get(i);
			pmw_applist.cachedItems.add(listener.listener.applist.selectedApp);
			PackageOps.backupPackage(listener.listener.applist, listener.listener.applist.selectedApp, listener.listener.applist.processMonitorHandler, cbId <= 0);
		}
		// Posted to the UI thread because the follow-up touches views.
		listener.listener.applist.uiHandler.post(new BatchUninstallDoneRunnable(this));
	}
	
	final BatchUninstallConfirmListener listener;
	private final int checkedSize2;
	private final ArrayList<Integer> retainIds;
	private final ArrayList<ApplicationInfo> appInfos;
}
