package ccc71.utils;

import android.os.Handler;

/**
 * Execute multiple shell commands in another thread, send a message to handler on completion
 */
public final class ShellCommandThread implements Runnable {
    private String command;
    private Handler handler;

    /**
     * 
     * @param command Shell command(s) to execute
     * @param handler Completion handler
     */
    public ShellCommandThread(String command, Handler handler) {
        // The constructor starts the thread itself, so creating the object runs the commands.
        this.command = command;
        this.handler = handler;
        //run it in a low priority background thread
        Thread thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    @Override
    public final void run() {
        ShellProcess shell = null;
        try {
            // Each newline-separated line becomes its own process, split on spaces with no shell.
            // Pipes and redirects therefore reach the program as plain arguments.
            String[] cmds = command.split("\n");
            for (int i = 0; i < cmds.length; i++) {
                shell = ShellExecutor.exec(cmds[i]);
                //close the streams and wait for the process
                shell.getStderr().close();
                shell.getStdout().close();
                shell.getStdin().close();
                shell.waitForExit();
            }
            // 0 means every line was run. Exit codes are not checked.
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            if (shell != null) {
                shell.close();
            }
            if (handler != null) {
                // 1 means a line could not be started, and the remaining lines are skipped.
                handler.sendEmptyMessage(1);
            }
        }
    }
}
