package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Clears the rows and applies the typed text as the filter.
 */
final class TextInputListener implements DialogInterface.OnClickListener {
	final pmw_logcat	logcat;
	private final EditText	input;

	TextInputListener(final pmw_logcat logcat, final EditText input) {
		super();
		this.logcat = logcat;
		this.input = input;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		pmw_logcat.clearLogView(this.logcat);
		// Used as typed. Unlike the choice listeners, no ")" is appended.
		this.logcat.filterText = this.input.getText().toString();
		this.logcat.applyFilter();
	}
}
