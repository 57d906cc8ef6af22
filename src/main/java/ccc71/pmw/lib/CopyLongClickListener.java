/*
 * On a long press, copies the full text of one log line to the clipboard and confirms with a short
 * toast.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

import ccc71.utils.android.PlatformCompat;
import ccc71.utils.ccc71_text_view;

final class CopyLongClickListener implements View.OnLongClickListener {
	final pmw_logcat	logcat;

	CopyLongClickListener(final pmw_logcat logcat) {
		super();
		this.logcat = logcat;
	}

	@Override
	public final boolean onLongClick(final View view) {
		// The listener must be attached only to ccc71_text_view rows, or this cast throws.
		ccc71_text_view tv = (ccc71_text_view) view;

		PlatformCompat pc = PlatformCompat.getInstance();
		pc.copyToClipboard(this.logcat, tv.getFullText().toString());
		Toast.makeText(this.logcat, this.logcat.getResources().getString(ResourceIds.text_copied), Toast.LENGTH_SHORT).show();

		// Returning true consumes the long press, so no further long-click handling runs.
		return true;
	}

}
