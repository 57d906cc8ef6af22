/*
 * Clears the data of each app in a prepared list on a background thread, then hands the row
 * clean-up to the UI thread. Each run replaces the static cachedItems, cachedRows and cachedIds
 * lists in pmw_applist, and only cachedItems is filled here. RemoveRowsRunnable reads cachedItems
 * later to set the progress message.
 */
package ccc71.pmw.lib;

import java.util.ArrayList;

import ccc71.pmw.backup.PackageOps;

final class ProcessAppsThread extends Thread {
            final ProgressConfirmListener parent;
            private final int count;
            private final ArrayList apps;
            private final int position;

            ProcessAppsThread(ProgressConfirmListener confirmListener, int size, ArrayList arraylist, int selectedCount) {
                parent = confirmListener;
                count = size;
                apps = arraylist;
                position = selectedCount;
            }

            public final void run() {
                super.run();
                pmw_applist.cachedItems = new ArrayList();
                pmw_applist.cachedRows = new ArrayList();
                pmw_applist.cachedIds = new ArrayList();

                for (int index = 0; index < count; index++) {
                   // selectedApp is overwritten with each app in turn, so after the loop it holds
                   // the last app processed.
                   parent.parent.activity.selectedApp  = ((android.content.pm.ApplicationInfo) (apps.get(index)));
                   pmw_applist.cachedItems.add(parent.parent.activity.selectedApp );
                   // Passing processMonitorHandler lets each clear operation report through that
                   // handler while this loop continues.
                   PackageOps.clearAppDataWithHandler(parent.parent.activity, parent.parent.activity.selectedApp , parent.parent.activity.processMonitorHandler);
                }

                // The table and the selection are changed only on the UI thread, so the row
                // clean-up is posted to uiHandler. position is the number of selected rows, not
                // the number of apps processed.
                parent.parent.activity.uiHandler.post(new RemoveRowsRunnable(this, position));
            }
        }
