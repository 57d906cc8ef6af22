/*
 * Checks after an unfreeze attempt whether the package, or its suffixed component, is still
 * frozen. If it is no longer frozen, success is reported. A whole package that is still frozen
 * falls back to PackagesXmlEditTask, which sends its own report. A suffixed component that is
 * still frozen is reported as failed. Each report sets request.enabled and forwards the request
 * when request.handler is set.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;

final class EnableHandler extends Handler {
		@Override
		public final void handleMessage(Message newMsg) {
			ScriptParams request = (ScriptParams)newMsg.obj;
			if (!PackageOps.isFrozen(PackageOps.currentActivity, request.packageName, request.suffix)) {
				request.enabled = true;
				Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(request.suffix == null ? ResourceIds.unfreeze_done : ResourceIds.unfreeze_suffix_done), Toast.LENGTH_SHORT).show();
	            if (request.handler != null) {
	            	Message newRequestMsg = new Message();
	        		newRequestMsg.obj = request;
	        		request.handler.sendMessage(newRequestMsg);
	            }
			} else {
				// Only whole packages get the packages.xml fallback, and no reply is sent here
				// because the task sends one when it finishes.
				if (request.suffix == null) {
					//re-enable by editing packages.xml directly
					PackagesXmlEditTask t = new PackagesXmlEditTask(this, request);
					t.execute();
				} else {
					request.enabled = false;
					Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(request.suffix == null ? ResourceIds.unfreeze_failed : ResourceIds.unfreeze_suffix_failed), Toast.LENGTH_SHORT).show();
		            if (request.handler != null) {
		            	Message newRequestMsg = new Message();
		        		newRequestMsg.obj = request;
		        		request.handler.sendMessage(newRequestMsg);
		            }
				}
			}
		}
	}
