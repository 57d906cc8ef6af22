/*
 * Checks after a freeze attempt whether the package, or its suffixed component, is now frozen. It
 * sets request.enabled to match and shows the matching done or failed toast. It forwards the
 * request when request.handler is set.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;

final class ToggleHandler extends Handler {
		@Override
		public final void handleMessage(Message newMsg) {
			ScriptParams request = (ScriptParams)newMsg.obj;
			// Here being frozen is success, the reverse of the check in EnableHandler.
			if (PackageOps.isFrozen(PackageOps.currentActivity, request.packageName, request.suffix)) {
				request.enabled = true;
				Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(request.suffix == null ? ResourceIds.freeze_done : ResourceIds.freeze_suffix_done), Toast.LENGTH_SHORT).show();
			} else {
				request.enabled = false; 
				Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(request.suffix == null ? ResourceIds.freeze_failed : ResourceIds.freeze_suffix_failed), Toast.LENGTH_SHORT).show();
			}
	        if (request.handler != null) {
	        	Message newRequestMsg = new Message();
	    		newRequestMsg.obj = request;
	    		request.handler.sendMessage(newRequestMsg);
	        }
		}
	}
