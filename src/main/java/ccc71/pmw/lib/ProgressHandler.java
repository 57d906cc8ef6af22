/*
 * Counts finished packages on the shared progress dialog, one message per package. A failed result
 * adds its name to statusText; a successful one ORs its writable flag into pending. When progress
 * reaches the maximum, the handler closes the dialog, shows a summary dialog and reloads the app
 * list through the dialog's owner activity.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ccc71.pmw.backup.ScriptParams;

final class ProgressHandler extends Handler {
  final pmw_backuplist activity;
  
  ProgressHandler(pmw_backuplist activity) {
    this.activity = activity;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    final ScriptParams result = (ScriptParams)msg.obj;
    // A false enabled marks a failure here; the names are collected one per line.
    if(!result.enabled) {
      pmw_backuplist.statusText += result.packageName + "\r\n";
    } else {
      pmw_backuplist.pending = pmw_backuplist.pending | result.writable;
    }
    synchronized(pmw_backuplist.progressDialog) {
      pmw_backuplist.progressDialog.incrementProgressBy(1);
      final String progress = result.packageName;
      pmw_backuplist.progressDialog.setMessage(progress);
      // The last increment closes the dialog. The isShowing test keeps a later message from
      // closing it again.
      if(pmw_backuplist.progressDialog.getMax() == pmw_backuplist.progressDialog.getProgress() && pmw_backuplist.progressDialog.isShowing()) {
        try {
          pmw_backuplist.progressDialog.dismiss();
          try {
            // Empty status text means no package failed. The message then depends only on pending:
            // the local-error message if it is set, success otherwise.
            if(pmw_backuplist.statusText.length() == 0)
              new AlertDialog.Builder(pmw_backuplist.progressDialog.getContext()).setMessage((pmw_backuplist.pending? R.string.status_error_local: R.string.status_success)).setIcon(R.drawable.ic_titlebar_logo).setNeutralButton(android.R.string.ok, null).show();
            else
              new AlertDialog.Builder(pmw_backuplist.progressDialog.getContext()).setTitle(R.string.title_status).setMessage(pmw_backuplist.statusText).setIcon(R.drawable.ic_titlebar_logo).setNeutralButton(android.R.string.ok, null).show();
          } catch(Exception e) {
          }
          // The activity comes from the dialog's owner, which SelectionConfirmListener sets when
          // it creates the dialog.
          final pmw_backuplist activity = (pmw_backuplist)pmw_backuplist.progressDialog.getOwnerActivity();
          activity.loadApps();
        } catch(Exception e) {
          Log.e("process_monitor_widget", "Failed to close progress dialog");
        }
      }
    }
  }
}
