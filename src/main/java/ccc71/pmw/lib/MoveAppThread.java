/*
 * Moves the one app in the activity's selectedApp to the chosen location on a background thread.
 * It sets the matching operation first, calls PackageOps only when the app is not already at that
 * kind of location, and reports through operationResultHandler instead of the bulk move handler.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.AppLocation;
import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.PackageOps;

final class MoveAppThread extends Thread {
	@Override
	public final void run() {
		super.run();
		// The operation is recorded even when no move is needed.
		if (this.location == AppLocation.User) {
			this.listener.activity.operation= AppOperation.OP_MOVE_USER;
			if(!PackageOps.isUserApp(this.listener.activity.selectedApp) || PackageOps.isOnAsec(this.listener.activity.selectedApp))
				PackageOps.moveToInternal(this.listener.activity, this.listener.activity.selectedApp, this.listener.activity.operationResultHandler);
		}
		else {
			if(this.location == AppLocation.SD) {
				this.listener.activity.operation=AppOperation.OP_MOVE_SD;
				if(!PackageOps.isOnAsec(this.listener.activity.selectedApp))
					PackageOps.moveToSd(this.listener.activity, this.listener.activity.selectedApp, this.listener.activity.operationResultHandler);
			}
			else {
				if(this.location == AppLocation.System) {
					this.listener.activity.operation=AppOperation.OP_MOVE_SYSTEM;
					if(!PackageOps.isSystemApp(this.listener.activity.selectedApp))
						PackageOps.backupApk(this.listener.activity, this.listener.activity.selectedApp, this.listener.activity.operationResultHandler);
				}
			}
		}
	}

	MoveAppThread(MoveConfirmListener moveConfirmListener, AppLocation location) {
		super();
		this.listener = moveConfirmListener;
		this.location = location;
	}

	final MoveConfirmListener listener;
	private final AppLocation location;
}
