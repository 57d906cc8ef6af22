/*
 * Reads the typed command from pmw_terminal, adds it to the terminal's history and stores a new
 * ShellCommand in terminal.shell, which OutputHandler later reads output from.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.pmw.process.ShellCommand;

// Runs the entered command and disables input while it runs
final class ExecuteClickListener implements android.view.View.OnClickListener {
    final pmw_terminal terminal;

    ExecuteClickListener(pmw_terminal pmw_terminal) {
        terminal = pmw_terminal;

    }

    @Override
    public final void onClick(View view) {
        String command = terminal.commandInput.getText().toString();
        // Each command text is kept once; repeating a command leaves its earlier history position
        // unchanged.
        if (!terminal.history.contains(command))
            terminal.history.add(command);
        // The su checkbox state decides, as the third argument, how the command is started.
        terminal.shell = new ShellCommand(command, terminal.superUser, terminal.suCheckBox.isChecked(), null, false, false);
        terminal.commandInput.setEnabled(false);
        terminal.clearButton.setEnabled(false);
        terminal.suCheckBox.setEnabled(false);
        terminal.historyButton.setEnabled(false);
        terminal.saveButton.setEnabled(false);
        terminal.fileButton.setEnabled(false);
   }
}
