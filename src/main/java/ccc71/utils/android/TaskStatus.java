/*
 * Lifecycle states of a background task, listed in the order a task passes through them.
 */
package ccc71.utils.android;

public enum TaskStatus {
    PENDING, RUNNING, FINISHED;
    
    private TaskStatus() { }
    
}
