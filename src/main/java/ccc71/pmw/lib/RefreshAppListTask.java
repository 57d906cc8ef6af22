package ccc71.pmw.lib;

import java.util.List;

import ccc71.utils.android.BackgroundTask;

final class RefreshAppListTask extends BackgroundTask {
	final pmw_applist activity;

	RefreshAppListTask(pmw_applist pmw_applist1) {
		activity = pmw_applist1;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		List newData = activity.apps;
		// Nothing to refresh when the loaded list is still current
		if (newData != null && newData.size() != 0 && (!activity.showUserApps || !pmw_applist.userListDirty) && (activity.showUserApps || !pmw_applist.systemListDirty) && activity.getInstalledAppCount() == newData.size())
			cancel();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Void) result);
		if (!activity.isFinishing()) {
			// Both dirty flags are cleared because the list is rebuilt below.
			pmw_applist.userListDirty = false;
			pmw_applist.systemListDirty = false;
			activity.setButtonsEnabled();
			// No row is selected after a rebuild, so the per-app buttons start disabled.
			activity.launchButton.setEnabled(false);
			activity.shortcutButton.setEnabled(false);
			activity.rootSystemButton.setEnabled(false);
			activity.appButton.setEnabled(false);
			activity.rootSystemExtraButton.setEnabled(false);
			activity.rootButton.setEnabled(false);
			activity.rootExtraButton.setEnabled(false);
			activity.freezeButton.setEnabled(false);
			activity.appExtraButton.setEnabled(false);
			activity.displaySystemApps();
			activity.displayApplistOptions();
		}
	}
}
