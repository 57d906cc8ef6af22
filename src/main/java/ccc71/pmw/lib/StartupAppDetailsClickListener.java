/*
 * Opens the process details screen for the tapped startup entry, passing its package name and a
 * flag asking for that package's activities.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class StartupAppDetailsClickListener implements View.OnClickListener {
    final pmw_startup_apps startupApps;

    StartupAppDetailsClickListener(final pmw_startup_apps newStartupApps) {
		super();
        startupApps = newStartupApps;
    }
    
    @Override
    public final void onClick(View v) {
        // The view id doubles as the index into startupApps, so ids must match list positions.
        final int id = v.getId();
        final StartupAppEntry savedInfo = startupApps.startupApps.get(id);
        final Intent i = new Intent();
        // The target class name is built from the running package name, so it must be an activity
        // of this app.
        i.setClassName(startupApps.getPackageName(), startupApps.getPackageName()+".pmw_process");
		i.putExtra("ccc71.pmw.packagename", savedInfo.packageName);
        i.putExtra("ccc71.pmw.activities", true);

        // A failed launch is only logged, so the tap then does nothing visible.
        try {
            startupApps.startActivity(i);
        } catch (Exception e) {
            Log.e("process_monitor_widget","Could not launch package process details");
        }
    }
}
