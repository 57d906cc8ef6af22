package ccc71.pmw.lib;

import android.widget.CompoundButton;

final class LogcatToggleListener implements CompoundButton.OnCheckedChangeListener {
	final pmw_logcat	logcat;

	LogcatToggleListener(final pmw_logcat logcat) {
		super();
		this.logcat = logcat;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// setChecked with an unchanged value fires no change callback, so mirroring the state onto
		// the toggle does not loop.
		this.logcat.recording = isChecked;
		
		if (this.logcat.toggle != null)
			this.logcat.toggle.setChecked(isChecked);
		
		// Starting restarts the logcat reader in the background. Stopping clears the view and
		// ignores any failure.
		if (this.logcat.recording) {
			LogcatStartTask task = new LogcatStartTask(this);
			task.execute();
		} else {
			try {
				pmw_logcat.logContainer.removeAllViews();
			} catch (Exception e) {
			}

			this.logcat.updateLogState();
		}
	}
}
