/*
 * Resets the selection on the UI thread after a batch. It shows the first name of the list in the
 * shared progress dialog and returns every selected row of the app table to a transparent
 * background.
 */
package ccc71.pmw.lib;

import android.graphics.Color;
import android.view.View;
import android.widget.TableLayout;

import java.util.ArrayList;

final class ClearSelectionRunnable implements Runnable {
  final BatchActionThread owner;
  private final ArrayList messages;

  ClearSelectionRunnable(BatchActionThread owner, ArrayList messages){
    this.owner = owner;
    this.messages = messages;
  }

  @Override
  public final void run() {
    if(messages.size() > 0) {
      pmw_backuplist.progressDialog.setMessage((CharSequence)messages.get(0));
    }
    final TableLayout tl = (TableLayout)owner.activity.findViewById(ViewIds.app_table);
    final int max = tl.getChildCount();
    for(int j = 0; j < max; j++) {
      final View child2 = tl.getChildAt(j);
      // Each selected row still in the table is removed from the set and its colour is reset. The
      // final clear then drops any selected views that are no longer in the table.
      if(owner.activity.selectedViews.contains(child2)) {
        owner.activity.selectedViews.remove(child2);
        child2.setBackgroundColor(Color.TRANSPARENT);
      }
    }
    owner.activity.selectedViews.clear();
  }
}
