/*
 * Receives the end of a backup run as an array of reply handler, appwidgets file path and request,
 * and treats the run as successful only if the file named in request.label exists. It then starts
 * a low-priority AppWidgetsCleaner on the appwidgets path and forwards the request to the reply
 * handler with what 0.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;

import ccc71.pmw.lib.LibInitializer;

import java.io.File;

final class BackupCompleteHandler extends Handler {
	@Override
	public final void handleMessage(Message newMsg) {
    	Object[] stuff = (Object[])newMsg.obj;
    	Handler handler = (Handler)stuff[0];
    	String cmd = (String)stuff[1];
    	ScriptParams request = (ScriptParams)stuff[2];
    	
    	File test = new File(request.label);
    	if (test.exists())
    		request.enabled = true;
    	else {
    		request.enabled = false;
    		// A failure text set by an earlier step is kept; only when none exists is a generic
    		// one written and the tools re-enabled.
    		if (request.extra == null) {
    			request.extra = "Failed to backup " + request.packageName;
    			LibInitializer.setToolsEnabled(PackageOps.currentActivity, true);
    		}
    	}
    	
    	//cleanup appwidgets.xml in the background
		Thread t = new AppWidgetsCleaner(this, cmd, request);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
    	
        Message newRequestMsg = new Message();
        newRequestMsg.what = 0;
		newRequestMsg.obj = request;
        handler.sendMessage(newRequestMsg);
	}
}
