/*
 * Starts a backup of the chosen lists with a horizontal progress dialog. It builds two lists: the
 * first holds frozen or installed user apps plus installed tweaks, the second holds pending apps
 * plus pending tweaks. It sets the dialog maximum to their combined size and hands both lists and
 * their counts to a low-priority CollectAppsThread. ResultHandler advances and closes the dialog.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Backs up the apps of the selected lists with a progress dialog
 */
final class ListActionClickListener implements View.OnClickListener {
	final pmw_easy_apps activity;

	ListActionClickListener(pmw_easy_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		pmw_applist.reloadUser = true;
		pmw_applist.reloadSystem = true;
		pmw_backuplist.reloadPending = true;

		pmw_easy_apps.progressDialog = new ProgressDialog(activity);
		pmw_easy_apps.progressDialog.setOwnerActivity(activity);
		pmw_easy_apps.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pmw_easy_apps.progressDialog.setTitle(ResourceIds.backupTitle);
		pmw_easy_apps.progressDialog.setMessage(activity.getString(ResourceIds.progressStartText));
		pmw_easy_apps.progressDialog.setCancelable(false);
		pmw_easy_apps.progressDialog.setIcon(DrawableIds.backupIcon);
		pmw_easy_apps.progressDialog.setProgress(0);
		pmw_easy_apps.progressDialog.show();

		// The secondary button backs up frozenApps; any other view backs up installedApps.
		boolean frost = v == activity.secondaryButton;

		ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
		int appcount = frost ? activity.frozenApps.size() : activity.installedApps.size();

		for (int i = 0; i < appcount; i++) {
			appList.add(frost ? (ApplicationInfo) activity.frozenApps.get(i)
					: (ApplicationInfo) activity.installedApps.get(i));
		}

		// Installed tweaks are added after the user apps in both modes.
		int systemcount = activity.installedTweaks.size();

		for (int i = 0; i < systemcount; i++) {
			appList.add((ApplicationInfo) activity.installedTweaks.get(i));
		}

		// Entries in this second list are backed up with the true flag in CollectAppsThread.
		ArrayList<ApplicationInfo> newList = new ArrayList<ApplicationInfo>();
		int appcount2 = activity.pendingApps.size();

		for (int i = 0; i < appcount2; i++) {
			newList.add((ApplicationInfo) activity.pendingApps.get(i));
		}

		int systemcount2 = activity.pendingTweaks.size();

		for (int i = 0; i < systemcount2; i++) {
			newList.add((ApplicationInfo) activity.pendingTweaks.get(i));
		}

		// Example: 3 user apps, 1 tweak, 2 pending apps and 0 pending tweaks give a maximum of 6.
		// ResultHandler sets progress to the result count, so 6 results end the run.
		pmw_easy_apps.progressDialog.setMax(appcount + systemcount + appcount2
				+ systemcount2);

		// handle multiline progress dialog
		TextView message = (TextView) pmw_easy_apps.progressDialog.findViewById(android.R.id.message);
		// The two-line, middle-ellipsized message keeps long package names readable; the view may
		// be absent, hence the null check.
		if (message != null) {
			message.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			message.setLines(2);
		}

		// The counts are passed on separately so the thread can walk each list part without asking
		// its size again.
		Thread thread = new CollectAppsThread(this, appcount, systemcount, appList, appcount2, systemcount2, newList);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}
