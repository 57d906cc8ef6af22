/*
 * Accepts a list value only if it parses as an int, and marks settings as changed either way. An
 * unparsable value resets the list to "0" and rejects the new value.
 */
package ccc71.pmw.lib;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

/**
 * Handle changes to a preference where the value is an integer
 *
 */
final class IntegerValueChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  private final ListPreference listPreference;

  IntegerValueChangeListener(pmw_settings settings, ListPreference listPreference) {
    this.settings = settings;
    this.listPreference = listPreference;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    String s = (String)value;
    try {
      // The parsed number is discarded. The call serves only as a validity check.
      Integer.parseInt(s);
      this.settings.changed = true;
    }
    catch (Exception e) {
      //This is not a correct number!
      this.listPreference.setValue("0");
      this.settings.changed = true;
      return false;
    }
    return true;
  }
}
