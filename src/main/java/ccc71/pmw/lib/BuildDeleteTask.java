/*
 * Saves the activity's property list to the build.original file under buildDir in the background,
 * then reports the outcome with a toast. On failure it reloads the builder's properties from that
 * file; on success it shows the message id given at construction. Either way it rebuilds the list
 * through loadBuilds(false).
 */
package ccc71.pmw.lib;

import android.widget.Toast;

import ccc71.utils.android.BackgroundTask;

/**
 * Writes the edited list over /system/build.prop, line by line from the "build.original" copy, in
 * the background, then shows a toast and reloads the list.
 */
final class BuildDeleteTask extends BackgroundTask {
	final at_build activity;
    
    /**
     * Written in doInBackground and read in onPostExecute.
     */
    boolean success;
    private final int messageId;
    
    BuildDeleteTask(at_build activity, int _messageId) {
    	this.activity=activity;
    	this.messageId=_messageId;
    }

    @Override
    protected final Object doInBackground(Object... params) {
    	String directory = activity.buildDir;
        success = activity.builder.saveProperties(directory+"build.original");
        return null;
    }
	@Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A finishing activity gets no toast and no reload.
        if (activity.isFinishing())
            return;
        if (!success)
        {
            Toast.makeText(activity,activity.getResources().getString(ResourceIds.text_operation_failed),Toast.LENGTH_SHORT).show();
            activity.builder.loadProperties(activity.buildDir+"build.original");
        }
        else
            Toast.makeText(activity,activity.getResources().getString(messageId),Toast.LENGTH_SHORT).show();
        activity.loadBuilds(false);
    }
}
