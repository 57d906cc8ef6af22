/*
 * Runnable posted to the UI handler once a scan finishes; it dismisses the shared progress dialog
 * while holding the analyzer lock and ignores any exception from the dismissal.
 */
package ccc71.pmw.process;

final class DismissProgressTask implements Runnable {
    final StorageAnalyzer owner;

    DismissProgressTask(StorageAnalyzer storageAnalyzer) {
        super();
        this.owner = storageAnalyzer;
    }

    @Override
    public final void run() {
        synchronized (owner.lock) {
            try {
                if (StorageAnalyzer.progressDialog != null) {
                    StorageAnalyzer.progressDialog.dismiss();
                }
            } catch (Exception unused) {
            }
        }
    }
}
