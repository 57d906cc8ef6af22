/*
 * Continues a move-to-internal-storage sequence in the same way as the SD flow. After a successful
 * uninstall step, it reinstalls the APK from dataAppPath as a user app, with moveToInternalHandler
 * next. After a restore or a failure, a toast appears only without a pending handler. The request
 * is forwarded to PackageOps.pendingHandler whenever one is set.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;

final class UserAppHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			ScriptParams request = (ScriptParams)msg.obj;
			
			if (request.enabled) {
				if (request.callback == AppOperation.OP_UNINSTALL) {
					//move to internal memory as well
		    	    String packagePath = PackageOps.dataAppPath + request.packageName + ".apk";
		    	    // The reinstall path is built from the package name, so dataAppPath must hold
		    	    // the APK as <packageName>.apk.
		    	    PackageOps.installPackage(PackageOps.currentActivity, request.packageName, packagePath, AppLocation.User, true, PackageOps.moveToInternalHandler);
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
