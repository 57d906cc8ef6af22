/*
 * Runnable posted to the UI handler that builds and shows the shared progress dialog under the
 * analyzer lock; analyzeDirectory polls that lock until the dialog reports it is showing before it
 * starts scanning. Any failure is logged rather than thrown.
 */
package ccc71.pmw.process;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import ccc71.pmw.lib.DrawableIds;
import ccc71.pmw.lib.R;

final class ShowProgressTask implements Runnable {
	private final Context context;
	final StorageAnalyzer owner;

	ShowProgressTask(StorageAnalyzer owner, Context ctx) {
		this.owner = owner;
		context = ctx;
	}

	@Override
	public final void run() {
		synchronized (owner.lock) {
			try {
				StorageAnalyzer.progressDialog = new ProgressDialog(context);
				StorageAnalyzer.progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				StorageAnalyzer.progressDialog.setTitle(context
						.getString(R.string.sd_analysis_title));
				StorageAnalyzer.progressDialog.setCancelable(true);
				StorageAnalyzer.progressDialog.setIcon(DrawableIds.sd_analysis_icon);
				StorageAnalyzer.progressDialog.setMessage(context
						.getText(R.string.sd_analysis_message));
				StorageAnalyzer.progressDialog.setProgress(0);
				// A max of 100 matches the percentages computed from scanned and expected
				// kilobytes.
				StorageAnalyzer.progressDialog.setMax(100);
				StorageAnalyzer.progressDialog.show();

				TextView progText = (TextView) StorageAnalyzer.progressDialog
						.findViewById(android.R.id.message);
				// The message view may not be found; when it is, two lines with the middle elided
				// keep long relative paths readable.
				if (progText != null) {
					progText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					progText.setLines(2);
				}
			} catch (Exception e) {
				Log.w("process_monitor_widget", "Failed to open SD analysis progress dialog",
						e);
			}
		}
	}
}
