/*
 * Runnable posted for each file scanned; like the per-directory task it updates the dialog message
 * and percentage, but only while the dialog is showing, and a progress of -1 leaves both the value
 * and the bar style untouched.
 */
package ccc71.pmw.process;

final class ShowingProgressMessageTask implements Runnable {
    final StorageAnalyzer owner;
    private final String message;
    private final int progress;

    ShowingProgressMessageTask(StorageAnalyzer storageAnalyzer, String msg, int prog) {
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
            if (StorageAnalyzer.progressDialog != null && StorageAnalyzer.progressDialog.isShowing()) {
                StorageAnalyzer.progressDialog.setMessage(message);
                if (progress != -1) {
                    StorageAnalyzer.progressDialog.setProgress(progress);
                }
            }
        }
    }
}
