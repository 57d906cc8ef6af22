/*
 * Receives finished ScriptParams results: after a successful uninstall it calls
 * PackageOps.installPackage for the package's APK under systemAppPath as a system app, then
 * forwards the same operation to PackageOps.pendingHandler when one is registered.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;

final class OperationResultHandler extends Handler {
   @Override
   public final void handleMessage(Message message) {
      ScriptParams operation = (ScriptParams)message.obj;
      if(operation.enabled && operation.callback == AppOperation.OP_UNINSTALL) {
         PackageOps.installPackage(PackageOps.currentActivity, operation.packageName, PackageOps.systemAppPath + operation.packageName + ".apk", AppLocation.System, true, PackageOps.backupHandler);
      }

      if(PackageOps.pendingHandler != null) {
         Message forward = new Message();
         forward.obj = operation;
         PackageOps.pendingHandler.sendMessage(forward);
      }

   }
}
