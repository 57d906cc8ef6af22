/*
 * Builds an init.d script that replays stored sysctl settings: each row of the sysctl_values table
 * becomes a sysctl -w command using the binary from ShellCommand.prepareFile, and getLabel names
 * the script path for BackupJob.
 */
package ccc71.pmw.backup;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import ccc71.pmw.process.ShellCommand;
import ccc71.pmw.cache.DatabaseManager;

public final class SysctlScriptGenerator extends BackupJob {
   public SysctlScriptGenerator(Context context) {
      super(context);
   }

   @Override
   protected final String buildScript() {
      try {
         StringBuilder script = new StringBuilder();
         script.append(SCRIPT_HEADER);
         // The DatabaseManager is constructed before the static getDatabase() call; the instance
         // itself is not kept.
         new DatabaseManager(this.context);
         Cursor cursor = DatabaseManager.getDatabase().query("sysctl_values", new String[]{"name", "value"}, null, null, null, null, null);
         String sysctl = ShellCommand.prepareFile(this.context, "sysctl");

         if(cursor != null) {
            try {
               while(cursor.moveToNext()) {
                  String value = cursor.getString(cursor.getColumnIndex("value"));
                  // A row with name vm.swappiness and value 60 yields sysctl -w
                  // 'vm.swappiness=60'; a null value throws, so the method logs it and returns
                  // null.
                  String setting = cursor.getString(cursor.getColumnIndex("name")) + "=" + value.toString();

                  script.append(sysctl + " -w " + quote(setting) + "\n");
               }
            } finally {
               // Closed even when a row throws, before the outer catch runs.
               cursor.close();
            }
         }

         return script.toString();
      } catch (Exception e) {
         Log.e("process_monitor_widget", "Failed to read source script: " + e);
         return null;
      }
   }

   private static String quote(String text) {
      return "'" + text.replace("'", "'\\''") + "'";
   }

   @Override
   protected final String getLabel() {
      return "/system/etc/init.d/99pmwsysctl";
   }
}
