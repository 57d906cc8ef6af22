/*
 * On click, launches the activity ccc71.pmw.pmw_import_ads by explicit class name, using the
 * settings screen as the context. The click is reported as handled.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class ImportAdsClickListener implements OnPreferenceClickListener
{
  final pmw_settings settings;

  ImportAdsClickListener(pmw_settings settings) {
    this.settings = settings;
  }

  @Override
  public final boolean onPreferenceClick(Preference p) {
    Intent intent = new Intent();
    intent.setClassName(this.settings, "ccc71.pmw.pmw_import_ads");
    this.settings.startActivity(intent);
    return true;
  }
}
