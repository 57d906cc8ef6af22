package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Installs all pending backups with a progress dialog
 */
final class BatchActionListener implements View.OnClickListener {
	final pmw_easy_apps activity;

	BatchActionListener(pmw_easy_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// These flags are set before installing, so the other lists reload when they are next
		// shown.
		pmw_applist.reloadUser = true;
		pmw_applist.reloadSystem = true;
		pmw_backuplist.reloadPending = true;

		pmw_easy_apps.progressDialog = new ProgressDialog(activity);
		pmw_easy_apps.progressDialog.setOwnerActivity(activity);
		pmw_easy_apps.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pmw_easy_apps.progressDialog.setTitle(ResourceIds.installTitle);
		pmw_easy_apps.progressDialog.setCancelable(false);
		pmw_easy_apps.progressDialog.setIcon(DrawableIds.installIcon);
		pmw_easy_apps.progressDialog.setMessage(activity.getString(ResourceIds.progressStartText));
		pmw_easy_apps.progressDialog.setProgress(0);
		pmw_easy_apps.progressDialog.show();

		final int appcount = activity.userApps.size();
		final int systemcount = activity.customItems.size();

		// InstallProgressHandler closes the dialog only when the progress equals this total.
		pmw_easy_apps.progressDialog.setMax(appcount + systemcount);

		// handle multiline progress dialog
		TextView message = (TextView) pmw_easy_apps.progressDialog.findViewById(android.R.id.message);
		if (message != null) {
			message.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			message.setLines(2);
		}

		// InstallProgressHandler appends failed package names here. An empty string at the end means
		// every install succeeded.
		pmw_easy_apps.statusText = "";

		// The counts are taken now, and the thread reads the lists by index up to them.
		Thread thread = new BatchWorkerThread(this, appcount, systemcount);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}
