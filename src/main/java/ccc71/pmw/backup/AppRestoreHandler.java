/*
 * Starts a minimum-priority AppRestoreThread for each ScriptParams message, first filling the
 * shared PackageOps.packageManager from the current activity because the thread queries it with no
 * null check of its own.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;

final class AppRestoreHandler extends Handler {
   @Override
   public final void handleMessage(Message message) {
      ScriptParams operation = (ScriptParams)message.obj;
      if(PackageOps.packageManager == null) {
         PackageOps.packageManager = PackageOps.currentActivity.getPackageManager();
      }

      Thread restoreThread = new AppRestoreThread(this, operation);
      restoreThread.setPriority(Thread.MIN_PRIORITY);
      restoreThread.start();
   }
}
