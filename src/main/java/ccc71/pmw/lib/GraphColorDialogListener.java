package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import ccc71.utils.ColorPickerDialog;
import ccc71.utils.OnColorChangeListener;

final class GraphColorDialogListener implements OnPreferenceClickListener
{
  final pmw_settings settings;

  private final OnColorChangeListener callback;

  GraphColorDialogListener(pmw_settings settings, OnColorChangeListener callback) {
    this.settings = settings;
    this.callback = callback;
  }

  @Override
  public final boolean onPreferenceClick(Preference p) {
    // The picker starts at the graph color stored for the current widget, and the picked color is
    // passed to callback.
    new ColorPickerDialog(this.settings, this.callback, pmw_settings.getGraphColor(this.settings, pmw_settings.widgetId)).show();
    return true;
  }
}
