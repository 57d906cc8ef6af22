/*
 * Installs a list of packages one after another on a background thread and sends each result to
 * the activity's result handler. When the loop ends, it posts a ClearSelectionRunnable to the UI
 * handler so the selection is reset.
 */
package ccc71.pmw.lib;

import java.util.ArrayList;

import ccc71.pmw.backup.AppLocation;
import ccc71.pmw.backup.PackageOps;

final class BatchActionThread extends Thread {
  final pmw_backuplist activity;
  private final int count;
  private final ArrayList names;
  private final ArrayList labels;
  private final AppLocation mode;
  private final boolean flag;
  
  BatchActionThread(pmw_backuplist activity, int count, ArrayList names, ArrayList labels, AppLocation mode, boolean flag) {
    this.activity = activity;
    this.count = count;
    this.names = names;
    this.labels = labels;
    this.mode = mode;
    this.flag = flag;
  }
  
  @Override
  public final void run() {
    super.run();
    // count must not exceed the size of names or labels, because the same index i reads both
    // lists.
    for(int i = 0; i < count; i++) {
      final String names0 = (String)names.get(i);
      final String labels0 = (String)labels.get(i);
      // For the None mode, a label under the system app path marks the system list for reload, and
      // any other label marks the user list.
      if(mode == AppLocation.None) {
        if(labels0 != null && labels0.startsWith(PackageOps.systemAppPath))
          pmw_applist.reloadSystem = true;
        else
          pmw_applist.reloadUser = true;
      }
      PackageOps.installPackage(activity, names0, (mode == AppLocation.None ? null : labels0), mode, flag, activity.resultHandler);
    }
    // This is posted rather than run here because it changes views, and views may only be changed
    // on the UI thread.
    activity.uiHandler.post(new ClearSelectionRunnable(this, names));
  }
}
