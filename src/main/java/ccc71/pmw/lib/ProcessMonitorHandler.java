/*
 * Collects the per-app results of a batch run started by BatchUninstallConfirmListener. Each
 * message appends its app and success flag to the shared cached lists and advances the shared
 * progress dialog. When the count reaches the dialog's maximum, the dialog closes and a summary
 * lists any failed packages or reports success. The app list then reloads.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.ScriptParams;

import java.util.List;

final class ProcessMonitorHandler extends Handler {
	
	ProcessMonitorHandler(pmw_applist applist) {
		this.applist = applist;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		List<ApplicationInfo> installedAppList = applist.appList;
		if (installedAppList == null) return;
		if (applist.infoCache == null) return;
		// cachedRows is null until BatchUninstallThread creates it, so messages arriving outside a
		// batch are dropped.
		if (pmw_applist.cachedRows == null) return;
		if (applist.isFinishing() == true) return; //don't update if finishing or finished
		final ScriptParams obj = (ScriptParams)msg.obj;
		if (obj.appInfo != null && obj.callback == AppOperation.OP_BACKUP) {
			applist.infoCache.recordBackup(obj.appInfo);
		}
		// cachedRows and cachedIds grow together, so index i pairs an app with its
		// result.
		pmw_applist.cachedRows.add(obj.appInfo);
		if (obj.enabled == true) {
			pmw_applist.cachedIds.add(true);
			// OR-accumulated, so a single writable success switches the final notice to the reboot
			// message.
			pmw_applist.batchWritable |= obj.writable;
		} else {
			pmw_applist.cachedIds.add(false);
		}
		Log.d("process_monitor_widget", "Message with name = " + obj.packageName + " and message = " + obj.extra + " and appinfo = " + obj.appInfo);
		Log.d("process_monitor_widget", "Total = " + pmw_applist.cachedRows.size() + "/ " + pmw_applist.progressDialog1.getMax());
		pmw_applist.progressDialog1.setMessage(obj.extra == null ? obj.packageName : obj.extra);
		pmw_applist.progressDialog1.setProgress(pmw_applist.cachedRows.size());
		if (pmw_applist.progressDialog1.getMax() == pmw_applist.cachedRows.size()) {
			StringBuilder packages = new StringBuilder();
			int size = pmw_applist.cachedRows.size();
			for (int i = 0; i < size; i++) {
				// Only results flagged false are listed, one package name per CRLF-terminated
				// line.
				if (pmw_applist.cachedIds.get(i) == false) {
					packages.append(pmw_applist.cachedRows.get(i).packageName + "\r\n");
				}
			}
			//have to handle potential windowLeak...
			try {
				// The summary dialogs use the progress dialog's context. Any exception is
				// swallowed, which also skips the reload below.
				pmw_applist.progressDialog1.dismiss();
				if (packages.length() == 0) {
					if (pmw_applist.batchWritable) {
						new AlertDialog.Builder(pmw_applist.progressDialog1.getContext())
						.setMessage(StringIds.pmw_batch_done_reboot)
						.setIcon(DrawableIds.pmw_info_icon)
						.setNeutralButton(android.R.string.ok, null)
						.show();
					} else {
						new AlertDialog.Builder(pmw_applist.progressDialog1.getContext())
						.setMessage(StringIds.pmw_batch_done)
						.setIcon(DrawableIds.pmw_info_icon)
						.setNeutralButton(android.R.string.ok, null)
						.show();
					}
				} else {
					new AlertDialog.Builder(pmw_applist.progressDialog1.getContext())
						.setTitle(StringIds.pmw_batch_failed)
						.setMessage(packages)
						.setIcon(DrawableIds.pmw_info_icon)
						.setNeutralButton(android.R.string.ok, null)
						.show();
				}
				// The owner activity was set when the progress dialog was created.
				pmw_applist.startAppListLoad((pmw_applist)pmw_applist.progressDialog1.getOwnerActivity());
			} catch (Exception e) {
			}
		}
	}
	
	final pmw_applist applist;
}
