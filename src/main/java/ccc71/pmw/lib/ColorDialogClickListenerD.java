/*
 * Opens a ColorPickerDialog seeded with the stored warning color when the preference is clicked.
 * The picked color goes to the supplied callback, and the click is reported as handled.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import ccc71.utils.ColorPickerDialog;
import ccc71.utils.OnColorChangeListener;

final class ColorDialogClickListenerD implements OnPreferenceClickListener
{
  final pmw_settings settings;

  private final OnColorChangeListener callback;

  ColorDialogClickListenerD(pmw_settings settings, OnColorChangeListener callback) {
    this.settings = settings;
    this.callback = callback;
  }

  @Override
  public final boolean onPreferenceClick(Preference p) {
    new ColorPickerDialog(this.settings, this.callback,pmw_settings.getWarningColor(this.settings)).show();
    return true;
  }
}
