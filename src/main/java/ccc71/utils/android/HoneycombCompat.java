/*
 * Overrides three operations for SDK 11 and up: large-screen detection, options-menu refresh and
 * clipboard copy, which use APIs the older classes in the chain lack. Everything else is inherited
 * from EditorCompat.
 */
package ccc71.utils.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Class providing specified helper methods for Honeycomb-devices.
 *
 * @see EditorCompat
 */
public class HoneycombCompat extends EditorCompat {
	@Override
	public final boolean isLargeScreen(final Context context) {
		// Only xlarge or bigger counts, so a layout size of large (3) returns false and xlarge (4)
		// returns true.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public final void refreshOptionsMenu(final Activity activity) {
		activity.invalidateOptionsMenu();
	}

	@Override
	public final void copyToClipboard(final Context context, final String text) {
		try {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// The label "text" is metadata on the clip only; the pasted content is text.
			android.content.ClipData clip = android.content.ClipData.newPlainText("text", text);
			clipboard.setPrimaryClip(clip);
		} catch (Exception e) {
		}
	}
}
