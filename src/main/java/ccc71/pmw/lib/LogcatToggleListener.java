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
		this.logcat.logRetained = isChecked;
		
		if (this.logcat.toggle != null)
			this.logcat.toggle.setChecked(isChecked);
		
		// Checking pauses: the reader is stopped in the background and the lines stay. Unchecking
		// clears the view and starts a new reader, which reads the whole log again.
		if (this.logcat.logRetained) {
			LogcatStartTask task = new LogcatStartTask(this);
			task.execute();
		} else {
			try {
				pmw_logcat.logContainer.removeAllViews();
			} catch (Exception e) {
			}

			this.logcat.initLogReader();
		}
	}
}
