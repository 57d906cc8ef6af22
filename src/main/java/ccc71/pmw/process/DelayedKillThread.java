/*
 * Background thread that optionally waits two seconds, then builds a ShellCommand for kill -9 on
 * the target pid, but only if /proc still lists that pid.
 */
package ccc71.pmw.process;

import android.os.SystemClock;

final class DelayedKillThread extends Thread
{
    private final boolean delayed;
    private final ProcessInfo target;
    final ProcessMonitor owner;
    
    DelayedKillThread(ProcessMonitor owner, boolean delayed, ProcessInfo target) {
        super();
        this.owner = owner;
        this.delayed = delayed;
        this.target = target;
    }

    @Override
    public final void run() {
        super.run();
        if (this.delayed)
            SystemClock.sleep(2000L);

        // Checking /proc first means no signal is sent to a pid that has already exited.
        if (ProcessMonitor.pidExists(this.target.pidString)) {
            new ShellCommand("kill -9 " + this.target.pidString, null, true, null, false, false);
        }
    }
}
