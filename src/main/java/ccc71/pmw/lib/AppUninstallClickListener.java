package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.process.ShellCommand;

import java.util.ArrayList;

/**
 * Uninstall action for the app list. Without su it opens the system uninstall screen for the
 * selected package. With su it asks for confirmation, then backs up and uninstalls one or all
 * checked rows.
 */
final class AppUninstallClickListener implements View.OnClickListener {
	
	AppUninstallClickListener(pmw_applist applistVar) {
		applist = applistVar;
	}
	
	@Override
	public final void onClick(View v) {
		int checkedSize = applist.selectedRows.size();
		// Without su, only selectedApp is used and the checked rows are ignored.
		if (ShellCommand.suAvailable == false) {
    		// try to use normal uninstall...only valid if selected package is user application
    		Intent intent = new Intent(Intent.ACTION_DELETE);
    		intent.setData(Uri.parse("package:" + applist.selectedApp.packageName));
    		applist.startActivity(intent);
    		return;
		}
		TableLayout tl = (TableLayout)applist.findViewById(ViewIds.appTable);
		if (checkedSize == 1) {
			TableRow row = (TableRow)applist.selectedRows.get(0);
			int index = tl.indexOfChild(row);
			// Table children alternate between row and label. The id of the label after the row
			// becomes cbId, or 0 when that child is not a TextView.
			View cb = tl.getChildAt(index + 1);
			int cbId = 0;
			if (cb instanceof TextView) cbId = cb.getId();
			// With backup disabled, cbId is forced to 1, so the thread passes false (cbId <= 0
			// fails).
			if (pmw_settings.isBackupEnabled(applist) == false) {
				cbId = 1;
			}
			int id = row.getId();
			applist.selectedApp = applist.appList.get(id);
			String message = applist.getString(!applist.userMode ? StringIds.pmw_uninstall_system_app_confirm : StringIds.pmw_uninstall_app_confirm) + "\n    " + applist.selectedApp.packageName;
			new AlertDialog.Builder(applist).setMessage(message).
					setPositiveButton(android.R.string.yes, new UninstallConfirmListener(this, cbId)).
					setNegativeButton(android.R.string.no, null).
					show();
		} else {
			String message = applist.getString(!applist.userMode ? StringIds.pmw_uninstall_system_app_confirm : StringIds.pmw_uninstall_app_confirm);
			ArrayList<ApplicationInfo> appInfos = new ArrayList<ApplicationInfo>();
			ArrayList<Integer> retainIds = new ArrayList<Integer>();
			for (int i = 0; i < checkedSize; i++) {
				int id = applist.selectedRows.get(i).getId();
				// Rows whose id is not a valid index into appList are skipped. appCount can
				// then be below checkedSize, while retainIds stays aligned index by index with
				// appInfos.
				if (id < 0 || id >= applist.appList.size()) continue;
				ApplicationInfo appInfo = applist.appList.get(id);
				appInfos.add(appInfo);
				message += "\n    " + appInfo.packageName; 
				//id of the label below the row
				View cb = tl.getChildAt(tl.indexOfChild((TableRow)applist.selectedRows.get(i)) + 1);
				if (cb instanceof TextView) retainIds.add(cb.getId());
				else retainIds.add(0);
			}
			int appCount = appInfos.size();
			new AlertDialog.Builder(applist).setMessage(message).
					setPositiveButton(android.R.string.yes, new BatchUninstallConfirmListener(this, checkedSize, appCount, retainIds, appInfos)).
					setNegativeButton(android.R.string.no, null).
					show();
		}
	}
	
	final pmw_applist applist;
}
