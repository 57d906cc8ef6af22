/*
 * Parses the chosen value as an icon index and saves it through setGraphWidth for the current
 * widget. Unless the index is -1, it shows the matching pmw_widget.statusIcons drawable as the
 * list dialog icon.
 */
package ccc71.pmw.lib;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.util.Log;

final class WidgetIconTopChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  private final Preference preference;

  WidgetIconTopChangeListener(pmw_settings settings, Preference preference) {
    this.settings = settings;
    this.preference = preference;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    int icontop = Integer.parseInt((String)value);
    Log.i("process_monitor_widget", "New widget icon top: "+icontop);
    pmw_settings.setGraphWidth(this.settings, pmw_settings.widgetId, icontop);
    // -1 skips the icon lookup, so it is never used as an array index. Any other value must be a
    // valid statusIcons index.
    if (icontop != -1)
      ((ListPreference)this.preference).setDialogIcon(this.settings.getResources().getDrawable(pmw_widget.statusIcons[icontop]));

    return true;
  }
}
