/*
 * Wraps a queued task so that its executor schedules the next task after this one finishes.
 */
package ccc71.utils.android;

final class SerialRunnable implements Runnable {

    final SerialExecutor executor;
    private final Runnable command;

    SerialRunnable(SerialExecutor serialexecutor, Runnable runnable) {
        executor = serialexecutor;
        command = runnable;
    }

    @Override
	public final void run()
    {
        try
        {
            command.run();
        }
        finally
        {
            // This sits in finally so that a task that throws still lets the queue move on.
            executor.scheduleNext();
        }
    }
}
