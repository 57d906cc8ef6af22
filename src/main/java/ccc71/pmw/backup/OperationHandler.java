/*
 * Verifies that a package moved between system, user and SD (asec) locations by reading its
 * current ApplicationInfo and checking it against request.callback. With a reply handler set, the
 * request is forwarded with enabled reflecting that check. Without one, the user sees a done,
 * incomplete or failed toast. The file in request.label is what tells an incomplete move from a
 * failed one.
 */
package ccc71.pmw.backup;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;

import java.io.File;

final class OperationHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			ScriptParams request = (ScriptParams)msg.obj;
			
			//check where the package is installed now
			ApplicationInfo info = null;
			// NameNotFoundException leaves info null, meaning the package isn't installed at the
			// moment; enabled then keeps whatever value the caller left in it.
			try {
				if (PackageOps.packageManager == null)
    				PackageOps.packageManager = PackageOps.currentActivity.getPackageManager();
				info = PackageOps.packageManager.getApplicationInfo(request.packageName, 0);
	    	} catch (PackageManager.NameNotFoundException e) {}
			if (info != null) {
				if (request.callback == AppOperation.OP_MOVE_SD && PackageOps.isOnAsec(info)) {
	        		//successfully moved to asec
	        		request.enabled = true;
	        	} else if (request.callback == AppOperation.OP_MOVE_USER && PackageOps.isUserApp(info)) {
	        		//successfully moved to device
	        		request.enabled = true;
	        	} else if (request.callback == AppOperation.OP_MOVE_SYSTEM && PackageOps.isSystemApp(info)) {
	        		//successfully moved to system
	        		request.enabled = true;
	        	} else {
	        		request.enabled = false;
	        	}
			}
			
			if (request.handler != null) {
				Message newMsg = new Message();
				newMsg.obj = request;
				// A confirmed move clears any earlier status text, so the receiver isn't handed an
				// old message with a success flag.
				if (request.enabled)
					request.extra = null;
				request.handler.sendMessage(newMsg);
	    	} else {
	    		File test = new File(request.label);
	    		// Each case first tests whether the package reached its target location. If it
	    		// didn't, writable = true marks the move as incomplete, while enabled = false
	    		// marks it as failed. Callbacks other than the three moves match no case and show
	    		// nothing.
	    		switch (request.callback) {
					case OP_MOVE_USER:
						if (info != null && PackageOps.isUserApp(info)) {
							request.enabled = true;
							Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.operation_done), Toast.LENGTH_SHORT).show();
						} else if (!test.exists()) { 
							request.writable = true;
							Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.move_incomplete), Toast.LENGTH_SHORT).show();
						} else {
							request.enabled = false;
							Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.operation_failed), Toast.LENGTH_SHORT).show();
						}
						break;
					case OP_MOVE_SD:
						if (info != null && PackageOps.isOnAsec(info)) {
							request.enabled = true;
							Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.operation_done), Toast.LENGTH_SHORT).show();
						} else if (!test.exists()) { 
							request.writable = true;
							Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.move_incomplete), Toast.LENGTH_SHORT).show();
						} else {
							request.enabled = false;
							Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.operation_failed), Toast.LENGTH_SHORT).show();
						}
						break;
					case OP_MOVE_SYSTEM:
						if (info != null && PackageOps.isSystemApp(info)) {
							request.enabled = true;
							Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.operation_done), Toast.LENGTH_SHORT).show();
						} else if (test.exists()) { 
							request.writable = true;
							Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.move_incomplete), Toast.LENGTH_SHORT).show();
						} else {
							request.enabled = false;
							Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.operation_failed), Toast.LENGTH_SHORT).show();
						}
	    		}
	    	}
		}
	}
