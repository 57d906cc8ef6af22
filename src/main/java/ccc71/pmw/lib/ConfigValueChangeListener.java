/*
 * On a governor preference change, reads the CPU's current governor and saves it in settings. Only
 * when the listener was built with enabled true does it apply a sleep governor; otherwise it just
 * accepts the change.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import ccc71.pmw.backup.CpuManager;

final class ConfigValueChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  private final CpuManager configHolder;

  private final boolean enabled;

  ConfigValueChangeListener(pmw_settings settings, CpuManager configHolder, boolean enabled) {
    this.settings = settings;
    this.configHolder = configHolder;
    this.enabled = enabled;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    String s = (String)value;
    String current_gov = this.configHolder.readGovernor();
    // The current governor is saved before anything is applied, whatever the new value or the
    // enabled flag.
    pmw_settings.saveGovernor(this.settings, current_gov);

    // Set governor
    if (s != null) {
      if(this.enabled)
        this.configHolder.applySleepGovernor(s);
    }
    else {
      // A null new value falls back to reapplying the governor just read.
      if (this.enabled)
        this.configHolder.applySleepGovernor(current_gov);
    }

    return true;
  }
}
