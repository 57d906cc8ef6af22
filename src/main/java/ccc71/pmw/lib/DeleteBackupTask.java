/*
 * Deletes the selected backups off the UI thread. For each of the first count names it removes the
 * folder under backupDir and the AppInfoCache entry, then publishes the index. onProgressUpdate
 * uses that index to remove the matching table row and advance the shared progress dialog.
 * onPostExecute clears the selection and disables the selection and action views.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import ccc71.pmw.process.AppInfoCache;
import ccc71.utils.android.BackgroundTask;

import java.io.File;
import java.util.ArrayList;

final class DeleteBackupTask extends BackgroundTask {
	final SelectionConfirmListener outer;
	/**
	 * names and views are parallel lists. Index i in each must refer to the same backup, and both
	 * need at least count entries.
	 */
	private final int count;
	private final ArrayList names;
	private final ArrayList views;

	DeleteBackupTask(SelectionConfirmListener selectionconfirmlistener,
			int i, ArrayList arraylist, ArrayList arraylist1) {
		outer = selectionconfirmlistener;
		count = i;
		names = arraylist;
		views = arraylist1;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		for (int i = 0; i < count; i++) {
			String s = (String) names.get(i);
			pmw_backuplist.deleteRecursive(new File((new StringBuilder(String
					.valueOf(outer.owner.activity.backupDir))).append("/").append(s)
					.toString()));
			AppInfoCache.deleteBackup(s);
			publishProgress(new Integer[] { Integer.valueOf(i) });
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		super.onPostExecute(obj);
		outer.owner.activity.selectedViews.clear();
		// Any exception here is swallowed, for example if the dialog or the views are already
		// gone.
		try {
			pmw_backuplist.progressDialog.dismiss();
			outer.owner.activity.selectionView.setEnabled(false);
			outer.owner.activity.actionView.setEnabled(false);
			return;
		} catch (Exception exception) {
			return;
		}
	}

	@Override
	protected final void onProgressUpdate(Object aobj[]) {
		Integer ainteger[] = (Integer[]) aobj;
		super.onProgressUpdate(ainteger);
		// Once the activity is finishing, the rows and the dialog are left untouched.
		if (!outer.owner.activity.isFinishing()) {
			int i = ainteger[0].intValue();
			View view = (View) views.get(i);
			String s = (String) names.get(i);
			TableLayout tablelayout = (TableLayout) view.getParent();
			int j = tablelayout.indexOfChild(view);
			// A view no longer in the table gives -1 from indexOfChild and is skipped.
			if (j >= 0 && j < tablelayout.getChildCount())
				try {
					tablelayout.removeView(view);
					// the row's trailing text line moves up into the freed index
					if (tablelayout.getChildAt(j) instanceof TextView)
						tablelayout.removeViewAt(j);
				} catch (Exception exception) {
				}
			pmw_backuplist.progressDialog.setMessage(s);
			// Progress is the 0-based index, so with 3 backups it ends at 2.
			pmw_backuplist.progressDialog.setProgress(i);
		}
	}
}
