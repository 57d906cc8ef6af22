/*
 * Asks the user to confirm with a yes/no dialog. Only yes acts, through a
 * SelectionConfirmListener; no simply closes the dialog.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
  final pmw_backuplist activity;
  
  ConfirmClickListener(pmw_backuplist activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    new AlertDialog.Builder(activity).setMessage(R.string.confirm).setPositiveButton(android.R.string.yes, new SelectionConfirmListener(this)).setNegativeButton(android.R.string.no, null).show();
  }
}
