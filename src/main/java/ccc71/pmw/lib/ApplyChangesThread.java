/*
 * Clears the app data of the single selected app on its own thread, reaching the activity through
 * the ProgressConfirmListener and its parent listener.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.PackageOps;

final class ApplyChangesThread extends Thread {
   final ProgressConfirmListener parent;

   ApplyChangesThread(ProgressConfirmListener confirmListener) {
      super();
      parent = confirmListener;
   }

   public final void run() {
      super.run();
      // The target is whatever activity.selectedApp holds when the thread runs, not a value
      // captured when the thread was built.
      PackageOps.clearAppData(parent.parent.activity, parent.parent.activity.selectedApp );
   }
}
