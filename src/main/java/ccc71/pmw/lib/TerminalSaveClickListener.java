/*
 * Writes the terminal's output views to a new text file on click. The folder is created if needed,
 * a file named by the current time gets a two-line header, and a toast reports success or failure.
 * Each TextView child becomes one line; any other child becomes a separator line.
 */
package ccc71.pmw.lib;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

// Saves the terminal output to a time-stamped log file
final class TerminalSaveClickListener implements android.view.View.OnClickListener {
    final pmw_terminal terminal;

    TerminalSaveClickListener(pmw_terminal pmw_terminal) {
        terminal = pmw_terminal;

     }

    @Override
    public final void onClick(View view) {
        // The folder name comes from getLogDir, and the file becomes
        // "<folder>/yyyy-MM-dd_HH-mm-ss.log".
        String fname = pmw_settings.getLogDir(terminal);
        try
        {
            File dir = new File(fname);
            // mkdirs creates missing parent folders too; if the folder still isn't there a failure
            // toast shows, writing is still tried, and the FileWriter exception then lands in the
            // catch.
            if (!dir.isDirectory() || !dir.exists())
            {
                dir.mkdirs();
                if (!dir.isDirectory() || !dir.exists())
                    Toast.makeText(terminal, terminal.getResources().getString(ResourceIds.text_log_save_failed) + " " + fname, Toast.LENGTH_SHORT).show();
            }
            // Names have one-second resolution; two saves in the same second get the same name,
            // and the append flag false makes the second overwrite the first.
            DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            fname = fname + "/" + dateformat.format(new Date()) + ".log";
            Log.w("process_monitor_widget", "Saving logs to " + fname);
            BufferedWriter log = new BufferedWriter(new FileWriter(fname, false), 8192);
            // The finally closes the writer even when a write throws; that exception then reaches
            // the outer catch.
            try
            {
            log.write("System Tuner (terminal)\r\n");
            log.write("=======================\r\n");
            int ii = terminal.outputLayout.getChildCount();
            for (int i = 0; i < ii; i++)
            {
                View view1 = terminal.outputLayout.getChildAt(i);
                // Exact class match, so TextView subclasses such as EditText or Button are written
                // as separators.
                if (view1.getClass() == android.widget.TextView.class)
                    log.write((String)((TextView)view1).getText());
                else
                    log.write("=======================\r\n");
                log.write("\r\n");
            }

            }
            finally
            {
                log.close();
            }
        Toast.makeText(terminal, terminal.getResources().getString(ResourceIds.text_log_saved) + " " + fname, Toast.LENGTH_SHORT).show();
        }
        catch (Exception exception)
        {
            Log.e("process_monitor_widget", "Failed to store log to " + fname + " message:" + exception);
            Toast.makeText(terminal, terminal.getResources().getString(ResourceIds.text_log_save_failed) + " " + fname, Toast.LENGTH_SHORT).show();
    }
    }
}
