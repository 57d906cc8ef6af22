package ccc71.pmw.lib;

import android.view.View;
import android.widget.EditText;

final class EntryFocusListener implements View.OnFocusChangeListener {
	final pmw_sysctl activity;
	
	EntryFocusListener(pmw_sysctl pmwSysctl) {
		activity=pmwSysctl;
	}
	
	@Override
	public final void onFocusChange(View paramView, boolean focus) {
		// Saves only when focus is lost. Any exception thrown while saving is ignored.
		if (focus) return;
		try {
			pmw_sysctl.saveValue(activity, paramView, (SysctlEntry) paramView.getTag(), ((EditText)paramView).getText().toString());
		} catch (Exception e) {
		}
	}
}
