/*
 * Receives a picked color and saves it as the secondary color. It then rebuilds the preference
 * summary from the secondary_color_summary string, drawn in that color.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import ccc71.utils.OnColorChangeListener;

final class ColorPickSummaryListenerC implements OnColorChangeListener
{
  final pmw_settings settings;

  private final Preference preference;

  ColorPickSummaryListenerC(pmw_settings settings, Preference preference) {
    this.settings = settings;
    this.preference = preference;
  }

  @Override
  public final void onColorChanged(int color) {
    pmw_settings.setSecondaryColor(this.settings, color);
    // Update preference string
    Spannable spannableString = new SpannableString(this.settings.getResources().getString(R.string.secondary_color_summary));
    // The span runs from 0 to the string's length, so every character shows the new color. Flags 0
    // adds no extra span behavior.
    spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
    this.preference.setSummary(spannableString);
  }
}
