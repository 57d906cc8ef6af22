/*
 * Worker thread that backs up the given application's APK with PackageOps.backupApk and reports
 * completion through the owning activity's finishHandler.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;

import ccc71.pmw.backup.PackageOps;

final class DialogStopThread extends Thread {

	final DialogStopListener owner;
	private final ApplicationInfo appInfo;
	DialogStopThread(DialogStopListener owner, ApplicationInfo appInfo) {
		this.owner = owner;
		this.appInfo = appInfo;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void run() {
		super.run();
		PackageOps.backupApk(owner.process, appInfo, owner.process.finishHandler);
	}

}
