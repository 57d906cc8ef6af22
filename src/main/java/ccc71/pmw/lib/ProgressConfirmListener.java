/*
 * Handles the "yes" answer of the confirm dialog by starting the matching worker thread. A single
 * selection goes to ApplyChangesThread, which acts on activity.selectedApp. Any other count
 * collects the selected rows' apps, shows a progress dialog that cannot be cancelled, and starts
 * ProcessAppsThread. Both threads run at minimum priority and do the work off the UI thread.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

final class ProgressConfirmListener implements DialogInterface.OnClickListener {
            final UninstallSelectedClickListener parent;
            private final int count;

            ProgressConfirmListener(UninstallSelectedClickListener parent, int selectedCount) {
                this.parent = parent;
                count = selectedCount;
            }

             public final void onClick(DialogInterface dialog, int which) {
                 // With exactly one selected row, the app comes from activity.selectedApp and not
                 // from selectedRows.
                 if (count != 1) {
                    final ArrayList<ApplicationInfo> apps = new ArrayList();
                    // Row ids are positions in activity.appList; ids outside that list are skipped.
                    for(int index = 0; index < count; index++) {
                       // Only the first count entries of selectedRows are read, where count is the
                       // selection size taken when the confirm dialog was built. For example,
                       // selected row ids 5 and 9 with 30 apps in appList give a list of two apps.
                       int id = parent.activity.selectedRows.get(index).getId();
                       if(id >= 0 && id < parent.activity.appList.size()) {
                          apps.add(parent.activity.appList.get(id));
                       }
                    }

                    final int size = apps.size();
                    // The dialog is stored in a static field so RemoveRowsRunnable can update its
                    // message later.
                    pmw_applist.progressDialog1 = new ProgressDialog(parent.activity);
                    pmw_applist.progressDialog1.setOwnerActivity(parent.activity);
                    // The horizontal bar uses max and progress.
                    pmw_applist.progressDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pmw_applist.progressDialog1.setTitle(ResourceIds.text_progress_title);
                    pmw_applist.progressDialog1.setMessage(parent.activity.getString(ResourceIds.text_progress_message));
                    pmw_applist.progressDialog1.setCancelable(false);
                    pmw_applist.progressDialog1.setIcon(DrawableIds.ic_progress);
                    // The maximum is the number of selected rows, and the progress starts at zero.
                    pmw_applist.progressDialog1.setMax(count);
                    pmw_applist.progressDialog1.setProgress(0);
                    pmw_applist.progressDialog1.show();

                    // Long package names are shortened in the middle and may use two lines in the
                    // dialog's message view, when that view is found.
                    final TextView tv = (TextView) pmw_applist.progressDialog1.findViewById(android.R.id.message);
                    if (tv != null) {
                       tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                       tv.setLines(2);
                    }

                    // The thread gets the filtered app list and its size, and also count, which
                    // RemoveRowsRunnable uses as the number of table rows to check.
                    final Thread thread = new ProcessAppsThread(this, size, apps, count);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                 } else {
                    final Thread thread = new ApplyChangesThread(this);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                 }

                 return;
             }

       
            
        } ;
