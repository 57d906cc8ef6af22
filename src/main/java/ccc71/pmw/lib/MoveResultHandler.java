/*
 * Runs on the UI thread once for each finished move, appending the app and its success flag to the
 * shared lists. It advances the progress dialog. When every queued app has reported, it dismisses
 * the dialog and shows either a done message or the package names that failed.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;

import ccc71.pmw.backup.ScriptParams;

import java.util.ArrayList;

/**
 * Collects one result per moved app in the shared static lists. cachedIds and cachedRows stay
 * parallel.
 */
final class MoveResultHandler extends Handler {
	public final void handleMessage(final Message msg) {
		ArrayList apps= null;
		int cp = 0;
		ScriptParams sp = (ScriptParams)msg.obj;
		// sp.enabled is the success flag for this move.
		if(sp.enabled) {
			pmw_applist.cachedIds.add(Boolean.TRUE);
		}
		else {
			pmw_applist.cachedIds.add(Boolean.FALSE);
		}
		pmw_applist.cachedRows.add(sp.appInfo);
		pmw_applist.progressDialog1.setMessage((CharSequence)sp.packageName);
		// Progress counts the results so far, e.g. 2 after the second message.
		pmw_applist.progressDialog1.setProgress(pmw_applist.cachedRows.size());
		// Finished when results equal queued items: with 3 queued, the third message takes this
		// branch.
		if(pmw_applist.cachedItems.size()==pmw_applist.cachedRows.size()) {
			apps = pmw_applist.cachedRows;
			StringBuilder errors=new StringBuilder();
			cp= apps.size();
			int i=0;
			while(i<cp){
				boolean result= pmw_applist.cachedIds.get(i);
				if(!result) {
					// Each failed package name is joined with a CRLF.
					errors.append(pmw_applist.cachedRows.get(i).packageName+"\r\n");
				}
				++i;
			}
			// Dismissed before the result dialog is built; the dialog still serves as its context.
			pmw_applist.progressDialog1.dismiss();

			try {
				if(errors.length()==0) {
					new AlertDialog.Builder(pmw_applist.progressDialog1.getContext()).setMessage(ResourceIds.move_done).setIcon(DrawableIds.move_result_icon).setNeutralButton(android.R.string.ok, null).show();
				} else
					new AlertDialog.Builder(pmw_applist.progressDialog1.getContext()).setTitle(ResourceIds.move_errors_title).setMessage(errors).setIcon(DrawableIds.move_result_icon).setNeutralButton(android.R.string.ok, null).show();
			}
			catch (Exception ex) {};
		}else{
			// cachedRows.size() indexes the next queued app: after 1 result, item 1 is named.
			pmw_applist.progressDialog1.setMessage(pmw_applist.cachedItems.get(pmw_applist.cachedRows.size()).packageName);
		}
	}

	MoveResultHandler(pmw_applist activity) {
		super();
		this.activity = activity;
	}

	final pmw_applist activity;
}
