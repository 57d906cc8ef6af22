package ccc71.pmw.lib;

import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.util.Log;

import ccc71.pmw.backup.AppBoosterScriptGenerator;

final class BoostFlagChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  private final Handler handler;
  private final ListPreference listPreference;

  BoostFlagChangeListener(pmw_settings settings, Handler handler, ListPreference listPreference) {
    this.settings = settings;
    this.handler = handler;
    this.listPreference = listPreference;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    // The value is both the flag and the index into getEntries() for the summary, so entry values
    // must be 0..n-1.
    int i = Integer.parseInt((String)value);
    AppBoosterScriptGenerator booster = new AppBoosterScriptGenerator(this.settings);

    if (i != 0) {
      Log.i("process_monitor_widget", "New app boost flag: "+i);
      // Any nonzero flag removes the existing init.d script first (runRemoveTask deletes it); 2 then
      // writes the boost script again (runCopyTask writes it), and other nonzero values leave it removed.
      booster.runRemoveTask(this.handler);
      if (i == 2)
        booster.runCopyTask(this.handler);
      else
        booster.runRemoveTask(this.handler);
    }
    else {
      Log.i("process_monitor_widget", "New app boost flag OFF");
      booster.runRemoveTask(this.handler);
    }
    // Update summary
    this.listPreference.setSummary(this.listPreference.getEntries()[i]);

    return true;
  }
}
