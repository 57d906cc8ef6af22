/*
 * Generates an init.d shell script that remounts /system, /data and /cache with noauto_da_alloc
 * and then zipaligns each APK in /data/app that fails the 4-byte alignment check. buildScript gets
 * the chown and zipalign paths from ShellCommand.prepareFile and embeds them in the script text,
 * and getLabel gives BackupJob the script's target path.
 */
package ccc71.pmw.backup;

import android.content.Context;
import android.util.Log;

import ccc71.pmw.process.ShellCommand;

public final class AppBoosterScriptGenerator extends BackupJob {
   private static String scriptPath = "/system/etc/init.d/99pmwappbooster";

   public AppBoosterScriptGenerator(Context context) {
      super(context);
   }

   @Override
   protected final String buildScript() {
      String chown = ShellCommand.prepareFile(this.context, "chown");
      String zipalign = ShellCommand.prepareFile(this.context, "zipalign");
      String script;

      try {
         // Each APK whose check exits with 1 is realigned into a /cache copy first and copied back
         // only if that copy exists, so a failed zipalign run leaves the original in place; cp -p
         // keeps the file's attributes, then mode 644 and system:system ownership are set and the
         // temporary copy is removed.
         script = SCRIPT_HEADER + "mount -o remount,noauto_da_alloc /system /system\n" + "mount -o remount,noauto_da_alloc /data /data\n" + "mount -o remount,noauto_da_alloc /cache /cache\n" + "\n" + "for apk in /data/app/*.apk ; do\n" + "  " + zipalign + " -c 4 $apk;\n" + "  ZIPCHECK=$?;\n" + "  if [ $ZIPCHECK -eq 1 ]; then\n" + "    " + zipalign + " -f 4 $apk /cache/$(basename $apk);\n" + "    if [ -e /cache/$(basename $apk) ]; then\n" + "      cp -f -p /cache/$(basename $apk) $apk;\n" + "      chmod 644 $apk;\n" + "      " + chown + " system:system $apk;\n" + "      rm /cache/$(basename $apk);\n" + "    fi;\n" + "  fi;\n" + "done;\n";
      } catch (Exception e) {
         Log.e("process_monitor_widget", "Failed to read source script: " + e);
         script = null;
      }

      return script;
   }

   @Override
   protected final String getLabel() {
      return scriptPath;
   }
}
