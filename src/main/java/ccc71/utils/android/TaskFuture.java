package ccc71.utils.android;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs the worker. When it ends without the worker having run (cancelled before it started),
 * the result is still posted so the task reaches FINISHED.
 */
final class TaskFuture extends FutureTask {
	private final BackgroundTask owner;

	TaskFuture(BackgroundTask task, Callable worker) {
		super(worker);
		owner = task;
	}

	@Override
	protected final void done() {
		try {
			owner.postResultIfNotInvoked(get());
		}
		catch (InterruptedException e) {
			Log.w("ccc71_utils", "Background task interrupted", e);
		}
		catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		}
		catch (CancellationException e) {
			owner.postResultIfNotInvoked(null);
		}
	}
}
