/*
 * Reads and sets the kernel low-memory-killer thresholds under
 * /sys/module/lowmemorykiller/parameters. Support is decided by whether the minfree file exists;
 * the adj list is parsed once, cached in a static array and used to map an oom adjustment value to
 * one of six named levels. buildScript writes the requested minfree string into an init.d script
 * located by getScriptSource.
 */
package ccc71.pmw.backup;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import ccc71.pmw.lib.ResourceIds;

public final class LowMemoryKillerTuner extends ScriptRunner {
   private static String scriptPath = "/system/etc/init.d/99pmwautokill";
   private static String minfreePath = "/sys/module/lowmemorykiller/parameters/minfree";
   private static String adjPath = "/sys/module/lowmemorykiller/parameters/adj";
   /**
    * Cached parse of the adj file; it stays null until a read succeeds, so a failed read is
    * retried on the next lookup.
    */
   private static int[] adjLevels = null;
   public static boolean initialized;
   public static boolean supported;

   /**
    * Checks the minfree file unless initialized is true; supported is static and never reset, so
    * once true it stays true.
    */
   public static boolean isSupported() {
      if(!initialized) {
         if((new File(minfreePath)).exists()) {
            supported = true;
         } else {
            Log.w("process_monitor_widget", "Auto kill NOT supported");
         }
      }

      return supported;
   }

   public LowMemoryKillerTuner() {
      isSupported();
   }

   private static int[] readAdjLevels() {
      if(adjLevels == null) {
         if(supported) {
            try {
               BufferedReader reader = new BufferedReader(new FileReader(adjPath), 50);
               String line = reader.readLine();
               reader.close();
               // The adj file holds a comma-separated list, so "0,1,2,4,7,15" becomes
               // {0,1,2,4,7,15}; a single non-numeric entry fails the whole parse and the cache
               // stays null.
               String[] values = line.split(",");
               int[] levels = new int[values.length];

               for(int index = 0; index < levels.length; ++index) {
                  String value = values[index];
                  levels[index] = Integer.parseInt(value);
               }
               adjLevels = levels;
            } catch (Exception e) {
               Log.e("process_monitor_widget", "Can\'t read or parse adj file : " + adjPath);
            }
         }

         return adjLevels;
      } else {
         return adjLevels;
      }
   }

   /**
    * Returns the first index whose threshold is at least adj: with {0,1,2,4,7,15}, adj 3 gives
    * index 3 and adj 16 gives -1, as does a failed read of the levels.
    */
   public static int findLevelIndex(int adj) {
      if(adjLevels == null) {
         readAdjLevels();
      }

      if(adjLevels != null) {
         for(int index = 0; index < adjLevels.length; ++index) {
            if(adjLevels[index] >= adj) {
               return index;
            }
         }
      }

      return -1;
   }

   public static String getLevelName(Context context, int adj) {
      int nameId = -1;
      // Indexes 0 to 5 map to the six level names in order; -1 or any index above 5 leaves nameId
      // at -1 and the method returns null.
      switch(findLevelIndex(adj)) {
      case 0:
         nameId = ResourceIds.text_oom_foreground;
         break;
      case 1:
         nameId = ResourceIds.text_oom_visible;
         break;
      case 2:
         nameId = ResourceIds.text_oom_secondary;
         break;
      case 3:
         nameId = ResourceIds.text_oom_hidden;
         break;
      case 4:
         nameId = ResourceIds.text_oom_content_provider;
         break;
      case 5:
         nameId = ResourceIds.text_oom_empty;
      }

      return nameId != -1?context.getString(nameId):null;
   }

   /**
    * Returns the first line of minfree unparsed, or null when unsupported or unreadable.
    */
   public static String readMinfree() {
      if(supported) {
         try {
            BufferedReader reader = new BufferedReader(new FileReader(minfreePath), 50);
            String line = reader.readLine();
            reader.close();
            return line;
         } catch (Exception e) {
            Log.e("process_monitor_widget", "Can\'t read or parse minfree file : " + minfreePath);
         }
      }

      return null;
   }

   @Override
   protected final String buildScript(Object value) {
      try {
         String scriptHeader = header;
         String chmodAdj = "chmod 644 " + adjPath + "\n";
         String chmodMinfree = "chmod 644 " + minfreePath + "\n";
         // The adj line starts with #, so the script carries it only as a shell comment and only
         // minfree is actually written.
         String echoAdj = "#echo \"0,1,2,4,7,15\" > " + adjPath + "\n";
         // value must be a String; single-quoting makes the shell pass it as one argument.
         String echoMinfree = "echo " + quote((String)value) + " > " + minfreePath + "\n";
         value = scriptHeader + chmodAdj + chmodMinfree + echoAdj + echoMinfree;
         return (String)value;
      } catch (Exception e) {
         Log.e("process_monitor_widget", "Failed to read source script: " + e);
         return null;
      }
   }

   private static String quote(String text) {
      return "'" + text.replace("'", "'\\''") + "'";
   }

   @Override
   protected final String getScriptSource() {
      return scriptPath;
   }
}
