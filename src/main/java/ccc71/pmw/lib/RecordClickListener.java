/*
 * Toggles the shown package between frozen and unfrozen, reporting through the activity's
 * messageHandler, or shows a toast when ADB is off.
 */
package ccc71.pmw.lib;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import ccc71.pmw.backup.PackageOps;

final class RecordClickListener implements android.view.View.OnClickListener {
	final pmw_process activity;

	RecordClickListener(pmw_process owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		// The ADB check comes first, so the freeze state is not read while ADB is off.
		if (!PackageOps.isAdbEnabled(activity)) {
			Toast.makeText(activity, activity.getString(StringIds.adbRequired), Toast.LENGTH_SHORT).show();
		} else if (!PackageOps.isFrozen((Activity) activity, activity.processInfo.packageName, (String) null)) {
			PackageOps.freezePackage(activity, activity.processInfo.packageName, null, activity.messageHandler);
		} else {
			PackageOps.unfreezePackage(activity, activity.processInfo.packageName, null, activity.messageHandler);
		}					
	}	
}
