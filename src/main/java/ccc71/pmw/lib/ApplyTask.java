/*
 * Runs the sysctl apply pass off the UI thread behind a spinner dialog. onPreExecute shows the
 * dialog, doInBackground walks pmw_sysctl.entries and writes each entry's savedValue through
 * createReader, and onPostExecute reloads the screen and dismisses the dialog. Entries whose
 * written value then differs from originalValue are reloaded and passed to recordChange.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.util.Log;

import ccc71.utils.android.BackgroundTask;

// Writes each entry's saved value and records those that differ from the configured value
final class ApplyTask extends BackgroundTask {
    final ApplyClickListener listener;
    ProgressDialog progress;

    ApplyTask(ApplyClickListener ApplyClickListener) {
        listener = ApplyClickListener;

    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return applyAll();

    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // The screen is reloaded and the dialog dismissed only while the activity isn't finishing
        // and the task wasn't cancelled.
        if (!listener.sysctl.isFinishing() && !isCancelled())
        {
            listener.sysctl.focusedView = null;
            listener.sysctl.loadValues(false);
            try {
                // Any exception from dismiss is ignored.
                progress.dismiss();
            } catch (Exception exception) { }
        }
    }

    /**
     * Always returns null; an exception on one entry is logged and the remaining entries are
     * still written.
     */
    private Void applyAll() {
            int ii = listener.sysctl.entries.size();
            for (int i = 0; i < ii; i++)
            {
                try
                {
                SysctlEntry item = (SysctlEntry)listener.sysctl.entries.get(i);
                if (item == null)
                    continue;
                // Entries already holding savedValue are skipped; a null value never matches, so
                // such an entry is always written.
                if (item.value != null && item.value.equals(item.savedValue))
                    continue;

                item.value = item.savedValue;
                pmw_sysctl.createReader(listener.sysctl, item.name, item.value);

                // A value that ends up equal to originalValue, or is null, needs no reload or
                // record.
                if (item.value == null || item.value.equals(item.originalValue))
                    continue;
                pmw_sysctl.reloadValue(listener.sysctl, item.name);
                listener.sysctl.recordChange(item.name, item.originalValue, item.value);
                }
                catch (Exception exception) { Log.e("ApplyTask", "Failed to apply entry " + i, exception); }
            }

        return null;
    }

    @Override
    protected final void onPreExecute() {
        progress = new ProgressDialog(listener.sysctl);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(listener.sysctl.getString(ResourceIds.text_progress));
        // Not cancelable, so the user can't close it with back while entries are being written.
        progress.setCancelable(false);
        progress.show();
        super.onPreExecute();
    }
}
