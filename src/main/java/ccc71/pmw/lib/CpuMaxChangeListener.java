/*
 * Handles a CPU frequency list preference. "0" disables the linked preference. Any other value
 * either applies the number as the sleep max frequency (numeric mode) or stores the CPU's current
 * scaling max and can enable the linked preference.
 */
package ccc71.pmw.lib;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.util.Log;

import ccc71.pmw.backup.CpuManager;

final class CpuMaxChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  private final boolean numericValue;
  private final CpuManager cpuHolder;
  private final boolean enableOnSet;
  private final ListPreference cpuPreference;

  CpuMaxChangeListener(pmw_settings settings, boolean numericValue, CpuManager cpuHolder, boolean enableOnSet, ListPreference cpuPreference) {
    this.settings = settings;
    this.numericValue = numericValue;
    this.cpuHolder = cpuHolder;
    this.enableOnSet = enableOnSet;
    this.cpuPreference = cpuPreference;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    String s = (String)value;
    // A null value throws NullPointerException here, since equals is called on s.
    if (!s.equals("0")) {
      if (this.numericValue) {
        // A non-integer string throws NumberFormatException in numeric mode.
        int i = Integer.parseInt(s);
        this.cpuHolder.applySleepMaxFreq(i);
      }
      else {
        // The chosen value s is not used in this branch. Only the live maximum read from the CPU
        // is saved.
        int i = this.cpuHolder.readScalingMaxFreq();
        pmw_settings.saveMaxFreq(this.settings, i);

        Log.i("process_monitor_widget", "Stored CPU max: "+i);

        //Enable CPU settings now
        if (this.enableOnSet)
          this.cpuPreference.setEnabled(true);
      }
    }
    else {
      this.cpuPreference.setEnabled(false);
    }
    return true;
  }
}
