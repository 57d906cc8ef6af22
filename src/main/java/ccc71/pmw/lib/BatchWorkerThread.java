/*
 * Installs the queued backups off the UI thread. It first installs each user package from userApps
 * with the path at the same index in userTweaks, then each package in customItems to the system
 * app path. The counts are fixed when the thread is built, so they match the progress maximum set
 * just before. When done, it posts an UpdateMessageTask to the UI thread.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.AppLocation;
import ccc71.pmw.backup.PackageOps;

/**
 * Installs the user and system backups in the background
 */
final class BatchWorkerThread extends Thread {
	final BatchActionListener parent;
	private final int firstCount;
	private final int secondCount;

	BatchWorkerThread(BatchActionListener parent, int appcount, int systemcount) {
		this.parent = parent;
		firstCount = appcount;
		secondCount = systemcount;
	}

	@Override
	public final void run() {
		super.run();
		for (int i = 0; i < firstCount; i++) {
			String packageName = (String) parent.activity.userApps.get(i);
			String newPath = (String) parent.activity.userTweaks.get(i);
			PackageOps.installPackage(parent.activity, packageName, newPath, AppLocation.Unknown, true, parent.activity.refreshHandler);
		}
		for (int i = 0; i < secondCount; i++) {
			String packageName = (String) parent.activity.customItems.get(i);
				PackageOps.installPackage(parent.activity, packageName, PackageOps.systemAppPath, AppLocation.System, true, parent.activity.refreshHandler);
		}
		parent.activity.uiHandler.post(new UpdateMessageTask(this));
	}
}
