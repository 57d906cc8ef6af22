/*
 * Handles the file picked in the dialog opened by FileChooserClickListener. It puts "sh <absolute
 * path>" into the terminal's command field without executing it, then stores the file's parent
 * folder under prefs_script_dir so the next chooser opens there.
 */
package ccc71.pmw.lib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ccc71.utils.FileClickListener;
import ccc71.utils.android.PlatformCompat;

import java.io.File;

// file selection: runs the script and remembers its folder
final class FileSelectedListener extends FileClickListener {
    final FileChooserClickListener listener;

    FileSelectedListener(FileChooserClickListener fileChooserClickListener) {
        listener = fileChooserClickListener;
    }

    @Override
    public final void onFileSelected(File file) {
        // E.g. /sdcard/scripts/a.sh gives "sh /sdcard/scripts/a.sh" and stores "/sdcard/scripts".
        listener.terminal.commandInput.setText("sh " + file.getAbsolutePath());
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(listener.terminal);
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString(listener.terminal.getResources().getString(ResourceIds.prefs_script_dir), file.getParent());
                PlatformCompat.getInstance().saveEditor(editor);
            }
        }
    }
}
