/*
 * Checks an uninstall by whether the file in request.label is gone. On success it starts a
 * low-priority PackagesXmlCleaner to drop the package's list entry, then shows a toast (no reply
 * handler) or forwards the request with a status text. On failure it logs, then reports the result
 * in the same two ways.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;

import java.io.File;

final class UninstallHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		ScriptParams request = (ScriptParams)msg.obj;
		File test = new File(request.label);
		if (!test.exists()) {
			
			//remove the package's line from the package list in /data/system
    		Thread t = new PackagesXmlCleaner(this, request);
    		t.setPriority(Thread.MIN_PRIORITY);
    		t.start();
    		
			if (request.handler == null) {
				if (PackageOps.packageManager == null)
					PackageOps.packageManager = PackageOps.currentActivity.getPackageManager();
				
				// If getPackageInfo throws, the package manager no longer knows the package; if it
				// returns, the file is gone but the package is still listed.
				try {
					PackageOps.packageManager.getPackageInfo(request.packageName, 0);
					Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.uninstall_package_still_listed), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(PackageOps.currentActivity, PackageOps.currentActivity.getString(ResourceIds.uninstall_done), Toast.LENGTH_SHORT).show();
				}
			} else {
				request.enabled = true;
				request.extra = request.packageName + " uninstalled";
				
				//if not uninstalled...
				if (PackageOps.packageManager == null)
					PackageOps.packageManager = PackageOps.currentActivity.getPackageManager();
				try {
					PackageOps.packageManager.getPackageInfo(request.packageName, 0);
					
					// writable = true tells the receiver that the package is still registered,
					// even though enabled reports the uninstall as done.
					request.writable = true;
				} catch (Exception e) {
				}
					
        	    Message newMsg = new Message();
				newMsg.obj = request;
				request.handler.sendMessage(newMsg);
			}
			
    	} else {
    		Log.e("process_monitor_widget", "Failed to uninstall app: " + request.label);
    		
    		if (request.handler == null) {
    			Toast.makeText(PackageOps.currentActivity,
    		    		PackageOps.currentActivity.getString(ResourceIds.uninstall_failed),
    		    	                Toast.LENGTH_SHORT).show();
	    	} else {
	    		request.enabled = false;
	    		request.extra = request.packageName + " failed to uninstall";
	    	    Message newMsg = new Message();
				newMsg.obj = request;
				request.handler.sendMessage(newMsg);
	    	}
    	}
	}
}
