/*
 * Pairs a background task with the values carried in a handler message.
 */
package ccc71.utils.android;

final class TaskMessage
{
	final BackgroundTask owner;
    final Object args[];
    
    TaskMessage(BackgroundTask task, Object... inputs)
    {
        owner = task;
        args = inputs;
    }
}
