/*
 * Callable run by the task's future. It marks the task as started, sets the thread priority, runs
 * doInBackground and posts the result.
 */
package ccc71.utils.android;

final class TaskWorker
        extends WorkerCallable {
	
    final BackgroundTask owner;
    private final int priority;

    TaskWorker(BackgroundTask task, int taskPriority)
    {
        owner = task;
        priority = taskPriority;
    }

    public final Object call()
    {
    	// Set first so that postResultIfNotInvoked does not post a second result.
    	owner.taskInvoked.set(true);
        android.os.Process.setThreadPriority(priority);
        return owner.postResult(owner.doInBackground(args));
    }
}
