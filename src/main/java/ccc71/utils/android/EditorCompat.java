package ccc71.utils.android;

import android.content.SharedPreferences;

import java.io.File;

/**
 * Class providing specified helper methods for Gingerbread-devices.
 *
 * @see RemoteViewsCompat
 */
public class EditorCompat extends RemoteViewsCompat {
	@Override
	public final void saveEditor(final SharedPreferences.Editor editor) {
		// apply() writes asynchronously and reports no result, unlike commit().
		editor.apply();
	}

	@Override
	public final boolean isExecutable(final File file) {
		return file.canExecute();
	}
}
