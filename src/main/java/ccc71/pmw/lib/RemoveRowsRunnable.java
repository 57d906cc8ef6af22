/*
 * Runs on the UI thread after ProcessAppsThread has finished. It shows the first processed package
 * name in the progress dialog and drops the selection highlighting from the table. The activity is
 * reached through the ProcessAppsThread, ProgressConfirmListener and
 * UninstallSelectedClickListener chain.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TableLayout;

final class RemoveRowsRunnable implements Runnable {
                final ProcessAppsThread parent;
                private final int count;

                RemoveRowsRunnable(ProcessAppsThread processappsthread, int rowCount) {
                    parent = processappsthread;
                    count = rowCount;
                }

                public final void run() {
                    pmw_applist.progressDialog1.setMessage(pmw_applist.cachedItems.get(0).packageName);
                    final TableLayout apptableLayout = (TableLayout) parent.parent.parent.activity.findViewById(ViewIds.appTable);

                    // Only the first count table children are checked, and each selected one gets
                    // a transparent background.
                    for (int index = 0; index < count; index++) {
                       final View row = apptableLayout.getChildAt(index);
                       if (parent.parent.parent.activity.selectedRows.contains(row)) {
                          parent.parent.parent.activity.selectedRows.remove(row);
                          row.setBackgroundColor(0);
                       }
                    }

                    // Clearing the selection afterwards also drops any selected rows that lie past
                    // the first count children.
                    parent.parent.parent.activity.selectedRows.clear();
                }
            }
