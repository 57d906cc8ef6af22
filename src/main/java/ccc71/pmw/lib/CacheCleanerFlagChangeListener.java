package ccc71.pmw.lib;

import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.util.Log;

import ccc71.pmw.backup.CacheCleanerScript;

final class CacheCleanerFlagChangeListener implements OnPreferenceChangeListener
{
  final pmw_settings settings;

  private final Handler handler;
  private final ListPreference listPreference;

  CacheCleanerFlagChangeListener(pmw_settings settings, Handler handler, ListPreference listPreference) {
    this.settings = settings;
    this.handler = handler;
    this.listPreference = listPreference;
  }

  @Override
  public final boolean onPreferenceChange(Preference p, Object value) {
    // The value is both the flag and the index into getEntries() for the summary, so entry values
    // must be 0..n-1.
    int i = Integer.parseInt((String)value);
    CacheCleanerScript cleaner = new CacheCleanerScript(this.settings);

    if (i != 0) {
      Log.i("process_monitor_widget", "New cache cleaner flag: "+i);
      // Any nonzero flag removes the existing init.d script first (runRemoveTask deletes it); 2 then
      // writes the cleaner script again (runCopyTask writes it), and other nonzero values leave it removed.
      cleaner.runRemoveTask(this.handler);
      if (i == 2)
        cleaner.runCopyTask(this.handler);
      else
        cleaner.runRemoveTask(this.handler);
    }
    else {
      Log.i("process_monitor_widget", "New cache cleaner flag OFF");
      cleaner.runRemoveTask(this.handler);
    }
    // Update summary
    this.listPreference.setSummary(this.listPreference.getEntries()[i]);

    return true;
  }
}
