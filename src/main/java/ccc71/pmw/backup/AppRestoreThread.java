/*
 * After a restore, waits for the package to appear in the package manager, records the outcome in
 * the shared ScriptParams (enabled, writable, extra) and builds shell commands that fix ownership
 * and copy native libraries into the app's data directory. The result goes back through
 * operation.handler when one is set; otherwise it is logged and shown as a toast posted through
 * the owning AppRestoreHandler. The command string is run last, after the result has been
 * reported.
 */
package ccc71.pmw.backup;

import android.content.pm.ApplicationInfo;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import ccc71.pmw.lib.ResourceIds;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.Formatter;

final class AppRestoreThread extends Thread {
   final AppRestoreHandler owner;
   private final ScriptParams operation;

   AppRestoreThread(AppRestoreHandler owner, ScriptParams operation) {
      this.owner = owner;
      this.operation = operation;
   }

   /**
    * Wraps text in single quotes for the shell and turns each embedded quote into '\'' so it
    * closes, escapes and reopens the quote; it's becomes 'it'\''s'.
    */
   private static String quote(String text) {
      return "'" + text.replace("'", "'\\''") + "'";
   }

   @Override
   public final void run() {
      super.run();
      String backupPath = PackageOps.backupBaseDir + "/" + this.operation.packageName;
      boolean hasLibs;
      File libDir;
      // hasLibs is true only when the backup holds a non-empty lib directory; it later chooses
      // between the reboot messages when the app is not yet installed.
      if((libDir = new File(backupPath + "/" + this.operation.packageName + "/lib")).exists() && libDir.list() != null && libDir.list().length != 0) {
         hasLibs = true;
      } else {
         hasLibs = false;
      }

      Log.d("process_monitor_widget", "Waiting for app " + this.operation.packageName + " to be installed");
      // Each failed lookup sleeps 100 ms; the counter is tested before it is decremented, so up to
      // 21 lookups, about 2.1 seconds, are made before giving up with info still null.
      int retries = 20;
      ApplicationInfo info = null;

      while(true) {
         try {
            info = PackageOps.packageManager.getApplicationInfo(this.operation.packageName, 0);
            Log.d("process_monitor_widget", "App installed, restoring settings...");
         } catch (Exception e) {
            SystemClock.sleep(100L);
         }

         if(info != null) {
            break;
         }

         int remaining = retries - 1;
         if(retries <= 0) {
            break;
         }

         retries = remaining;
      }

      StringBuilder commands = new StringBuilder();
      if(info != null) {
         this.operation.enabled = true;
         if(this.operation.callback == AppOperation.OP_RESTORE) {
            this.operation.extra = this.operation.packageName + " restored successfully";
         } else {
            this.operation.extra = this.operation.packageName + " settings restored successfully";
         }

         // Ownership comes from the installed app's uid, so uid 10045 gives chown -R 10045.10045
         // on /data/data/<package>; the lib subfolder is then handed back to system. Both steps
         // are skipped for uid 0.
         if(info.uid != 0) {
            String chown = ShellCommand.prepareFile(PackageOps.currentActivity, "chown");
            commands.append(chown + " -R " + String.valueOf(info.uid) + "." + String.valueOf(info.uid) + " " + quote("/data/data/" + this.operation.packageName) + "\n");
            commands.append(chown + " -R system.system " + quote("/data/data/" + this.operation.packageName + "/lib") + "\n");
         }

         File libTarget;
         // Libraries are copied only when Formatter.canonicalOrNull returns a file; its absolute
         // path is the target for mkdir, the copy, chown and chmod 755.
         if((libTarget = Formatter.canonicalOrNull(new File("/data/data/" + this.operation.packageName + "/lib"))) != null) {
            String cp = ShellCommand.prepareFile(PackageOps.currentActivity, "cp");
            String chown = ShellCommand.prepareFile(PackageOps.currentActivity, "chown");
            commands.append("mkdir " + quote(libTarget.getAbsolutePath()) + "\n");
            commands.append(cp + " -r " + quote(PackageOps.backupDir + "/" + this.operation.packageName) + " " + quote(libTarget.getAbsolutePath()) + "\n");
            commands.append(chown + " -R system.system " + quote(libTarget.getAbsolutePath()) + "\n");
            commands.append("chmod -R 755 " + quote(libTarget.getAbsolutePath()) + "\n");
         }
      } else if(this.operation.label != null) {
         if((new File(this.operation.label)).exists()) {
            this.operation.enabled = true;
            this.operation.writable = true;
            if(this.operation.callback == AppOperation.OP_RESTORE) {
               if(hasLibs) {
                  this.operation.extra = this.operation.packageName + " restored, reboot and restore settings";
               } else {
                  this.operation.extra = this.operation.packageName + " restored, might require a reboot";
               }
            } else if(hasLibs) {
               this.operation.enabled = false;
               this.operation.extra = this.operation.packageName + " settings failed to restore, reboot and try again";
            } else {
               this.operation.extra = this.operation.packageName + " restored, might require a reboot";
            }
         } else {
            this.operation.enabled = false;
            if(this.operation.callback == AppOperation.OP_RESTORE) {
               this.operation.extra = PackageOps.currentActivity.getString(ResourceIds.text_restore_failed);
            } else {
               this.operation.extra = PackageOps.currentActivity.getString(ResourceIds.text_settings_restore_failed);
            }
         }
      } else {
         // Without a label there is nothing to check, so the restore is reported as failed or, for
         // settings, unavailable.
         this.operation.enabled = false;
         if(this.operation.callback == AppOperation.OP_RESTORE) {
            this.operation.extra = PackageOps.currentActivity.getString(ResourceIds.text_restore_failed);
         } else {
            this.operation.extra = PackageOps.currentActivity.getString(ResourceIds.text_settings_restore_unavailable);
         }
      }

      // The handler receives the same ScriptParams instance, now carrying enabled and extra, as
      // message.obj.
      if(this.operation.handler != null) {
         Message message = new Message();
         message.obj = this.operation;
         this.operation.handler.sendMessage(message);
      } else {
         if(this.operation.enabled) {
            Log.w("process_monitor_widget", "Restored app app to " + this.operation.label);
         } else {
            Log.e("process_monitor_widget", "Failed to restore of app to " + this.operation.label);
         }

         // A short toast, shown on the handler's thread.
         final String text = this.operation.extra;
         this.owner.post(new Runnable() {
            public void run() {
               Toast.makeText(PackageOps.currentActivity, text, Toast.LENGTH_SHORT).show();
            }
         });
      }

      // The commands run after reporting, also when none were appended, in which case the string
      // passed is empty.
      new ShellCommand(commands.toString(), null, true, null, false, true);
   }
}
