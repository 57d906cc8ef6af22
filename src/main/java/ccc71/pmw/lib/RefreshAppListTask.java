/*
 * Decides in the background whether the app list needs rebuilding, and on the UI thread resets the
 * layout and starts a new load. While the new load starts, the controls listed in onPostExecute
 * are disabled.
 */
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
		// For example, in user mode the check passes only when reloadUser is false, because the
		// term testing reloadSystem is then already true. The list must also be non-empty, and its
		// size must equal matchingAppCount().
		List newData = activity.appList;
		// Nothing to refresh when the loaded list is still current
		if (newData != null && newData.size() != 0 && (!activity.userMode || !pmw_applist.reloadUser) && (activity.userMode || !pmw_applist.reloadSystem) && activity.matchingAppCount() == newData.size())
			cancel();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (!activity.isFinishing()) {
			// Both reload flags are cleared before the load starts, so the next check sees the
			// list as current unless a flag is set again.
			pmw_applist.reloadUser = false;
			pmw_applist.reloadSystem = false;
			pmw_applist.initLayout(activity);
			// These controls stay disabled during the load that startAppListLoad begins.
			activity.refreshView.setEnabled(false);
			activity.filterView.setEnabled(false);
			activity.selectAllView.setEnabled(false);
			activity.backView.setEnabled(false);
			activity.deleteView.setEnabled(false);
			activity.moreView.setEnabled(false);
			activity.toolbarView.setEnabled(false);
			activity.actionButton.setEnabled(false);
			activity.sortToggleView.setEnabled(false);
			pmw_applist.startAppListLoad(activity);
			pmw_applist.updateMenuButton(activity);
		}
	}
}
