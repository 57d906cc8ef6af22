/*
 * Applies the outcome of a single-app operation, delivered as a ScriptParams in msg.obj, to the
 * app table and to appList, and does nothing when appList or infoCache is null or the activity is
 * finishing. Backup results color and rewrite the label under the app's row; a backup that fails
 * during an uninstall offers a retry through UninstallRetryListener. Restore and move results
 * refresh the entry in place or remove it, and uninstall results report the outcome and remove it.
 * Row ids are indexes into appList and table children alternate row and label, so every removal
 * must keep both in step.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.ScriptParams;

import java.util.List;

final class OperationResultHandler extends Handler {
	
	OperationResultHandler(pmw_applist applist) {
		this.applist = applist;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		//update list
		List<ApplicationInfo> installedAppList = applist.appList;
		if (installedAppList == null) return;
		if (applist.infoCache == null) return;
		if (applist.isFinishing() == true) return; //don't update if finishing or finished
		final ScriptParams obj = (ScriptParams)msg.obj;
		if (obj.callback == AppOperation.OP_BACKUP) {
			if (obj.enabled == true) {
				if (pmw_settings.isBackupEnabled(applist)) Toast.makeText(applist, applist.getString(StringIds.pmw_backup_done), Toast.LENGTH_SHORT).show();
				applist.infoCache.recordBackup(obj.appInfo);
				// Row ids are indexes into appList. Children alternate between row and
				// label, so the search steps by 2.
				int indexOfObj = installedAppList.indexOf(obj.appInfo);
				//modify row
				final TableLayout tl = (TableLayout)applist.findViewById(ViewIds.appTable); 
				final int childCount = tl.getChildCount();
				// getRow may return null for a child, and such children are skipped.
				for (int i = 0; i < childCount; i += 2) {
					TableRow row = pmw_applist.getRow(tl, i);
					if (row == null) continue;
					if (row.getId() == indexOfObj) {
						View v = tl.getChildAt(i + 1);
						// Without a label TextView under the matching row there is nothing to
						// update, so the search ends.
						if (!(v instanceof TextView)) break;
						// found application row
						TextView textView = (TextView)v;
						textView.setTextColor(Color.GREEN);
						//change color and update text with version
						try {
							// If the package is no longer installed, NameNotFoundException leaves
							// the label green with its old text.
							final PackageInfo packageInfo = applist.packageManager.getPackageInfo(obj.packageName, 0);
							String backupText2 = applist.getString(StringIds.pmw_installed_version);
							String backupText1 = applist.getString(StringIds.pmw_backup_version);
							if (packageInfo == null || packageInfo.versionName == null) {
								String unknown = applist.getString(StringIds.pmw_unknown_version);
								textView.setText(backupText2 + " " + unknown + " - " + backupText1 + " " + unknown);
							} else {
								// The installed versionName is shown after both the installed and
								// the backup label.
								textView.setText(backupText2 + " " + packageInfo.versionName + " - " + backupText1 + " " + packageInfo.versionName);
							}
						} catch (PackageManager.NameNotFoundException e) {
							//do nothing
						}
						break;
					}
				}
			} else {
				//failure
				if (applist.operation == AppOperation.OP_UNINSTALL) {
					//backup failed during uninstall, ask whether to retry
					try {
						// UninstallThread and UninstallRetryListener set operation to OP_UNINSTALL
						// before their backup. Building or showing this dialog can throw, and the
						// error toast then stands in for the retry offer.
						new AlertDialog.Builder(applist).setMessage(StringIds.pmw_backup_failed_retry).
						setPositiveButton(android.R.string.yes, new UninstallRetryListener(this, obj)).
						setNegativeButton(android.R.string.no, null).show();
					} catch (Exception e) {
						Toast.makeText(applist, applist.getString(StringIds.pmw_op_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(applist, applist.getString(StringIds.pmw_op_error), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (obj.callback == AppOperation.OP_RESTORE ||
				obj.callback == AppOperation.OP_MOVE_SYSTEM ||
				obj.callback == AppOperation.OP_MOVE_SD ||
				obj.callback == AppOperation.OP_MOVE_USER) {
			if (obj.enabled == true) {
				Toast.makeText(applist, applist.getString(StringIds.pmw_app_modified), Toast.LENGTH_SHORT).show();
				// Taken before appList changes, so it still equals the app's row id; it is -1 if
				// the app is absent.
				int indexOfObj = installedAppList.indexOf(obj.appInfo);
				//update model data
				if (applist.userMode && obj.callback != AppOperation.OP_MOVE_SYSTEM) {
					//app stays in the current list, refresh its info and icon
					try {
						// The selection is replaced as well, so later identity comparisons against
						// appList still match.
						if (obj.appInfo == applist.selectedApp) {
							// A fresh ApplicationInfo is read from the package manager; if that
							// throws, the old entry stays.
							applist.selectedApp = applist.packageManager.getApplicationInfo(obj.appInfo.packageName, 0);
							applist.appList.set(indexOfObj, applist.selectedApp);
						} else {
							applist.appList.set(indexOfObj, applist.packageManager.getApplicationInfo(obj.appInfo.packageName, 0));
						}
					} catch (Exception e) {
					}
					final TableLayout tl = (TableLayout)applist.findViewById(ViewIds.appTable); 
					final int childCount = tl.getChildCount();
					for (int i = 0; i < childCount; i += 2) {
						TableRow row = pmw_applist.getRow(tl, i);
						if (row == null) continue;
						if (row.getId() == indexOfObj) {
							// A right-side drawable marks the app after a restore or a move to
							// system or SD, while OP_MOVE_USER clears all drawables.
							TextView textView = (TextView)row.getChildAt(1);
							if (obj.callback == AppOperation.OP_MOVE_USER) {
								textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							} else {
								textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.pmw_app_moved, 0);
							}
							break;
						}
					}
				} else {
					//app leaves the current list, remove its rows
					final TableLayout tl = (TableLayout)applist.findViewById(ViewIds.appTable); 
					// Reached when not in user mode, or in user mode for OP_MOVE_SYSTEM.
					final int childCount = tl.getChildCount();
					for (int i = 0; i < childCount; i += 2) {
						TableRow row = pmw_applist.getRow(tl, i);
						if (row == null) continue;
						int id = row.getId();
						if (id == indexOfObj) {
							applist.selectedRows.remove(row);
							// Removing twice at i drops the row and then its label, which has
							// shifted into position i. i -= 2 makes the loop's step revisit i,
							// which now holds the next row. Example: with rows at 0, 2 and 4,
							// removing at 2 moves the row from 4 to 2, and that row is checked
							// next.
							tl.removeViewAt(i);
							tl.removeViewAt(i);
							i -= 2;
						}
						// Later row ids drop by one so they keep matching indexes after the entry
						// is removed from appList.
						if (id >= indexOfObj) {
							row.setId(id - 1);
						}
					}
					// appList is changed only after the row ids are shifted, so the ids match the
					// new positions.
					applist.appList.remove(obj.appInfo);
					// If the removed app was selected, selectedApp and selectedView are cleared,
					// so the buttons below turn off in single-select mode.
					if (applist.selectedApp == obj.appInfo) {
						applist.selectedApp = null;
						applist.selectedView = null;
					}
					// In single-select mode the actions follow selectedView. In multiselect they
					// depend on whether exactly one or more than one row is checked.
					if (applist.toggleState == false) pmw_applist.enableButtons(applist, applist.selectedView != null, applist.selectedView != null);
					else pmw_applist.enableButtons(applist, applist.selectedRows.size() == 1, applist.selectedRows.size() > 1);
				}
			} else {
				Toast.makeText(applist, applist.getString(StringIds.pmw_op_failed), Toast.LENGTH_SHORT).show();
			}
		} else if (obj.callback == AppOperation.OP_UNINSTALL) {
			if (obj.enabled == true) {
				//check whether the app is still installed
				try {
					// getApplicationInfo throws when the package is gone, which leads to the
					// app-removed toast below.
					ApplicationInfo info = applist.packageManager.getApplicationInfo(obj.appInfo.packageName, 0);
					// !userMode == false holds in user mode. So the uninstalled toast shows in
					// user mode, for a null info, or for a non-system app, while a system app
					// still present outside user mode gets the reboot notice.
					if (!applist.userMode == false || info == null || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						Toast.makeText(applist, applist.getString(StringIds.pmw_app_uninstalled), Toast.LENGTH_SHORT).show();
					} else {
						//notify user to reboot
						Toast.makeText(applist, applist.getString(StringIds.pmw_uninstalled_reboot), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(applist, applist.getString(StringIds.pmw_app_removed), Toast.LENGTH_SHORT).show();
				}
				if (applist.appList != null) {
					// Uses the same row removal and id shift as the restore and move branch,
					// keeping row ids equal to appList indexes.
					int indexOfObj = applist.appList.indexOf(obj.appInfo);
					//update view
					TableLayout tl = (TableLayout)applist.findViewById(ViewIds.appTable); 
					int childCount = tl.getChildCount();
					for (int i = 0; i < childCount; i += 2) {
						TableRow row = pmw_applist.getRow(tl, i);
						if (row == null) continue;
						int id = row.getId();
						if (id == indexOfObj) {
							applist.selectedRows.remove(row);
							tl.removeViewAt(i);
							tl.removeViewAt(i);
							i -= 2;
						}
						if (id >= indexOfObj) {
							row.setId(id - 1);
						}
					}
					applist.appList.remove(obj.appInfo);
					if (applist.selectedApp == obj.appInfo) {
						applist.selectedApp = null;
						applist.selectedView = null;
					}
					if (applist.toggleState == false) pmw_applist.enableButtons(applist, applist.selectedView != null, applist.selectedView != null);
					else pmw_applist.enableButtons(applist, applist.selectedRows.size() == 1, applist.selectedRows.size() > 1);
				}
			} else {
				// A failed uninstall only shows a toast and leaves the table untouched.
				Toast.makeText(applist, applist.getString(StringIds.pmw_op_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	final pmw_applist applist;
}
