/*
 * Stores the text typed in the search dialog and scrolls to the first match, starting from
 * position 0.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

final class SearchClickListener implements DialogInterface.OnClickListener {
	final pmw_logcat	logcat;
	private final EditText	input;

	SearchClickListener(final pmw_logcat logcat, final EditText input) {
		super();
		this.logcat = logcat;
		this.input = input;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// An empty field stores "" and not null. FilterOrMenuClickListener then opens the menu and
		// not the dialog.
		this.logcat.searchText = this.input.getText().toString();
		Log.d("process_monitor_widget", "Text search:" + this.logcat.searchText);
		this.logcat.scrollToSearchMatch(0);
	}
}
