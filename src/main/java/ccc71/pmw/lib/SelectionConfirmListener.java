/*
 * Deletes the selected backups after the user confirms. A single selection is removed at once: its
 * cache record is dropped, its folder is deleted on a low-priority thread, its table children are
 * removed, and the selection and action views are disabled. Several selections open the shared
 * progress dialog, sized to the count, and pass the file names and views to DeleteBackupTask.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

final class SelectionConfirmListener implements DialogInterface.OnClickListener {
  final ConfirmClickListener owner;
  
  SelectionConfirmListener(ConfirmClickListener owner){
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    final int count = owner.activity.selectedViews.size();
    pmw_easy_apps.needsReload = true;
    if(count == 1) {
      final View view = (View)owner.activity.selectedViews.get(0);
      // recycleViews returns the backup's folder name for the view; that name is used as the path
      // below backupDir.
      final String fileName = owner.activity.recycleViews(view);
      Log.w("process_monitor_widget", "Selected apk "+view.getId()+" = "+fileName);
      final File target = new File(owner.activity.backupDir+"/"+fileName);
      owner.activity.backupHelper.deleteBackup(fileName);
      final Thread thread = new FileDeleteThread(this, target);
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
      // After the view is removed, the child that moves into its index is removed too. For
      // example, with the view at 6 and its detail line at 7, removing 6 moves the detail line to
      // 6, and removeViewAt(6) drops it.
      final TableLayout tl = (TableLayout)view.getParent();
      if(tl != null) {
        final int indexToRemove = tl.indexOfChild(view);
        tl.removeView(view);
        tl.removeViewAt(indexToRemove);
      }
      owner.activity.selectedViews.clear();
      owner.activity.selectionView.setEnabled(false);
      owner.activity.actionView.setEnabled(false);
    } else {
      final ArrayList arraySrc = new ArrayList();
      final ArrayList arrayDesc = new ArrayList();
      for(int i = 0; i < count; i++) {
        final View view = (View)owner.activity.selectedViews.get(i);
        arraySrc.add(view);
        arrayDesc.add(owner.activity.recycleViews(view));
      }
      // The dialog goes into the static field the handlers use. Setting the owner activity lets
      // ProgressHandler reload the list when progress is done.
      pmw_backuplist.progressDialog = new ProgressDialog(owner.activity);
      pmw_backuplist.progressDialog.setOwnerActivity(owner.activity);
      pmw_backuplist.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      pmw_backuplist.progressDialog.setTitle(R.string.progress_title);
      pmw_backuplist.progressDialog.setCancelable(false);
      pmw_backuplist.progressDialog.setIcon(R.drawable.ic_titlebar_logo);
      pmw_backuplist.progressDialog.setMessage(owner.activity.getString(R.string.progress_delete));
      pmw_backuplist.progressDialog.setProgress(0);
      // The maximum equals the selection count, so the dialog reaches it after one increment per
      // item.
      pmw_backuplist.progressDialog.setMax(count);
      pmw_backuplist.progressDialog.show();
      final TextView text = (TextView)pmw_backuplist.progressDialog.findViewById(android.R.id.message);
      if(text != null) {
        // A middle ellipsis over two lines keeps both ends of a long name visible.
        text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        text.setLines(2);
      }
      new DeleteBackupTask(this, count, arrayDesc, arraySrc).execute(new Void[0]);
    }
  }
}
