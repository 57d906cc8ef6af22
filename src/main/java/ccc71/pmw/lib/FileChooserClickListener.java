/*
 * Opens a FileBrowserDialog for choosing a script, starting in the folder stored under the
 * prefs_script_dir preference key, with ShellCommand.suAvailable passed on to the dialog. The
 * chosen file is handled by FileSelectedListener.
 */
package ccc71.pmw.lib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.FileBrowserDialog;

// file chooser click
final class FileChooserClickListener implements android.view.View.OnClickListener{
    final pmw_terminal terminal;

    FileChooserClickListener(pmw_terminal pmw_terminal1) {
        terminal = pmw_terminal1;
    }

    @Override
    public final void onClick(View view) {
        FileSelectedListener fileselectedlistener = new FileSelectedListener(this);
        // Falls back to "/" when there are no default preferences or the key is unset.
        String s = "/";
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(terminal);
        if (sharedpreferences != null) {
            s = sharedpreferences.getString(terminal.getResources().getString(ResourceIds.prefs_script_dir), "/");
        }
        new FileBrowserDialog(terminal, terminal.getString(ResourceIds.text_choose_script), s, ShellCommand.suAvailable, fileselectedlistener).show();
    }
}
