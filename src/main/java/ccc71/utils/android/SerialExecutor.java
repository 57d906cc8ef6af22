/*
 * Queues runnables and hands them one at a time to the shared thread pool; the next one starts
 * only when the previous one ends.
 */
package ccc71.utils.android;

import java.util.ArrayList;
import java.util.concurrent.Executor;

final class SerialExecutor
        implements Executor {
    final ArrayList tasks = new ArrayList();
    Runnable active;

	@Override
    public final synchronized void execute(final Runnable runnable)
    {
		// wrap the runnable so the next task is scheduled when it ends
        tasks.add(new SerialRunnable(this, runnable));
        // A task starts here only when none is active; otherwise the running task's wrapper
        // schedules the next one.
        if(active == null)
        {
            scheduleNext();
        }
    }

    protected final synchronized void scheduleNext()
    {
        if( !tasks.isEmpty() )
        {
            active = (Runnable) tasks.remove(0);
            BackgroundTask.threadPoolExecutor.execute(active);
        } 
        else
        {
            // Clearing active lets the next execute call start its task at once.
            active = null;
        }
    }
}
