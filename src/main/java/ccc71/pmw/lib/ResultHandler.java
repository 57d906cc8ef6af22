/*
 * Receives one message per backup result. It records success or failure in the shared static lists
 * started by CollectAppsThread and moves the progress dialog on. When the result count equals the
 * number of collected apps, it lists the failure texts, or shows an all-done message, and reloads
 * the activity.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.ScriptParams;

/**
 * Records each backup result and shows the summary when all are done
 */
final class ResultHandler extends Handler {
	final pmw_easy_apps activity;
	/**
	 * Failure texts are keyed by the result's position in cachedPackages, so they line up with
	 * cachedProcesses.
	 */
	private final SparseArray<String> failureMessages = new SparseArray<String>();

	ResultHandler(pmw_easy_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity.isFinishing()) {
			return;
		}

		// The lists stay null until a CollectAppsThread has run, so earlier messages are ignored.
		if (pmw_easy_apps.cachedProcesses == null) {
			return;
		}

		ScriptParams response = (ScriptParams) msg.obj;

		if (response.enabled) {
			pmw_easy_apps.cachedProcesses.add(true);
			activity.dataLoader.recordBackup(response.appInfo);
		} else {
			pmw_easy_apps.cachedProcesses.add(false);
			// The key is the size before the add, which is this result's index. Example: a failing
			// third result is stored under 2.
			failureMessages.put(pmw_easy_apps.cachedPackages.size(), response.extra);
		}

		pmw_easy_apps.cachedPackages.add(response.appInfo);
		pmw_easy_apps.progressDialog
		.setMessage(response.appInfo.packageName);
		pmw_easy_apps.progressDialog
		.setProgress(pmw_easy_apps.cachedPackages.size());

		// The run is done when every collected app has a result.
		if (pmw_easy_apps.cachedApps.size() == pmw_easy_apps.cachedPackages.size()) {
			StringBuilder msg2 = new StringBuilder();
			int l = pmw_easy_apps.cachedPackages.size();
			for (int i = 0; i < l; i++) {
				if (!(Boolean) pmw_easy_apps.cachedProcesses.get(i)) {
					msg2.append(failureMessages.get(i) + "\r\n");
				}
			}
			try {
				pmw_easy_apps.progressDialog.dismiss();
				if (msg2.length() == 0) {
					new AlertDialog.Builder(pmw_easy_apps.progressDialog
							.getContext()).setMessage(ResourceIds.allDoneText).setIcon(DrawableIds.resultIcon)
							.setNeutralButton(android.R.string.ok, null).show();
				} else {
					new AlertDialog.Builder(pmw_easy_apps.progressDialog
							.getContext()).setTitle(ResourceIds.errorsTitle).setMessage(msg2)
							.setIcon(DrawableIds.resultIcon)
							.setNeutralButton(android.R.string.ok, null).show();
				}
				((pmw_easy_apps) pmw_easy_apps.progressDialog.getOwnerActivity())
				.setupButtons();
				((pmw_easy_apps) pmw_easy_apps.progressDialog.getOwnerActivity())
				.startLoadTask();
			} catch (Exception ex) {
			}
		} else {
			// The next app's name sits at the index equal to the result count. Any exception here,
			// such as the next app not yet added, is ignored.
			try {
				pmw_easy_apps.progressDialog
				.setMessage(((ApplicationInfo) pmw_easy_apps.cachedApps
						.get(pmw_easy_apps.cachedPackages.size())).packageName);
				if (response.callback == AppOperation.OP_BACKUP_SETTINGS) {
					pmw_easy_apps.progressDialog
					.setTitle(ResourceIds.backupSettingsTitle);
				} else {
					pmw_easy_apps.progressDialog.setTitle(ResourceIds.backupTitle);
				}

			} catch (Exception ex) {
			}
		}
	}
}
