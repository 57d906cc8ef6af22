package ccc71.utils.android;

/**
 * Class creating a thread with the desired priority which starts itself on creation.
 */
public abstract class PriorityThread extends Thread {
	/**
	 * Constructor calling {@code PriorityThread#PriorityThread(int)} with default
	 * priority: {@code Thread.MIN_PRIORITY}.
	 */
	public PriorityThread() {
		this(Thread.MIN_PRIORITY);
	}
	
	/**
	 * Constructor assigning a priority to the thread and starting the thread.
	 * @param threadPriority The thread priority.
	 */
	public PriorityThread(final int threadPriority) {
		// The priority is set before start(), so the thread runs at it from the beginning.
		setPriority(threadPriority);
		start();
	}
}
