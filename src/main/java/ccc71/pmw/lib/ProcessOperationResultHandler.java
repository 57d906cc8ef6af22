/*
 * Reports the ScriptParams outcome of a package operation started from pmw_process. A successful
 * backup toasts only if the confirm setting is on and records the backup in AppInfoCache. A failed
 * backup asks whether to go on through BackupConfirmDialogListener. Any other operation toasts and
 * closes the activity on success, or toasts and leaves it open on failure.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.ScriptParams;

final class ProcessOperationResultHandler extends Handler {
	final pmw_process activity;
	
	ProcessOperationResultHandler(pmw_process owner) {
		activity = owner;
	}
	
	@Override public final void handleMessage(Message msg) {
		ScriptParams result = (ScriptParams) msg.obj;
		// callback tells which operation finished, and only OP_BACKUP gets the backup handling.
		if (result.callback == AppOperation.OP_BACKUP) {
			if (result.enabled) {
				if (pmw_settings.isConfirmEnabled(activity))
					Toast.makeText(activity, activity.getString(StringIds.backupDone), Toast.LENGTH_SHORT).show();
				// The shared static packageManager is filled lazily here, so AppInfoCache is not
				// handed null.
				if (pmw_process.packageManager == null)
					pmw_process.packageManager = activity.getPackageManager();
				AppInfoCache aic = new AppInfoCache(activity, pmw_process.packageManager);
				aic.recordBackup(result.appInfo);
			} else {
				// A failed backup offers to uninstall anyway and also shows a failure toast.
				new AlertDialog.Builder(activity)
					.setMessage(StringIds.backupFailedRetry)
					.setPositiveButton(android.R.string.yes, new BackupConfirmDialogListener(this, result))
					.setNegativeButton(android.R.string.no, null)
					.show();
				Toast.makeText(activity, activity.getString(StringIds.backupFailed), Toast.LENGTH_SHORT).show();						
			}
		} else if (result.enabled) {
			Toast.makeText(activity, activity.getString(StringIds.operationDone), Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			Toast.makeText(activity, activity.getString(StringIds.operationFailed), Toast.LENGTH_SHORT).show();
		}							
	}
}
