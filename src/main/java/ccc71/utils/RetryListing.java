/*
 * Runnable that the shell worker posts to the dialog's handler after a failure, so the fallback
 * listing runs on the handler's thread rather than on the worker.
 */
package ccc71.utils;

import java.io.File;

final class RetryListing implements Runnable {
	final ShellListThread thread;
	private final File directory;

	RetryListing(ShellListThread thread, File directory) {
		this.thread = thread;
		this.directory = directory;
	}

	@Override
	public final void run() {
		thread.dialog.listDirectory(directory);
	}
}
