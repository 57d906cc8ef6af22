/*
 * Asks for confirmation before the selected apps are processed. The number of selected rows is
 * taken when the button is clicked and passed to ProgressConfirmListener, which runs only on
 * "yes". A "no" answer has no listener, so the selection is left as it is.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;

final class UninstallSelectedClickListener implements View.OnClickListener {
   final pmw_applist activity;

   UninstallSelectedClickListener(pmw_applist pmw_applist1) {
      activity = pmw_applist1;
   }

   public final void onClick(View v) {
      final int count = activity.selectedRows.size();
      new AlertDialog.Builder(activity)
              .setMessage(ResourceIds.text_confirm)
              .setPositiveButton(android.R.string.yes, new ProgressConfirmListener(this, count))
              .setNegativeButton(android.R.string.no, null).show();
   }
}
