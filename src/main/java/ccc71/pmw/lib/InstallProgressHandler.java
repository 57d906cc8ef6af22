/*
 * Receives one message per finished install, with a ScriptParams object. It advances the shared
 * progress dialog, collects failed package names in statusText, and once progress reaches the
 * maximum it closes the dialog, shows the result, and reloads the activity.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import ccc71.pmw.backup.ScriptParams;

/**
 * Updates the install progress and shows the result when done
 */
final class InstallProgressHandler extends Handler {
	final pmw_easy_apps activity;

	InstallProgressHandler(pmw_easy_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages that arrive after the activity starts finishing are dropped.
		if (activity.isFinishing()) {
			return;
		}

		if (pmw_easy_apps.progressDialog != null
				&& pmw_easy_apps.progressDialog.isShowing()) {
			ScriptParams response = (ScriptParams) msg.obj;
			if (!response.enabled) {
				// Failed names build up one per line, so an empty statusText at the end means no
				// failures.
				pmw_easy_apps.statusText += response.packageName + "\r\n";
			}
			final ProgressDialog dialog = pmw_easy_apps.progressDialog;
			dialog.incrementProgressBy(1);
			dialog.setMessage(response.packageName);
			// Example: 2 user and 1 system install set a maximum of 3, so the dialog closes on the
			// third message.
			if (dialog.getMax() == dialog.getProgress()) {
				try {
					dialog.dismiss();
					if (pmw_easy_apps.statusText.length() == 0) {
						new AlertDialog.Builder(dialog.getContext()).setMessage(
								ResourceIds.allDoneText).setIcon(DrawableIds.resultIcon)
								.setNeutralButton(android.R.string.ok, null).show();
					} else {
						new AlertDialog.Builder(dialog.getContext()).setTitle(
								ResourceIds.errorsTitle).setMessage(
								pmw_easy_apps.statusText).setIcon(DrawableIds.resultIcon)
								.setNeutralButton(android.R.string.ok, null).show();
					}
					((pmw_easy_apps) dialog.getOwnerActivity())
					.setupButtons();
					((pmw_easy_apps) dialog.getOwnerActivity())
					.startLoadTask();
				} catch (Exception ex) {
				}
			}
		}
	}
}
