package ccc71.pmw.lib;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class EntryFocusListener implements View.OnFocusChangeListener {
	final pmw_sysctl activity;
	
	EntryFocusListener(pmw_sysctl pmwSysctl) {
		activity=pmwSysctl;
	}
	
	@Override
	public final void onFocusChange(View paramView, boolean focus) {
		// Saves only when focus is lost. Any exception thrown while saving is shown to the user.
		if (focus) return;
		try {
			pmw_sysctl.saveValue(activity, paramView, (SysctlEntry) paramView.getTag(), ((EditText)paramView).getText().toString());
		} catch (Exception e) {
			Toast.makeText(paramView.getContext(), ResourceIds.text_sysctl_failed, Toast.LENGTH_LONG).show();
		}
	}
}
