/*
 * Loads package details for the process that pmw_process shows and fills that screen's component
 * tables and permissions text. The background step has the ManifestParser read the manifest, then
 * asks the PackageManager for activities, providers, receivers, services, intent filters and
 * permissions. On the main thread, each component name is passed with the same parser to
 * pmw_process.addComponentRows. When the intent asks for it, the view then scrolls to the
 * activities header.
 */
package ccc71.pmw.lib;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import ccc71.pmw.process.ManifestParser;
import ccc71.pmw.process.ProcessInfo;
import ccc71.utils.android.BackgroundTask;

final class PackageInfoLoader extends BackgroundTask {
	final pmw_process activity;
	final ProcessInfo appInfo;
	private final ManifestParser tracker;

	PackageInfoLoader(pmw_process owner, ManifestParser mp)
	{
		activity = owner;
		tracker = mp;
		// processInfo is read once here, so if the activity later reassigns the field, this load
		// is not affected.
		appInfo = owner.processInfo;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return loadPackageInfo();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((PackageInfo)result);
		
		final PackageInfo pkgInfo = (PackageInfo)result;
		boolean bIsFinishing = false;
		
		// A finishing activity gets no view updates.
		bIsFinishing = activity.isFinishing();
		
		try {
			if (!bIsFinishing) {
				// A null result hides all four component tables and leaves the permissions text
				// unchanged.
				if (pkgInfo != null) {
					TableLayout table = (TableLayout) activity.findViewById(ViewIds.activitiesTable);
					// A missing array hides its table, and null entries inside an array are
					// skipped.
					if (pkgInfo.activities != null) {
						for (int i = 0, n = pkgInfo.activities.length; i < n; i++) {
							if (pkgInfo.activities[i] != null) {
								pmw_process.addComponentRows(activity, table, tracker, activity.processInfo.packageName, pkgInfo.activities[i].name);
							}
						}
					} else {
						table.setVisibility(View.GONE);
					}
					
					table = (TableLayout) activity.findViewById(ViewIds.providersTable);
					if (pkgInfo.providers != null) {							
						for (int i = 0, n = pkgInfo.providers.length; i < n; i++) {
							if (pkgInfo.providers[i] != null) {
								pmw_process.addComponentRows(activity, table, tracker, appInfo.packageName, pkgInfo.providers[i].name);
							}
						}
					} else {
						table.setVisibility(View.GONE);
					}
					
					table = (TableLayout) activity.findViewById(ViewIds.receiversTable);
					if (pkgInfo.receivers != null) {
						for (int i = 0, n = pkgInfo.receivers.length; i < n; i++) {
							if (pkgInfo.receivers[i] != null) {
								pmw_process.addComponentRows(activity, table, tracker, appInfo.packageName, pkgInfo.receivers[i].name);
							}
						}
					} else {
						table.setVisibility(View.GONE);
					}						
	
					table = (TableLayout) activity.findViewById(ViewIds.servicesTable);
					if (pkgInfo.services != null) {
						for (int i = 0, n = pkgInfo.services.length; i < n; i++) {
							if (pkgInfo.services[i] != null) {
								pmw_process.addComponentRows(activity, table, tracker, appInfo.packageName, pkgInfo.services[i].name);
							}
						}
					} else {
						table.setVisibility(View.GONE);
					}
						
					// Requested permissions are listed first and marked "(uses)", then declared
					// ones marked "(declared)", one per line.
					if (pkgInfo.permissions != null || pkgInfo.requestedPermissions != null) {
						StringBuilder lenses = new StringBuilder();
						if (pkgInfo.requestedPermissions != null) {
							for (int i = 0, n = pkgInfo.requestedPermissions.length; i < n; i++) {
								lenses.append(pkgInfo.requestedPermissions[i]).append(" (uses)\n");
							}
						}
						if (pkgInfo.permissions != null) {
							for (int i = 0, n = pkgInfo.permissions.length; i < n; i++) {
								lenses.append(pkgInfo.permissions[i].name).append(" (declared)\n");
							}
						}
						// Both arrays can exist but be empty, which leaves the builder empty.
						if (lenses.length() == 0) {
							lenses.append("No permissions found!");
						} else {
							// Drops the final newline; for example, two requested permissions A
							// and B give "A (uses)\nB (uses)".
							lenses.delete(lenses.length() - 1, lenses.length());
						}
						TextView tv = (TextView) activity.findViewById(ViewIds.permissionsText);
						tv.setText(lenses.toString());
					} else {
						TextView tv = (TextView) activity.findViewById(ViewIds.permissionsText);
						tv.setText(activity.getResources().getString(StringIds.noPermissionInfo));
					}								
				} else {
					activity.findViewById(ViewIds.activitiesTable).setVisibility(View.GONE);
					activity.findViewById(ViewIds.providersTable).setVisibility(View.GONE);
					activity.findViewById(ViewIds.receiversTable).setVisibility(View.GONE);
					activity.findViewById(ViewIds.servicesTable).setVisibility(View.GONE);
				}
				
				// The extra defaults to false, so the scroll happens only when a caller sets it.
				if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("ccc71.pmw.activities", false)) {
					View header = activity.findViewById(ViewIds.activitiesHeader);
					final int y = header.getTop();
					Log.d("process_monitor_widget", "Scrolling view by " + y);
					final ScrollView baseView = (ScrollView) activity.findViewById(ViewIds.scrollView);
					// Posting puts the scroll behind work already queued for the view.
					baseView.post(new ScrollRunnable(this, baseView, y));
				}
			}
		} catch (Exception ex) {
			// Any exception while filling views is logged, and the screen may be left partly
			// filled.
			Log.e("process_monitor_widget", "Error loading package information for " + appInfo.processName, ex);
		}					
	}	

	/**
	 * Reads the manifest, then returns the package info or null; without process info it cancels
	 * the task instead.
	 */
	private PackageInfo loadPackageInfo() {
		if (appInfo != null) {
			tracker.readManifest(appInfo.packageName, appInfo.sourceDir);

			try {
				// The process name is looked up as a package name, and a process whose name is not
				// a package name throws NameNotFoundException.
				return pmw_process.packageManager.getPackageInfo(appInfo.processName,
						PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS | 
						PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES |
						PackageManager.GET_INTENT_FILTERS | PackageManager.GET_PERMISSIONS);
			} catch (PackageManager.NameNotFoundException e) {
				try {
					// fall back to the only package hosted by this process
					if (appInfo.appProcessInfo != null) {
						// With zero or several packages in pkgList, no fallback is tried and null
						// is returned.
						if (appInfo.appProcessInfo.pkgList.length == 1) {
							return pmw_process.packageManager.getPackageInfo(
									appInfo.appProcessInfo.pkgList[0],
									PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS | 
									PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES |
									PackageManager.GET_INTENT_FILTERS | PackageManager.GET_PERMISSIONS);
						}
					}
				} catch (PackageManager.NameNotFoundException e1) {
				}
			}
		} else {
			// There is nothing to load without process info.
			cancel();
		}
		return null;
	}
}
