/*
 * On a tap of the location control, opens the context menu when ADB is enabled. Otherwise, it asks
 * to confirm a move: to System in user mode, to User outside it.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.pmw.backup.AppLocation;
import ccc71.pmw.backup.PackageOps;

final class LocationClickListener implements View.OnClickListener {
	public final void onClick(View v) {
		if(PackageOps.isAdbEnabled(this.activity)) {
			this.activity.registerForContextMenu(v);
			this.activity.openContextMenu(v);
		}
		else {
			if(this.activity.userMode) {
				this.activity.showConfirmDialog(AppLocation.System);
			}
			else {
				this.activity.showConfirmDialog(AppLocation.User);
			}
		}
	}

	LocationClickListener(final pmw_applist activity) {
		super();
		this.activity = activity;
	}

	final pmw_applist activity;
}
