/*
 * Acts on the outcome of an APK backup, read from request.enabled. With no reply handler, the user
 * is asked whether to uninstall anyway (on failure) or shown a toast (on success). With a reply
 * handler, the request is marked and forwarded with a status text in extra. Uninstall follows on
 * its own only after a successful backup; after a failure it happens only through the dialog's yes
 * button.
 */
package ccc71.pmw.backup;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;
import ccc71.pmw.lib.pmw_settings;

final class BackupResultHandler extends Handler {
		@Override
		public final void handleMessage(Message newMsg) {
			ScriptParams request = (ScriptParams)newMsg.obj;
			
			if (!request.enabled) { //did not backup apk
	    		Log.e("process_monitor_widget", "Failed to backup app: " + request.label);	    		
	    		if (request.handler == null) {
	    			new AlertDialog.Builder(PackageOps.currentActivity)
	        		.setMessage(ResourceIds.backup_failed_uninstall_anyway)
	        		.setPositiveButton(android.R.string.yes, new BackupDialogListener(this, request))
	        		.setNegativeButton(android.R.string.no, null)
	        		.show();
		    	} else {
		    		// The flag is written again before forwarding, so the receiver gets the false
		    		// value next to the failure text.
		    		request.enabled = false;
		    		request.extra = request.packageName + ": Failed to backup";
	        		Message newRequestMsg = new Message();
	        		newRequestMsg.obj = request;
	        		request.handler.sendMessage(newRequestMsg);
		    	}
		    } else { //backed-up ok, do remove app
		    	if (request.handler == null) {
		    		if (pmw_settings.isNotifyEnabled(PackageOps.currentActivity))
		    			Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.backup_done), Toast.LENGTH_SHORT).show();
		    	} else {
		    		request.enabled = true;
		    		request.extra = request.packageName + " backed-up";
	        		Message newRequestMsg = new Message();
	        		newRequestMsg.obj = request;
	        		request.handler.sendMessage(newRequestMsg);
		    	}
		    	// Reached on every successful backup; the request's reply handler, possibly null,
		    	// is passed on so the uninstall outcome goes to the same receiver.
		    	PackageOps.uninstallPackage(request.appInfo, request.handler);
		    }
		}
	}
