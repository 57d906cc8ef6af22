package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;

/**
 * Expects msg.obj to be a ScriptParams, where enabled means the backup succeeded.
 * PackageOps.currentActivity must be non-null when the message arrives.
 */
final class BackupHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		ScriptParams params = (ScriptParams) msg.obj;
		if (params.enabled)
			Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.backupDone), Toast.LENGTH_SHORT).show();
		else {
			// On failure, params.extra is logged next to the error, and the toast shows only the
			// generic text.
			Log.e("process_monitor_widget", "Failed to backup app: " + params.extra);
			Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.backupFailed), Toast.LENGTH_SHORT).show();
		}
	}
}
