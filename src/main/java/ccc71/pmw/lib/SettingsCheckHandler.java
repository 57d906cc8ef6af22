/*
 * Checks, for any message whose what is nonzero, whether the saved read-ahead size or I/O
 * scheduler differs from what the system now reports, and warns with a toast if so.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.backup.IoSchedulerTuner;
import ccc71.pmw.backup.ParameterSpec;
import ccc71.pmw.backup.ReadAheadTuner;

final class SettingsCheckHandler extends Handler {
	final pmw_sd sdCard;
	
	SettingsCheckHandler(pmw_sd owner) {
		sdCard = owner;
	}
	
	@Override public final void handleMessage(Message msg) {
		//check if there is a discrepancy
		if (msg.what != 0) {
			ParameterSpec profile = pmw_settings.getParamSpec(sdCard);
			ReadAheadTuner prefs = new ReadAheadTuner();
			IoSchedulerTuner ioPrefs = new IoSchedulerTuner();
			// A saved level of 0 or a null suffix skips that check.
			if ((profile.level != 0 && prefs.getReadAheadKb() != profile.level) ||
				(profile.suffix != null && !profile.suffix.equals(ioPrefs.getCurrentScheduler()))) {
				Toast.makeText(sdCard, sdCard.getString(StringIds.settingsNotApplied), Toast.LENGTH_SHORT).show();          								
			}					
		}
		// Base handling still runs for every message, including what == 0.
		super.handleMessage(msg);
	}
}
