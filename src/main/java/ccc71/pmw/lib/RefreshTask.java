/*
 * Resets every sysctl entry to its originalValue off the UI thread behind a spinner, then clears
 * the recorded changes. onPreExecute shows the dialog, doInBackground writes each differing entry
 * through createReader, and onPostExecute reloads the values and dismisses the dialog while the
 * activity is alive.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;

import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;

// Writes each entry's configured value back where it differs
final class RefreshTask extends BackgroundTask {
    final SysctlRefreshClickListener listener;
    ProgressDialog progress;

    RefreshTask(SysctlRefreshClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        ArrayList arraylist = listener.sysctl.entries;
        int ii = arraylist.size();
        for (int i = 0; i < ii; i++)
        {
            // Checked before each entry so a closing activity ends the pass early; clearChanges is
            // then skipped.
            if (listener.sysctl.isFinishing())
                return null;
            SysctlEntry entry = (SysctlEntry)arraylist.get(i);
            // A null value counts as differing and is written.
            if (entry.value == null || !entry.value.equals(entry.originalValue))
            {
                entry.value = entry.originalValue;
                pmw_sysctl.createReader(listener.sysctl, entry.name, entry.value);
            }
        }

        // Reached only after the whole loop, so recorded changes remain if the pass stopped early.
        pmw_sysctl.clearChanges(listener.sysctl);
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute(obj);

        // Nothing is reloaded or dismissed when the activity is finishing or the task was
        // cancelled.
        if (!listener.sysctl.isFinishing() && !isCancelled())
        {
            listener.sysctl.focusedView = null;
            listener.sysctl.loadValues(false);
            try {
                progress.dismiss();
            } catch (Exception exception) { }
        }
    }

    // display progress dialog
    @Override
    protected final void onPreExecute() {
        progress = new ProgressDialog(listener.sysctl);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(listener.sysctl.getString(ResourceIds.text_progress));
        progress.setCancelable(false);
        progress.show();
        super.onPreExecute();
    }
}
