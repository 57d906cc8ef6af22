/*
 * Lets a checkbox change stand only if ccc71.bmw.pro or ccc71.bmw.pro.tf is installed. Otherwise
 * it unchecks the box and rejects the change.
 */
package ccc71.pmw.lib;

import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class ProPackageCheckChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  private final CheckBoxPreference checkbox;

  ProPackageCheckChangeListener(pmw_settings settings, CheckBoxPreference checkbox) {
    this.settings = settings;
    this.checkbox = checkbox;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object o) {
    PackageManager pm = this.settings.getPackageManager();
    try {
      pm.getPackageInfo("ccc71.bmw.pro", 0);
    }
    catch (NameNotFoundException e) {
      // getPackageInfo throws NameNotFoundException for a missing package, so the second name is
      // tried only after the first fails.
      try {
        pm.getPackageInfo("ccc71.bmw.pro.tf", 0);
      }
      catch (NameNotFoundException e1) {
        this.checkbox.setChecked(false);
        return false;
      }
    }
    return true;
  }
}
