/*
 * Writes one sysctl entry in the background and checks the line read back. doInBackground runs
 * createReader with item.value and inspects the first output line; any mismatch publishes
 * progress, so onProgressUpdate on the UI thread shows a failure toast and restores the row to
 * newValue. When the read-back matches, nothing more happens.
 */
package ccc71.pmw.lib;

import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;

// Writes the entry's value and, if the result read back differs, resets the row to the given value
final class SysctlWriteTask extends BackgroundTask {
    final pmw_sysctl sysctl;
    private final SysctlEntry item;
    /**
     * The value the entry and row fall back to when the write can't be confirmed.
     */
    private final String newValue;
    private final TableRow row;
    private final TextView valueView;
    private final ImageView iconView;

    SysctlWriteTask(pmw_sysctl pmw_sysctl1, SysctlEntry item1, String newValue, TableRow row, TextView valueView, ImageView iconView) {
        sysctl = pmw_sysctl1;
        item = item1;
        this.newValue = newValue;
        this.row = row;
        this.valueView = valueView;
        this.iconView = iconView;

    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        ArrayList arraylist = pmw_sysctl.createReader(sysctl, item.name, item.value).getOutput();
        // Empty output counts as a failure.
        if (arraylist.size() <= 0) {
            publishProgress(new Void[0]);
        } else
        {
            // output is expected as "key = value"
            String splitS[] = ((String) arraylist.get(0)).split("=");
            // E.g. "vm.swappiness = 60" splits into two parts giving "60"; a line with no "=" or
            // one like "a = b=c" gives another count and counts as a failure.
            if (splitS.length != 2) {
                publishProgress(new Void[0]);
            } else
            {
                String trimS = splitS[1].trim();
                if (!item.value.equals(trimS))
                {
                    Log.d("process_monitor_widget", "different values: " + item.value + " != " + trimS);
                    publishProgress(new Void[0]);
                }
            }
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Object values[]) {
        Void args[] = (Void[])values;
        super.onProgressUpdate(args);
        Toast.makeText(sysctl, ResourceIds.text_sysctl_failed, Toast.LENGTH_SHORT).show();
        item.value = newValue;
        pmw_sysctl.reloadValue(sysctl, item.name);
        pmw_sysctl.updateRow(sysctl, row, item);
        // Back at originalValue the row shows light grey with no icon; otherwise the change is
        // recorded and marked with modifiedColor and the changed icon.
        if (item.value.equals(item.originalValue))
        {
            valueView.setTextColor(Color.LTGRAY);
            iconView.setImageResource(0);
        } else
        {
            sysctl.recordChange(item.name, item.originalValue, item.value);
            valueView.setTextColor(pmw_sysctl.modifiedColor);
            iconView.setImageResource(DrawableIds.ic_changed);
        }
    }
}
