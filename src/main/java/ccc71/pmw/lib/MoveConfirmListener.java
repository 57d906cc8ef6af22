/*
 * Handles the confirm button of the move dialog. A single selection starts MoveAppThread on
 * selectedApp. A larger selection first shows a non-cancelable horizontal progress dialog in the
 * shared static field, then starts MoveAllThread over apps. Both threads run at the lowest
 * priority.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import ccc71.pmw.backup.AppLocation;

import java.util.ArrayList;

final class MoveConfirmListener implements DialogInterface.OnClickListener {
	public final void onClick(final DialogInterface dialog, final int which) {
		if(this.selectedCount == 1) {
			Thread thread = new MoveAppThread(this, this.location);
			// The lowest priority keeps the move behind UI work.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		else {
			// Stored statically because MoveAllThread, MoveProgressUpdater and MoveResultHandler
			// all reach the dialog through pmw_applist.
			pmw_applist.progressDialog1=new ProgressDialog(activity);
			pmw_applist.progressDialog1.setOwnerActivity(activity);
			pmw_applist.progressDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pmw_applist.progressDialog1.setTitle(ResourceIds.move_title);
			pmw_applist.progressDialog1.setMessage((CharSequence)activity.getString(ResourceIds.move_message));
			// Not cancelable, so the dialog stays until MoveResultHandler or
			// DismissProgressRunnable closes it.
			pmw_applist.progressDialog1.setCancelable(false);
			pmw_applist.progressDialog1.setIcon(DrawableIds.move_progress_icon);
			Log.d("process_monitor_widget", "User= " + this.activity.userMode + " location= " + this.location);
			// One step per app for SD or User moves in user mode, three otherwise: 4 apps moved to
			// System gives 12. MoveProgressUpdater later resets this to the apps actually queued.
			pmw_applist.progressDialog1.setMax(this.activity.userMode && (this.location == AppLocation.SD || this.location == AppLocation.User) ? this.selectedCount : this.selectedCount * 3);
			pmw_applist.progressDialog1.setProgress(0);
			pmw_applist.progressDialog1.show();
			// Long package names are cut in the middle across two lines.
			TextView v=(TextView)pmw_applist.progressDialog1.findViewById(android.R.id.message);
			if(v!=null) {
				v.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				v.setLines(2);
			}
			// appCount, not selectedCount, sets how many entries of apps the thread reads.
			Thread thread2 = new MoveAllThread(this, this.appCount, this.apps, this.location);
			thread2.setPriority(Thread.MIN_PRIORITY);
			thread2.start();
		}
	}

	MoveConfirmListener(final pmw_applist activity2, int selectedCount, AppLocation location, int appCount, ArrayList apps) {
		super();
		this.activity = activity2;
		this.selectedCount=selectedCount;
		this.location=location;
		this.appCount=appCount;
		this.apps=apps;
	}

	final pmw_applist activity;
	private final int selectedCount;
	private final AppLocation location;
	private final int appCount;
	private final ArrayList apps;
}
