/*
 * Runs an unattended backup pass. On its first resume the activity loads the schedule profile and
 * starts a background task. scanInstalledApps sorts installed packages into full APK backups and
 * preference-only backups, and showBackupProgress opens a non-cancelable progress dialog and
 * starts a low-priority worker thread. Each finished operation comes back through onOperationDone,
 * which appends to parallel lists and advances the dialog. When every selected app has reported,
 * it shows any failure messages in a toast and closes the activity.
 */
package ccc71.pmw.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.backup.ScriptParams;
import ccc71.pmw.process.Schedule;
import ccc71.pmw.process.ShellCommand;

public class pmw_backup_activity extends Activity {
	AppInfoCache backupHelper;
	/**
	 * Apps whose archive is current but whose live shared preferences are newer than the archived
	 * ones, so only their settings need saving.
	 */
	final ArrayList prefsToBackup = new ArrayList();
	/**
	 * Apps with an archive of a lower version code, or with no archive at all, which get a full
	 * backup.
	 */
	final ArrayList appsToBackup = new ArrayList();
	Schedule settings = null;
	/**
	 * Operations expected in this run. onOperationDone compares its size with finishedApps to
	 * detect the end and reads the next app name from it.
	 */
	final ArrayList selectedApps = new ArrayList();
	final ArrayList finishedApps = new ArrayList();
	/**
	 * results, messages and finishedApps are parallel: entry i of each describes the same finished
	 * operation.
	 */
	final ArrayList results = new ArrayList();
	final ArrayList messages = new ArrayList();
	ProgressDialog progressDialog = null;
	final Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.backup_activity);
		if (pmw_settings.getProfile(this).active) findViewById(ViewIds.backup_root).setKeepScreenOn(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("process_monitor_widget", "bmw_backup_activity - onResume");

		// settings doubles as a run-once flag, so coming back to the activity after a pause does
		// not start a second backup pass.
		if (settings == null) {
			settings = pmw_settings.getProfile(this);
			PackageOps.hasAsecApps();
			new BackupTask(this).execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		backupHelper = null;
		prefsToBackup.clear();
		appsToBackup.clear();
		selectedApps.clear();
		finishedApps.clear();
		results.clear();
		messages.clear();
		progressDialog = null;
		System.gc();

		Log.d("process_monitor_widget", "bmw_backup_activity - onDestroy");
	}

	final void scanInstalledApps() {
		String lastmodTool = ShellCommand.prepareFile(this, "lastmod");
		PackageManager pm = getPackageManager();
		backupHelper = new AppInfoCache(this, pm);
		List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
		String backupPath = pmw_settings.getBackupDir(this);
		int count = installedApps.size();
		for (int idx = 0; idx < count; idx++) {
			ApplicationInfo info = installedApps.get(idx);
			boolean systemApp = PackageOps.isSystemApp(info);
			try {
				PackageInfo installed = pm.getPackageInfo(info.packageName, 0);
				// The archive is looked up at backupDir/package/package.apk; a missing or
				// unreadable file yields null and sends the app to the no-archive branch.
				PackageInfo archived = pm.getPackageArchiveInfo(backupPath + "/" + info.packageName + "/" + info.packageName + ".apk", 0);
				if ((archived != null) && (archived.applicationInfo != null)) {
					// A lower archived version code means the APK itself changed, e.g. archive 12
					// against installed 15 triggers a full backup. An equal or newer archive only
					// has its preferences checked, and this app's own package is skipped.
					if (archived.versionCode < installed.versionCode) {
						appsToBackup.add(info);
					} else if (!info.packageName.equals(getPackageName())) {
						// compare modification times of the live and the archived shared preferences
						String command = lastmodTool + " /data/data/" + info.packageName + "/shared_prefs " + backupPath + "/" + info.packageName + "/" + info.packageName + "/shared_prefs";
						// The helper prints one modification time per path, live preferences
						// first, then archived.
						ArrayList times = new ShellCommand(command, null, true, null, false, true).getOutput();
						if (times != null) {
							try {
								// For example, output "1200" then "1100" means the live
								// preferences are newer, so the app joins prefsToBackup; output of
								// another size or non-numeric text is dropped by the empty catch.
								if ((times.size() == 2) && (info != null) && (Long.parseLong((String)times.get(0)) > Long.parseLong((String)times.get(1)))) {
									prefsToBackup.add(info);
								}
							} catch (Exception e) {}
						}
					}
				} else if ((!systemApp) && (!settings.notify)) {
					appsToBackup.add(info);
				}
			} catch (PackageManager.NameNotFoundException e) {}
		}
	}

	final void showBackupProgress() {
		int appCount = appsToBackup.size();
		int prefsCount = prefsToBackup.size();
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setOwnerActivity(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(StringIds.backup_title);
			progressDialog.setMessage(getString(StringIds.progress_message));
			progressDialog.setCancelable(false);
			progressDialog.setIcon(DrawableIds.ic_backup);
			progressDialog.setProgress(0);
			// The bar counts both kinds of work, e.g. 3 APK backups and 2 preference backups give
			// a maximum of 5.
			progressDialog.setMax(appCount + prefsCount);
			progressDialog.show();
			TextView progressLabel = (TextView)progressDialog.findViewById(android.R.id.message);
			if (progressLabel != null) {
				progressLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				progressLabel.setLines(2);
			}
		} catch (Exception e) {}
		// Dialog setup errors are ignored above, so the worker thread is started either way.
		BackupResultHandler updater = new BackupResultHandler(this);
		Thread backup = new AppScanThread(this, appCount, updater, prefsCount);
		backup.setPriority(Thread.MIN_PRIORITY);
		backup.start();
	}

	final void onOperationDone(ScriptParams result) {
		// result.enabled marks success, and only successful operations are recorded in the cache.
		if (result.enabled) {
			results.add(Boolean.valueOf(true));
			backupHelper.recordBackup(result.appInfo);
		} else {
			results.add(Boolean.valueOf(false));
		}
		finishedApps.add(result.appInfo);
		messages.add(result.extra);
		progressDialog.setMessage(result.appInfo.packageName);
		// Progress equals the number of operations reported so far.
		progressDialog.setProgress(finishedApps.size());
		// Once every selected app has reported, failure messages are joined one per line in report
		// order and shown after the dialog is dismissed. The method then returns without touching
		// the dialog again.
		if (selectedApps.size() == finishedApps.size()) {
			StringBuilder failures = new StringBuilder();
			int count = finishedApps.size();
			for (int idx = 0; idx < count; idx++) {
				if (!(Boolean)results.get(idx)) {
					failures.append(String.valueOf(messages.get(idx)) + "\r\n");
				}
			}
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
			if (failures.length() != 0) Toast.makeText(this, failures.toString().trim(), Toast.LENGTH_LONG).show();
			try {
				finish();
				return;
			} catch (Exception e) {
				return;
			}
		}
		// The message moves to the next app, taken from selectedApps at index finishedApps.size(),
		// so results must arrive in selectedApps order. The title follows the kind of operation
		// just completed.
		progressDialog.setMessage(((ApplicationInfo)selectedApps.get(finishedApps.size())).packageName);
		if (result.callback == AppOperation.OP_BACKUP_SETTINGS) {
			progressDialog.setTitle(StringIds.backup_settings_title);
		} else {
			progressDialog.setTitle(StringIds.backup_title);
		}
	}
}
