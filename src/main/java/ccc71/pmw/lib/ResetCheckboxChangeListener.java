/*
 * Blocks every change to its preference: it unchecks the given checkbox and returns false, so the
 * new value is not stored and the box ends unchecked.
 */
package ccc71.pmw.lib;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class ResetCheckboxChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  private final CheckBoxPreference checkbox;

  ResetCheckboxChangeListener(pmw_settings settings, CheckBoxPreference checkbox) {
    this.settings = settings;
    this.checkbox = checkbox;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object o) {
    this.checkbox.setChecked(false);
    return false;
  }
}
