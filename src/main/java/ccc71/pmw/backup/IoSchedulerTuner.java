/*
 * Reads and sets the block-device I/O scheduler through the sysfs scheduler files listed in
 * schedulerPaths. detectSupport marks the tuner supported when any of those files exists; the read
 * methods parse the first line of each file in turn, where the active scheduler is the token in
 * square brackets. buildScript produces the init.d script, located by getScriptSource, that writes
 * the chosen scheduler name to every existing file.
 */
package ccc71.pmw.backup;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public final class IoSchedulerTuner extends ScriptRunner {
   private static String scriptPath = "/system/etc/init.d/99pmwioscheduler";
   private static String[] schedulerPaths = new String[] { "/sys/block/mmcblk0/queue/scheduler", "/sys/block/mmcblk1/queue/scheduler", "/sys/block/mmcblk1/queue/scheduler" };
   /**
    * Only ever set to true; once any path is found, later calls cannot clear it.
    */
   public boolean supported = false;

   public IoSchedulerTuner() {
      if(!this.supported) {
         this.detectSupport();
      }

   }

   /**
    * Repeats detection on every call, so a file that appears after construction is picked up.
    */
   public final boolean isSupported() {
      this.detectSupport();
      return this.supported;
   }

   public final String getCurrentScheduler() {
      // Returns the bracketed name from the first file that has one, so "noop deadline [cfq]"
      // gives cfq; unsupported devices, unreadable files and lines without brackets all fall back
      // to "noop".
      if(this.supported) {
         String[] paths = schedulerPaths;
         int count = paths.length;

         for(int index = 0; index < count; ++index) {
            String path = paths[index];

            try {
               // A missing or empty file (readLine returning null) throws here, is logged, and the
               // loop moves on to the next path.
               BufferedReader reader = new BufferedReader(new FileReader(path), 10);
               String line = reader.readLine();
               reader.close();
               String[] tokens = line.split(" ");
               int tokenCount = tokens.length;

               for(int tokenIndex = 0; tokenIndex < tokenCount; ++tokenIndex) {
                  String token = tokens[tokenIndex];
                  if(token.startsWith("[") && token.endsWith("]")) {
                     return token.substring(1, token.length() - 1);
                  }
               }
            } catch (Exception e) {
               Log.e("process_monitor_widget", "Can\'t read or parse scheduler file : " + path);
            }
         }
      }

      return "noop";
   }

   /**
    * Lists every token of the first file that yields any, brackets removed, so "noop deadline
    * [cfq]" gives noop, deadline, cfq; the array is empty when unsupported or nothing could be
    * read.
    */
   public final String[] getAvailableSchedulers() {
      ArrayList schedulers = new ArrayList();
      if(this.supported) {
         String[] paths = schedulerPaths;
         int count = paths.length;

         for(int index = 0; index < count; ++index) {
            String path = paths[index];

            try {
               BufferedReader reader = new BufferedReader(new FileReader(path), 10);
               String line = reader.readLine();
               reader.close();
               String[] tokens = line.split(" ");
               int tokenCount = tokens.length;

               for(int tokenIndex = 0; tokenIndex < tokenCount; ++tokenIndex) {
                  String token = tokens[tokenIndex];
                  if(token.startsWith("[") && token.endsWith("]")) {
                     schedulers.add(token.substring(1, token.length() - 1));
                  } else {
                     schedulers.add(token);
                  }
               }

               if(schedulers.size() != 0) {
                  break;
               }
            } catch (Exception e) {
               Log.e("process_monitor_widget", "Can\'t read or parse scheduler file : " + path);
            }
         }
      }

      return (String[])schedulers.toArray(new String[0]);
   }

   private void detectSupport() {
      String[] paths = schedulerPaths;
      int count = paths.length;

      for(int index = 0; index < count; ++index) {
         String path = paths[index];
         if((new File(path)).exists()) {
            this.supported = true;
            break;
         }
      }

      if(!this.supported) {
         Log.w("process_monitor_widget", "IO Scheduler NOT supported");
      }

   }

   /**
    * value must be a String naming the scheduler; any other type fails the cast, is logged, and
    * the method returns null.
    */
   @Override
   protected final String buildScript(Object value) {
      try {
         StringBuilder builder = new StringBuilder();
         builder.append(header);
         String[] paths = schedulerPaths;
         int count = paths.length;

         int index;
         // The first pass writes each file that exists when the script is built.
         for(index = 0; index < count; ++index) {
            if((new File(paths[index])).exists()) {
               builder.append("chmod 644 " + paths[index] + "\n");
               builder.append("echo " + quote((String)value) + " > " + paths[index] + "\n");
            }
         }

         // The second pass repeats the writes, but when the first path exists at build time the
         // script checks it at run time and sleeps 60 seconds if it is still missing.
         for(index = 0; index < count; ++index) {
            if((new File(paths[index])).exists()) {
               if(index == 0) {
                  builder.append("if [ ! -e " + paths[index] + " ]\n");
                  builder.append("then\n");
                  builder.append("sleep 60\n");
                  builder.append("fi\n");
               }

               builder.append("chmod 644 " + paths[index] + "\n");
               builder.append("echo " + quote((String)value) + " > " + paths[index] + "\n");
            }
         }

         value = builder.toString();
         return (String)value;
      } catch (Exception e) {
         Log.e("process_monitor_widget", "Failed to read source script: " + e);
         return null;
      }
   }

   /**
    * Single-quotes the value for the shell and rewrites embedded quotes as '\'', so a'b becomes
    * 'a'\''b'.
    */
   private static String quote(String text) {
      return "'" + text.replace("'", "'\\''") + "'";
   }

   @Override
   protected final String getScriptSource() {
      return scriptPath;
   }
}
