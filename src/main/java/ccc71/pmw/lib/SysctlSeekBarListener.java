/*
 * Maps seek bar positions back to sysctl values as progress*step+min, e.g. step 10, min 5 and
 * progress 3 give 35. Every move refreshes the value label from the {entry, label} tag, and
 * releasing the bar also writes the value through saveValue.
 */
package ccc71.pmw.lib;

import android.widget.SeekBar;
import android.widget.TextView;

final class SysctlSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final pmw_sysctl activity;
	
	SysctlSeekBarListener(pmw_sysctl pmwSysctl) {
		this.activity=pmwSysctl;
	}
	
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	Object[] tag = (Object[])seekBar.getTag();
	TextView valueText = (TextView) tag[1];
	SysctlEntry entry = (SysctlEntry) tag[0];
	
	// progress is reused to hold the value itself, not the bar position.
	progress = (progress*entry.step)+entry.min;
	
	if (entry!=null && valueText!=null) {
		pmw_sysctl.updateValueLabel(valueText,entry,progress);
	}
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
	// Nothing is saved once the activity is closing.
	if (this.activity.isFinishing()) return;
	Object[] tag = (Object[])seekBar.getTag();
	TextView valueText = (TextView) tag[1];
	SysctlEntry entry = (SysctlEntry) tag[0];
	int value = (seekBar.getProgress()*entry.step)+entry.min;
	if (entry !=null)  {
		if (valueText!=null)
			pmw_sysctl.updateValueLabel(valueText,entry, value);
		if (seekBar!=null)
			pmw_sysctl.saveValue(this.activity,seekBar, entry, String.valueOf(value));
	}
  }
}
