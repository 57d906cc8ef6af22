/*
 * Reports whether a file deletion took effect. Success, stored in request.enabled, means the path
 * in request.label no longer exists. The request goes to request.handler if one is set; otherwise
 * a toast shows the result.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;

import java.io.File;

final class FileCheckHandler extends Handler {
		
		@Override
		public final void handleMessage(Message msg) {
			ScriptParams request = (ScriptParams)msg.obj;
			File test = new File(request.label);
			// The sense is inverted compared with the backup checks: a missing file is success
			// here.
			if (!test.exists()) {
				request.enabled = true;
			} else {
				request.enabled = false;
			}
			if (request.handler != null) {
				Message newMsg = new Message();
				newMsg.obj = request;
				request.handler.sendMessage(newMsg);
			} else {
    			if (request.enabled)
    				Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.file_removed), Toast.LENGTH_SHORT).show();
    			else
    				Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.file_not_removed), Toast.LENGTH_SHORT).show();
    		}
		}
	}
