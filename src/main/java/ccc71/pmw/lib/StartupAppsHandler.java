/*
 * Receives freeze and unfreeze results on the UI thread and brings each matching startup entry's
 * checkbox in line with the outcome. It acts only when the activity is not finishing and the
 * message carries a ScriptParams whose enabled flag is false.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;

import ccc71.pmw.backup.AppOperation;
import ccc71.pmw.backup.ScriptParams;

final class StartupAppsHandler extends Handler {
	final pmw_startup_apps startupApps;

    StartupAppsHandler(final pmw_startup_apps newStartupApps) {
		super();
        startupApps = newStartupApps;
    }

	@Override
	public final void handleMessage(final Message msg) {
		if (false == startupApps.isFinishing()) {
			final ScriptParams params = (ScriptParams) msg.obj;
			if (params != null && params.enabled == false) {
			 // Every entry whose package name matches is updated, so duplicates in the list all
			 // take the same state; null entries and null names are skipped.
			 for (int i = 0, sz = startupApps.startupApps.size(); i < sz; i++) {
				final StartupAppEntry appEntry = startupApps.startupApps.get(i);
				if (appEntry != null && appEntry.packageName != null && appEntry.packageName.equals(params.packageName)) {
					final CheckBox chckFreeze = appEntry.checkBox;
					if (chckFreeze != null) {
						// Detach the listener so updating the state does not trigger a new operation
						chckFreeze.setOnCheckedChangeListener(null);
				    	// An OP_FREEZE result checks the box, and every other operation code
				    	// clears it.
				    	if (params.callback == AppOperation.OP_FREEZE) {
				    		chckFreeze.setChecked(true);
				    	} else {
				    		chckFreeze.setChecked(false);
				    	}
						// The shared check listener is attached again so that later taps start
						// operations as before.
						chckFreeze.setOnCheckedChangeListener(startupApps.checkListener);
					}
					
				}
			}
		  }    		
		}
	} 
}
