/*
 * Moves every selected app toward one target location on a background thread, one app at a time.
 * For each app, it sets the activity's selectedApp and operation before calling PackageOps, so
 * those shared fields always describe the most recent request. It then posts either
 * MoveProgressUpdater or DismissProgressRunnable to the UI thread.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;

import ccc71.pmw.backup.AppLocation;
import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.PackageOps;

import java.util.ArrayList;

/**
 * Queues moves for every selected app and reports them through moveAllHandler. Only apps that
 * actually need moving are added to cachedItems.
 */
final class MoveAllThread extends Thread {
	@Override
	public final void run() {
		super.run();
		// Fresh lists for each run; MoveResultHandler fills cachedRows and cachedIds and compares
		// them with cachedItems.
		pmw_applist.cachedItems=new ArrayList();
		pmw_applist.cachedRows=new ArrayList();
		pmw_applist.cachedIds=new ArrayList();
		int cp=0;
		while(cp<this.count) {
			this.listener.activity.selectedApp= (ApplicationInfo)this.apps.get(cp);
			// Moving to User applies to apps that are not user apps or that sit on ASEC storage.
			if (this.location == AppLocation.User && (!PackageOps.isUserApp(this.listener.activity.selectedApp) || PackageOps.isOnAsec(this.listener.activity.selectedApp))) {
				this.listener.activity.operation= AppOperation.OP_MOVE_USER;
				PackageOps.moveToInternal(this.listener.activity, this.listener.activity.selectedApp, this.listener.activity.moveResultHandler);
				pmw_applist.cachedItems.add(this.listener.activity.selectedApp);
			} else {
				// Moving to SD skips apps already on ASEC storage.
				if(this.location == AppLocation.SD && !PackageOps.isOnAsec(this.listener.activity.selectedApp)) {
					this.listener.activity.operation=AppOperation.OP_MOVE_SD;
					PackageOps.moveToSd(this.listener.activity, this.listener.activity.selectedApp, this.listener.activity.moveResultHandler);
					pmw_applist.cachedItems.add(this.listener.activity.selectedApp);
				}
				else {
					// Moving to System skips system apps and starts with backupApk.
					if(this.location == AppLocation.System && !PackageOps.isSystemApp(this.listener.activity.selectedApp)) {
						this.listener.activity.operation=AppOperation.OP_MOVE_SYSTEM;
						PackageOps.backupApk(this.listener.activity, this.listener.activity.selectedApp, this.listener.activity.moveResultHandler);
						pmw_applist.cachedItems.add(this.listener.activity.selectedApp);
					}
				}
			}
			++cp;
		}
		// With nothing queued, no result will arrive to close the dialog, so it is dismissed here.
		if(pmw_applist.cachedItems.size()!=0)
			this.listener.activity.uiHandler.post(new MoveProgressUpdater(this, this.location));
		else
			this.listener.activity.uiHandler.post(new DismissProgressRunnable(this));
	}

	MoveAllThread(MoveConfirmListener moveConfirmListener, int count, ArrayList apps, AppLocation location) {
		super();
		this.listener = moveConfirmListener;
		this.count = count;
		this.apps = apps;
		this.location = location;
	}

	final MoveConfirmListener listener;
	private final int count;
	private final ArrayList apps;
	private final AppLocation location;
}
