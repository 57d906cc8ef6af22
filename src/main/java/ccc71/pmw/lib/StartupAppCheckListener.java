package ccc71.pmw.lib;

import android.widget.CompoundButton;

import ccc71.pmw.backup.PackageOps;

final class StartupAppCheckListener implements CompoundButton.OnCheckedChangeListener {
    final pmw_startup_apps startupApps;

    StartupAppCheckListener(final pmw_startup_apps newStartupApps) {
		super();
        startupApps = newStartupApps;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The button id is the index into startupApps. Checking unfreezes the package and
        // unchecking freezes it. The result comes back through resultHandler.
        final int id = buttonView.getId();
        final StartupAppEntry appEntry = startupApps.startupApps.get(id);
        if (isChecked) {
        	PackageOps.unfreezeComponents(startupApps, appEntry.appInfo, appEntry.activityName, startupApps.resultHandler);
        } else {
        	PackageOps.freezeComponents(startupApps, appEntry.appInfo, appEntry.activityName, startupApps.resultHandler);
        }
    }
}
