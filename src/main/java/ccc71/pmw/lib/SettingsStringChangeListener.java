/*
 * Saves the chosen string as the display mode of the widget given by the static
 * pmw_settings.widgetId, then accepts the change.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class SettingsStringChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  SettingsStringChangeListener(pmw_settings settings) {
    this.settings = settings;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    String s = (String)value;
    pmw_settings.setDisplayMode(this.settings, pmw_settings.widgetId, s);
    return true;
  }
}
