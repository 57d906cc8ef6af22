package ccc71.pmw.lib;

import android.widget.SeekBar;
import android.widget.TextView;

final class SysctlSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final pmw_sysctl activity;
	
	SysctlSeekBarListener(pmw_sysctl pmwSysctl) {
		this.activity=pmwSysctl;
	}
	
  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
	// The tag is {entry, value label}, as set by SysctlRowsLoader.
	Object[] localArray = (Object[])paramSeekBar.getTag();
	TextView valueText = (TextView) localArray[1];
	SysctlEntry entry = (SysctlEntry) localArray[0];
	
	// Progress counts steps. For example, min 10, step 5 and progress 3 give 25. Only the label
	// changes while dragging.
	paramInt = (paramInt*entry.step)+entry.min;
	
	if (entry!=null && valueText!=null) {
		pmw_sysctl.updateValueLabel(valueText,entry,paramInt);
	}
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
	if (this.activity.isFinishing()) return;
	Object[] localArray = (Object[])seekBar.getTag();
	TextView valueText = (TextView) localArray[1];
	SysctlEntry entry = (SysctlEntry) localArray[0];
	// The value is written only once dragging stops.
	int value = (seekBar.getProgress()*entry.step)+entry.min;
	if (entry !=null)  {
		if (valueText!=null)
			pmw_sysctl.updateValueLabel(valueText,entry, value);
		if (seekBar!=null)
			pmw_sysctl.saveValue(this.activity,seekBar, entry, String.valueOf(value));
	}
  }
}
