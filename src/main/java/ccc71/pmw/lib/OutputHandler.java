/*
 * On each message, pulls the full output list from the terminal's current ShellCommand and passes
 * it to showOutput; the message content itself is not read.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

// passes the shell output to the terminal
final class OutputHandler extends Handler {
    final pmw_terminal terminal;
    OutputHandler(pmw_terminal pmw_terminal) {
        terminal = pmw_terminal;
       }

    @Override
    public final void handleMessage(Message message) {
        ArrayList output = terminal.shell.getOutput();
        Log.d("process_monitor_widget", "Received message with " + output.size() + " lines");
        terminal.showOutput(output);
    }
}
