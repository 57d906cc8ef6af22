/*
 * Saves the chosen string as the refresh level of the widget identified by the static
 * pmw_settings.widgetId, then accepts the change.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class FieldStringChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  FieldStringChangeListener(pmw_settings settings) {
    this.settings = settings;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    String s = (String)value;
    pmw_settings.setRefreshLevel(this.settings, pmw_settings.widgetId, s);
    return true;
  }
}
