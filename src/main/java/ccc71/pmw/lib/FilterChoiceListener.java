/*
 * Applies a filter picked from a list in a choice dialog and closes the dialog on the first tap.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

import java.util.ArrayList;

final class FilterChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private final ArrayList<String>	filters;
	final pmw_logcat	logcat;

	FilterChoiceListener(final pmw_logcat logcat, final ArrayList<String> filters) {
		super();
		this.logcat = logcat;
		this.filters = filters;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		// The current rows are cleared before the new filter is applied.
		pmw_logcat.clearLogView(this.logcat);
		// A closing parenthesis is appended, the same form ProcessChoiceListener uses for a pid,
		// so an entry "1234" becomes the filter "1234)".
		this.logcat.filterText = this.filters.get(which)+")";
		this.logcat.applyFilter();
		
		// Dismissing on the first click makes the multi-choice list behave as a single choice, and
		// isChecked is ignored.
		dialog.dismiss();
	}
}
