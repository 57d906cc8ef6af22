/*
 * On click, logs and opens a ColorPickerDialog seeded with the stored background color. The picked
 * color is passed to the supplied callback, and the click is reported as handled.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.util.Log;

import ccc71.utils.ColorPickerDialog;
import ccc71.utils.OnColorChangeListener;

final class SystemDialogClickListener implements OnPreferenceClickListener
{
  final pmw_settings settings;

  private final OnColorChangeListener callback;

  SystemDialogClickListener(pmw_settings settings, OnColorChangeListener callback) {
    this.settings = settings;
    this.callback = callback;
  }

  @Override
  public final boolean onPreferenceClick(Preference p) {
    Log.i("process_monitor_widget", "Open system dialog now!");
    new ColorPickerDialog(this.settings, this.callback, pmw_settings.getBackgroundColor(this.settings)).show();
    return true;
  }
}
