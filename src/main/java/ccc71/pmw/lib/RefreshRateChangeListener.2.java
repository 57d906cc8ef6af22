package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.util.Log;

final class RefreshRateChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  RefreshRateChangeListener(pmw_settings settings) {
    this.settings = settings;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    // A non-numeric value throws here, before the rate is logged or applied. Any integer is
    // accepted.
    int i = Integer.parseInt((String)value);
    Log.i("process_monitor_widget", "New activity refresh rate: "+i);
    pmw_settings.setRefreshRate(this.settings, p, i);
    return true;
  }
}
