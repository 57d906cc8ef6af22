/*
 * Receives the file chosen in the log browser and loads it with a new LoadLogTask.
 */
package ccc71.pmw.lib;

import java.io.File;

import ccc71.utils.FileClickListener;

final class LogFileSelectedListener extends FileClickListener {
	/**
	 * LoadLogTask reaches the activity through this link as parent.parent.parent.logcat.
	 */
	final ChooseLogDirClickListener	parent;

	LogFileSelectedListener(final ChooseLogDirClickListener parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void onFileSelected(final File file) {
		LoadLogTask task = new LoadLogTask(this, file);
		task.execute();
	}
}
