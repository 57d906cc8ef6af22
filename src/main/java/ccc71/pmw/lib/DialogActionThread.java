/*
 * Worker thread that moves the given application to SD storage with PackageOps.moveToSd and
 * reports completion through the owning activity's finishHandler.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;

import ccc71.pmw.backup.PackageOps;

final class DialogActionThread extends Thread {
	final DialogActionListener owner;
	private final ApplicationInfo appInfo;
	
	DialogActionThread(DialogActionListener owner, ApplicationInfo appInfo) {
		this.owner = owner;
		this.appInfo = appInfo;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void run() {
		super.run();
		PackageOps.moveToSd(owner.process, appInfo, owner.process.finishHandler);
	}
}
