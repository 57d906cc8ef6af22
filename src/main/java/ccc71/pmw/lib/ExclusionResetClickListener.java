/*
 * On click, starts an ExclusionResetThread at minimum priority so the list reset runs on its own
 * thread. It returns true at once, before the reset finishes.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class ExclusionResetClickListener implements OnPreferenceClickListener
{
  final pmw_settings settings;

  ExclusionResetClickListener(pmw_settings settings) {
    this.settings = settings;
  }

  @Override
  public final boolean onPreferenceClick(Preference p) {
    // Remove all entries from exclusion list
    Thread t = new ExclusionResetThread(this);
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
    return true;
  }
}
