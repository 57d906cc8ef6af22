/*
 * Background thread that hands one given command string to ShellCommand, so the command is issued
 * off the caller's thread.
 */
package ccc71.pmw.process;

final class KillShellThread extends Thread
{
    private final String command;
    final ProcessMonitor owner;
    
    KillShellThread(ProcessMonitor owner, String command) {
        super();
        this.owner = owner;
        this.command = command;
    }

    @Override
    public final void run() {
        super.run();
        new ShellCommand(this.command, null, true, null, false, false);
    }
}
