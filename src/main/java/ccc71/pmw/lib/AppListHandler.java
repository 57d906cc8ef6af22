/*
 * Handles a message holding shell output for one app and, when that output calls for it, queues
 * the app in the activity's pending lists. The output lines arrive under ShellCommand.OUTPUT_KEY
 * and the ApplicationInfo arrives in msg.obj.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.ArrayList;

import ccc71.pmw.process.ShellCommand;

final class AppListHandler extends Handler
{
	final pmw_easy_apps activity;
	
	AppListHandler(pmw_easy_apps activity) {
		this.activity = activity;
	}
	
    @Override
    public final void handleMessage(Message msg)
    {
    	// A finishing activity is left alone, so none of its lists or views change once it starts
    	// closing.
    	if (activity.isFinishing())
    		return;
       	Bundle data = msg.getData();
    	ArrayList<String> stdout = data.getStringArrayList(ShellCommand.OUTPUT_KEY);
    	
    	ApplicationInfo app = (ApplicationInfo) msg.obj;
    	// Exactly two lines are needed, and both must parse as long; a parse failure or any other
    	// exception is swallowed below and the app stays unqueued.
    	if ((stdout != null) && (stdout.size() == 2) && (app != null)) {
    		try {
    			
    			// The app is queued only when the first value is larger than the second. Bit
    			// 0x0001 of ApplicationInfo.flags is FLAG_SYSTEM, and system apps also need su.
    			if (Long.parseLong(stdout.get(0)) > Long.parseLong(stdout.get(1))) {
    				// system or user application
					if ((app.flags & 0x0001) == 1) {
						//system
	    				if ((ShellCommand.suAvailable) && !activity.installedTweaks.contains(app)) {
	    					activity.pendingTweaks.add(app);
	    					
	    					((TextView) activity.findViewById(ViewIds.systemAppsCount)).setText(String.valueOf(activity.installedTweaks.size()) +
	    									" (" + String.valueOf(activity.pendingTweaks.size()) + ")");
	    					
	    					activity.primaryButton.setEnabled(true);
	    				}
					} else {
						//user
						if (!activity.frozenApps.contains(app)) {
	    					// Each label reads as "held (pending)", so 3 frozen apps and 2 pending
	    					// ones show "3 (2)".
	    					activity.pendingApps.add(app);
	    					
	    					((TextView) activity.findViewById(ViewIds.userAppsCount)).setText(String.valueOf(activity.frozenApps.size()) +
																				" (" + String.valueOf(activity.pendingApps.size()) + ")");
	    					
							activity.secondaryButton.setEnabled(true);
	    					activity.primaryButton.setEnabled(true);
							
						}
					}
    			}
    		} catch (Exception ex) {}
    	}
    }
}
