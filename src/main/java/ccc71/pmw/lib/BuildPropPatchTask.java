/*
 * Copies a prepared build.prop file over /system/build.prop on a background thread, then checks on
 * the UI thread whether the copy took. The result is judged by comparing file sizes, and the host
 * activity's build list is then reloaded.
 */
package ccc71.pmw.lib;

import android.widget.Toast;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.io.File;

final class BuildPropPatchTask extends BackgroundTask {
    private final File buildProp;
	final FileScanCallback host;

    BuildPropPatchTask(final FileScanCallback newHost, final File newBuild_prop) {
		super();
        host = newHost;
        buildProp = newBuild_prop;
    }
    
	@Override
	protected final Object doInBackground(final Object ... arg) {
	        // /system is remounted writable only for the dd copy and set back to read-only right
	        // after it, in one script.
	        final String cmds = "mount -o remount,rw /system\n"+
	        					"dd if="+buildProp.getAbsolutePath()+" of=/system/build.prop\n"+
	        					"mount -o remount,ro /system\n";
	        new ShellCommand(cmds, null, true, null, false, true);
	        return null;
	    }
	
	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute(result);
		if (false == host.owner.activity.isFinishing()) {
	    	final File dest = new File("/system/build.prop");
	    	// Equal lengths count as success; e.g. a 2048-byte source with a 2048-byte destination
	    	// shows the updated toast, and any other size shows the not-updated one.
	    	if (buildProp.length() == dest.length()) {
	    		Toast.makeText(host.owner.activity, host.owner.activity.getString(StringIds.buildPropUpdated), Toast.LENGTH_SHORT).show();
	    	} else {
	    		Toast.makeText(host.owner.activity, host.owner.activity.getString(StringIds.buildPropNotUpdated), Toast.LENGTH_SHORT).show();
	    	}
	    	host.owner.activity.loadBuilds(true);
		}
	}
}
