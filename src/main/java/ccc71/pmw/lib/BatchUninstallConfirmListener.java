/*
 * Starts a batch uninstall once the user confirms the dialog built by AppUninstallClickListener.
 * It marks three other screens for reload and sets up the shared static progress dialog, which
 * ProcessMonitorHandler later advances and closes. It then hands the collected apps to a
 * BatchUninstallThread running at minimum priority, so the click returns at once.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

final class BatchUninstallConfirmListener implements DialogInterface.OnClickListener {
	
	/**
	 * checkedSize is the number of checked rows and sets the progress maximum. checkedSize2 is the
	 * number of apps actually collected, which is smaller when rows were skipped, and it bounds
	 * the worker's loop.
	 */
	BatchUninstallConfirmListener(AppUninstallClickListener listener, int checkedSize, int checkedSize2, ArrayList<Integer> retainIds, ArrayList<ApplicationInfo> appInfos) {
		this.listener = listener;
		this.checkedSize = checkedSize;
		this.checkedSize2 = checkedSize2;
		this.retainIds = retainIds;
		this.appInfos = appInfos;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//perform uninstall
		pmw_easy_apps.needsReload = true;
		pmw_event_apps.needsLoad = true;
		pmw_backuplist.reloadPending = true;
		pmw_applist.progressDialog1 = new ProgressDialog(listener.applist);
		pmw_applist.progressDialog1.setOwnerActivity(listener.applist);
		pmw_applist.progressDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pmw_applist.progressDialog1.setTitle(StringIds.pmw_batch_ops);
		pmw_applist.progressDialog1.setMessage(listener.applist.getString(StringIds.pmw_batch_ops_start));
		pmw_applist.progressDialog1.setCancelable(false);
		pmw_applist.progressDialog1.setIcon(DrawableIds.pmw_batch_icon);
		// Each checked row counts for two progress steps, so 3 checked rows give a max of 6.
		// ProcessMonitorHandler finishes only when cachedRows reaches exactly this max.
		pmw_applist.progressDialog1.setMax(checkedSize * 2);
		pmw_applist.progressDialog1.setProgress(0);
		pmw_applist.progressDialog1.show();
		// The message view is looked up after show() so the dialog's layout exists. Ellipsizing in
		// the middle over two lines keeps long package names readable.
		TextView tv = (TextView)pmw_applist.progressDialog1.findViewById(android.R.id.message);
		if (tv != null) {
	    	tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
	    	tv.setLines(2);
		}
		Thread batchAppOpThread = new BatchUninstallThread(this, checkedSize2, retainIds, appInfos);
		batchAppOpThread.setPriority(Thread.MIN_PRIORITY);
		batchAppOpThread.start();
	}
	
	final AppUninstallClickListener listener;
	private final int checkedSize;
	private final int checkedSize2;
	private final ArrayList<Integer> retainIds;
	private final ArrayList<ApplicationInfo> appInfos;
}
