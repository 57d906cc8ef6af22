/*
 * Clears the log on screen when the clear button is pressed and, outside kernel mode, also clears
 * the device log buffer by running logcat -c in a shell.
 */
package ccc71.pmw.lib;

import android.os.Build;
import android.util.Log;
import android.view.View;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.SdkVersion;

final class ClearLogButtonClickListener implements View.OnClickListener {

	final pmw_logcat	logcat;

	ClearLogButtonClickListener(final pmw_logcat logcat) {
		super();
		this.logcat = logcat;
	}

	@Override
	public final void onClick(final View view) {
		// In kernel mode the log is cleared only on screen, and the device log buffer is left alone.
		if (!this.logcat.kernelMode) {
			// From Jelly Bean on, the clear runs through su only when su is available. Otherwise
			// it runs as the app's own user.
			if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN) && ShellCommand.suAvailable)
				new ShellCommand("su -c logcat -c", null, false, view, this.logcat.restoring, this.logcat.restoring);
			else
				new ShellCommand("logcat -c", null, false, view, this.logcat.restoring, this.logcat.restoring);
		}
		try {
			// The on-screen views are removed even if the shell clear fails. An exception here is
			// logged and not passed on.
			pmw_logcat.logContainer.removeAllViews();
		} catch (Exception e) {
			Log.e("android_tuner", "Failed to clear logcat screen: " + e);
		}
	}

}
