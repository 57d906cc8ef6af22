/*
 * Handles a change to the AutoKill boot list preference. Value 2 uses LowMemoryKillerTuner to
 * write a startup script holding the current minfree values. Any other value removes that script.
 * The list summary is then set to the entry label at the same index.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.util.Log;

import ccc71.pmw.backup.LowMemoryKillerTuner;

final class AutoKillBootChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  private final Handler handler;
  private final ListPreference listPreference;

  AutoKillBootChangeListener(pmw_settings settings, Handler handler, ListPreference listPreference) {
    this.settings = settings;
    this.handler = handler;
    this.listPreference = listPreference;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    // The value arrives as a String, and non-numeric text throws NumberFormatException here. The
    // same i later indexes getEntries(), so values must be 0-based entry positions.
    int i = Integer.parseInt((String)value);
    LowMemoryKillerTuner tuner = new LowMemoryKillerTuner();

    if (i == 2) {
      // Use boot script
      //Set up the startup script
      Log.i("process_monitor_widget", "New AutoKill boot flag ON (script)");
      tuner.writeParamScript(this.settings, LowMemoryKillerTuner.readMinfree(), this.handler);
    }
    else {
      //Remove startup script, if any
      Log.i("process_monitor_widget", "New AutoKill boot flag (no script): "+i);
      tuner.removeScript(this.handler);
    }
    // Update summary
    this.listPreference.setSummary(this.listPreference.getEntries()[i]);

    return true;
  }
}
