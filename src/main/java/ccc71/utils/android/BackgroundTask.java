package ccc71.utils.android;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background task in the manner of AsyncTask. It has two public
 * executors: threadPoolExecutor, which runs tasks concurrently, and
 * serialExecutor, which runs them one at a time in FIFO order. It defaults to use the latter.
 * 
 */
public abstract class BackgroundTask {
	
	

	private static final ThreadFactory threadFactory;
	private static final BlockingQueue workQueue;
	private static final TaskResultHandler resultHandler;
	private static volatile Executor defaultExecutor;
	
	public static final Executor threadPoolExecutor;
	public static final Executor serialExecutor;
	
	static { 
		threadFactory = new TaskThreadFactory();
		workQueue = new LinkedBlockingQueue(10);
		// Created by the no-argument constructor while the class loads, so results and progress go
		// to the looper of the thread that first uses BackgroundTask.
		resultHandler = new TaskResultHandler();
		// Keeps 5 threads and grows toward 128 only after 10 tasks are queued. Extra threads stop
		// after 1 idle second. With all 128 busy and the queue full, execute throws
		// RejectedExecutionException.
		threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory);
		serialExecutor = new SerialExecutor();
		defaultExecutor = serialExecutor;
	}
	/**
	 * The initial status is PENDING, set by the constructor. When execute is
	 * called, the status immediately switches to RUNNING.
	 */
	volatile TaskStatus status;
	/**
	 * The future that runs the worker on the executor.
	 */
	final FutureTask future;
	/**
	 * The worker callable is initialized as a TaskWorker object.
	 */
	private final WorkerCallable worker;
	/**
	 * Set by the worker as it starts, so postResultIfNotInvoked posts only for a task whose worker
	 * never ran.
	 */
	final AtomicBoolean taskInvoked;

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	/**
	 * The return value of the cancel function of the FutureTask is true if the
	 * cancel call succeeds.
	 */
	public final boolean cancel() { 
		// false lets a running worker finish without interruption. Its onPostExecute is then
		// skipped because the future is cancelled.
		return future.cancel(false);
	}

	public final BackgroundTask execute(Object... args) {
		return executeOnExecutor(defaultExecutor, args);
	}

	/**
	 * If the task is still pending, its status switches to RUNNING,
	 * onPreExecute is called, the worker's args are set to the objects passed
	 * in and the future is handed to the executor. A task that is already
	 * running or finished throws an IllegalStateException.
	 */
	public final BackgroundTask executeOnExecutor(Executor executor, Object... args) {
		// Runs on the caller's thread, so onPreExecute completes and args are set before the
		// future is queued.
		if (status == TaskStatus.PENDING) {
			
			status = TaskStatus.RUNNING;
			onPreExecute();
			worker.args = args;
			executor.execute(future);
			return this;
		}
		
		switch (status)
        {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
                        + "(a task can be executed only once)");
       }
		
       return this;
	}

	/**
	 * Creates a task whose worker thread runs at the given priority.
	 */
	public BackgroundTask(int threadPriority) {
		
		status = TaskStatus.PENDING;
		taskInvoked = new AtomicBoolean();
		worker = new TaskWorker(this, threadPriority);
		future = new TaskFuture(this, worker);
	}

	/**
	 * Uses the priority 10 (THREAD_PRIORITY_BACKGROUND).
	 */
	public BackgroundTask() { 
		this(10);
	}

	/**
	 * Posts the result only if the worker never started.
	 */
	void postResultIfNotInvoked(Object result) {
		if (!taskInvoked.get()) {
			postResult(result);
		}
	}

	/**
	 * Sends the result to the main thread handler, which then calls
	 * onPostExecute.
	 */
	Object postResult(Object result) {
		// what 1 marks a result. It is wrapped in a one-element array and read back as args[0].
		resultHandler.obtainMessage(1, new TaskMessage(this, new Object[] { result })).sendToTarget();
		return result;
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onProgressUpdate(Object... progress) {
	}
	
	protected abstract Object doInBackground(Object... inputs);

	protected final void publishProgress(Object... args) {
		// Progress from a cancelled task is dropped. what 2 carries the args array as given.
		if (!future.isCancelled()) {
			resultHandler.obtainMessage(2, new TaskMessage(this, args)).sendToTarget();
			return;
		}
		return;
	}	
}
