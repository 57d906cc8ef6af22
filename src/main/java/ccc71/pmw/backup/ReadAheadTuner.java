/*
 * Reads and sets the block-device read-ahead size in kilobytes through the sysfs read_ahead_kb
 * files in readAheadPaths. Support means at least one of those files exists; getReadAheadKb
 * reports the smallest value among them, and buildScript produces the init.d script, located by
 * getScriptSource, that writes one value to every existing file.
 */
package ccc71.pmw.backup;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class ReadAheadTuner extends ScriptRunner {
   private static String scriptPath = "/system/etc/init.d/99pmwsdcache";
   private static String[] readAheadPaths = new String[] { "/sys/block/mmcblk0/queue/read_ahead_kb", "/sys/block/mmcblk1/queue/read_ahead_kb", "/sys/devices/virtual/bdi/179:0/read_ahead_kb", "/sys/devices/virtual/bdi/179:9/read_ahead_kb", "/sys/devices/virtual/bdi/8:1/read_ahead_kb" };
   /**
    * Only ever set to true by detectSupport, never back to false.
    */
   public boolean supported = false;

   public ReadAheadTuner() {
      if(!this.supported) {
         this.detectSupport();
      }

   }

   private void detectSupport() {
      String[] paths = readAheadPaths;
      int count = paths.length;

      for(int index = 0; index < count; ++index) {
         String path = paths[index];
         if((new File(path)).exists()) {
            this.supported = true;
            break;
         }
      }

      if(!this.supported) {
         Log.w("process_monitor_widget", "Cache file NOT supported");
      }

   }

   /**
    * Takes the minimum over all readable files, so values 128 and 2048 report 128; missing, empty
    * or non-numeric files are skipped, and 0 is returned when unsupported or nothing parsed.
    */
   public final int getReadAheadKb() {
      if(!this.supported) {
         return 0;
      } else {
         int minimum = Integer.MAX_VALUE;
         String[] paths = readAheadPaths;
         int count = paths.length;

         for(int index = 0; index < count; ++index) {
            String path = paths[index];

            int value;
            try {
               File file = new File(path);
               if(!file.exists()) {
                  continue;
               }

               BufferedReader reader = new BufferedReader(new FileReader(file), 10);
               String line = reader.readLine();
               reader.close();
               value = Integer.parseInt(line.trim());
               if(value >= minimum) {
                  continue;
               }
            } catch (Exception e) {
               Log.e("process_monitor_widget", "Can\'t read or parse cache file : " + path);
               continue;
            }

            minimum = value;
         }

         return minimum != Integer.MAX_VALUE?minimum:0;
      }
   }

   /**
    * Repeats detection on every call, so files that appear later are picked up.
    */
   public final boolean isSupported() {
      this.detectSupport();
      return this.supported;
   }

   /**
    * value must be an Integer; another type fails the cast, is logged and yields null.
    */
   @Override
   protected final String buildScript(Object value) {
      try {
         StringBuilder builder = new StringBuilder();
         builder.append(header);
         String[] paths = readAheadPaths;
         int count = paths.length;

         int index;
         for(index = 0; index < count; ++index) {
            if((new File(paths[index])).exists()) {
               builder.append("chmod 644 " + paths[index] + "\n");
               builder.append("echo \"" + (Integer)value + "\" > " + paths[index] + "\n");
            }
         }

         // Same writes as the first pass, except that if the first path exists at build time the
         // script waits 60 seconds when it is missing at run time.
         for(index = 0; index < count; ++index) {
            if((new File(paths[index])).exists()) {
               if(index == 0) {
                  builder.append("if [ ! -e " + paths[index] + " ]\n");
                  builder.append("then\n");
                  builder.append("sleep 60\n");
                  builder.append("fi\n");
               }

               builder.append("chmod 644 " + paths[index] + "\n");
               builder.append("echo \"" + (Integer)value + "\" > " + paths[index] + "\n");
            }
         }

         value = builder.toString();
         return (String)value;
      } catch (Exception e) {
         Log.e("process_monitor_widget", "Failed to read source script: " + e);
         return null;
      }
   }

   @Override
   protected final String getScriptSource() {
      return scriptPath;
   }
}
