/*
 * Continues a move-to-SD sequence after a step whose outcome is in request.enabled. After a
 * successful uninstall, it reinstalls the APK from the asec path onto SD, with moveToSdHandler
 * receiving the result. After a successful restore, or after a failure, a toast appears only when
 * no pending handler is set. The request is forwarded to PackageOps.pendingHandler whenever that
 * is set.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;

final class SdAppHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			ScriptParams request = (ScriptParams)msg.obj;
			
			if (request.enabled) {
				if (request.callback == AppOperation.OP_UNINSTALL) {
		    		String asecFullPath = PackageOps.asecPath + request.packageName + ".apk";
		    		PackageOps.installPackage(PackageOps.currentActivity, request.packageName, asecFullPath, AppLocation.SD, true, PackageOps.moveToSdHandler);
		    	} else if (request.callback == AppOperation.OP_RESTORE) {
		    		if (PackageOps.pendingHandler == null)
		    			Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.operation_done), Toast.LENGTH_SHORT).show();
		    	}
			} else {//operation failed
				if (PackageOps.pendingHandler == null)
					Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.operation_failed), Toast.LENGTH_SHORT).show();
			}
			
			if (PackageOps.pendingHandler != null) {
				Message newMsg = new Message();
				newMsg.obj = request;
				PackageOps.pendingHandler.sendMessage(newMsg);
			}
		}
	}
