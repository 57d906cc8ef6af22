/*
 * Worker thread that moves the given application to internal storage with
 * PackageOps.moveToInternal and reports completion through the owning activity's finishHandler.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;

import ccc71.pmw.backup.PackageOps;

final class DialogKillThread extends Thread {
	final DialogKillListener owner;
	private final ApplicationInfo appInfo;
	
	DialogKillThread(DialogKillListener owner, ApplicationInfo appInfo) {
		this.owner = owner;
		this.appInfo = appInfo;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void run() {
		super.run();
		PackageOps.moveToInternal(owner.process, appInfo, owner.process.finishHandler);
	}
}
