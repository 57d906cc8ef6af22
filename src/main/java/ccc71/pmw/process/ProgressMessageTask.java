/*
 * Runnable posted from the scanning thread for each directory reached; under the analyzer lock it
 * sets the shared progress dialog's message and percentage, and does nothing once the dialog is
 * gone or the scan is cancelled.
 */
package ccc71.pmw.process;

import android.app.ProgressDialog;

final class ProgressMessageTask implements Runnable {
    final StorageAnalyzer owner;
    private final String message;
    private final int progress;

    ProgressMessageTask(StorageAnalyzer storageAnalyzer, String msg, int prog) {
        super();
        this.owner = storageAnalyzer;
        this.message = msg;
        this.progress = prog;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            if (StorageAnalyzer.progressDialog == null || StorageAnalyzer.cancelled) {
                return;
            }
            if (StorageAnalyzer.progressDialog != null) {
                StorageAnalyzer.progressDialog.setMessage(message);
                // A value of -1 means the expected total was zero, so the bar becomes a spinner
                // instead.
                if (progress != -1) {
                    StorageAnalyzer.progressDialog.setProgress(progress);
                } else {
                    StorageAnalyzer.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
            }
        }
    }
}
