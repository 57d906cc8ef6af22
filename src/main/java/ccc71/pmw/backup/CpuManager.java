/*
 * Reads CPU state from sysfs and procfs (load, current frequency, temperature, governors,
 * frequency steps, voltage tables) and changes it by building shell scripts that ShellCommand
 * runs. Almost all state is static and shared by every instance: probe indices start at UNSET, are
 * resolved on first use to a found index or FAILED, and are reused afterwards, while repeated
 * reads are throttled to one per refreshIntervalMs. Voltage files are parsed into voltageTable,
 * and buildVoltageScript turns a requested table back into echo commands whose first line records
 * the applied voltages so loadVoltageTable can read a saved script back. When a read fails for
 * lack of permission, a chmod script runs (on a background thread if the caller is the main
 * thread) and the data is loaded again. Boot scripts for init.d are assembled here and copied onto
 * /system between remounts.
 */
package ccc71.pmw.backup;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;
import ccc71.pmw.lib.pmw_settings;
import ccc71.pmw.process.BootTime;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.Formatter;
import ccc71.utils.android.PlatformCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public final class CpuManager {
    /**
     * Set only by the constructor when init is true: cpu0 plus every cpuN (up to maxCpus - 1) that
     * has a cpufreq directory.
     */
    public int onlineCpus;
    /**
     * Wall-clock time in ms of the last /proc/stat read; readCpuUsage returns the cached
     * cpuUsagePercent while less than refreshIntervalMs has passed since then.
     */
    private static long lastCpuStatTime = 0;
    private final int stepSize = 2;
    /**
     * Last computed load in percent, also what throttled calls return; set to 0 when reading or
     * parsing /proc/stat fails.
     */
    private static int cpuUsagePercent;
    /**
     * Jiffy totals from the previous /proc/stat sample; usage is the share of non-idle time in the
     * difference between two samples, so the first call (both 0) measures the whole time since
     * boot.
     */
    public static int prevCpuTotal;
    public static int prevCpuIdle;
    private final int maxTempSensors = 8;
    /**
     * Last temperature after normalising: values above 1000 are divided by 1000 and negative ones
     * have their sign dropped, so 45000 becomes 45 and -38 becomes 38. Returned unchanged by
     * throttled and failed reads.
     */
    private static int cpuTempValue;
    /**
     * Last frequency read for whichever core was asked last; all cores share this one field, so it
     * is what readCurFreq returns after a failed read of any core and what getFreqPercent uses.
     */
    private static int cpuFreqValue;
    /**
     * Last frequency read for cpu 0 only; readCurFreq returns it for cpu 0 inside the throttle
     * window so that reads of other cores in between do not leak into cpu 0's result.
     */
    private static int cpu0FreqValue;
    /**
     * cpuinfo_max_freq, read once by getFreqPercent; 0 means not read yet and triggers another
     * attempt on the next call.
     */
    public static int cpuMaxFreq;
    /**
     * cpuinfo_min_freq, read together with cpuMaxFreq; set to 0 when it equals the maximum so the
     * percentage is then taken from 0.
     */
    public static int cpuMinFreq;
    /**
     * Upper bound for probing cpuN directories: indices 1 to 31 are checked, cpu0 is assumed to
     * exist.
     */
    public static int maxCpus = 32;

    private static int refreshIntervalMs = 1000;

    /**
     * Sentinels for the probe indices; both are negative, so an index of 0 or more means a usable
     * path was found and UNSET means no probe has run yet.
     */
    private static int UNSET = -1, FAILED = -2;

    /**
     * Boot scripts in init.d: the first holds governor, frequency, tuning and voltage settings
     * (installInitScript), the second brings all cores online (installAltInitScript).
     */
    static String initScriptPath = "/system/etc/init.d/99pmwcpu", altInitScriptPath = "/system/etc/init.d/98pmwcpu";
    /**
     * File name, inside the app data directory, of the saved voltage script used by modes other
     * than STD_Reset to restore voltages.
     */
    private static String resetFileName = "resetVoltage";

    private static String shebang = "#!/system/bin/sh\n";

    /**
     * Paths under cpu0 are templates: per-core variants are made by replacing "cpu0" with "cpuN"
     * throughout this class.
     */
    private static String availableGovernorsPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors";
    private static String availableFreqsPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies";
    /**
     * Frequency list read as a fallback by loadCpuFiles when scaling_available_frequencies does
     * not exist; when present it replaces steps found from voltage or stats files.
     */
    private static String sdcardFreqsPath = "/sdcard/pmw/scaling_available_frequencies";
    private static String fakeShmooVoltagePath = "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_freq_voltage_table";
    private static String voltageTablePath = "/sys/devices/system/cpu/cpu0/cpufreq/frequency_voltage_table";
    private static String timeInStatePath = "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state";
    private static String cpuinfoMaxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static String cpuinfoMinFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
    /**
     * Probed in order by readCurFreq; curFreqIndex records the first one that exists and is then
     * used for every core.
     */
    private String[] curFreqPaths = {"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_cur_freq"};
    /**
     * Probed in order by readCpuTemp; only the first existing file is tried. Index 2
     * (thermal_zone1) may need its zone enabled first, and fixTempSensor can move to index 8
     * (thermal_zone0).
     */
    private final String[] tempSensorPaths = {"/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp", "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp", "/sys/class/thermal/thermal_zone1/temp", "/sys/class/i2c-adapter/i2c-4/4-004c/temperature", "/sys/devices/platform/omap/omap_temp_sensor.0/temperature", "/sys/devices/platform/tegra_tmon/temp1_input", "/sys/kernel/debug/tegra_thermal/temp_tj", "/sys/devices/platform/s5p-tmu/temperature", "/sys/class/thermal/thermal_zone0/temp"};
    /**
     * Index into tempSensorPaths, UNSET until the first readCpuTemp and FAILED when no file gave a
     * reading; static, so one probe serves all instances.
     */
    private static int tempSensorIndex = UNSET;
    /**
     * Index into curFreqPaths found by the first readCurFreq; FAILED makes isFreqControlSupported
     * false and gates all voltage support.
     */
    private static int curFreqIndex = UNSET;
    /**
     * Index shared by the parallel arrays voltageTablePaths, resetTablePaths and voltageModes; set
     * by loadVoltageTables to the first file that parsed, FAILED when none did.
     */
    private static int voltageTableIndex = UNSET;
    private static boolean padWithZeros = false;
    private static int leadingZeroCount = 0;
    /**
     * Set by parseVoltageFile: stays true when the voltage file lists frequencies from low to
     * high, false once a later line holds a lower frequency. Controls the order values are written
     * and read back in.
     */
    private static boolean ascendingOrder = true;
    /**
     * One row per frequency, sorted ascending: column 0 is the frequency, column 1 the last
     * voltage value on the file's line, column 2 the first one; in VDD_Multi_NoReset mode column
     * cpu+1 holds core cpu's voltage. Null until loadVoltageTables finds a file.
     */
    private static int[][] voltageTable = null;
    /**
     * Parallel to voltageTablePaths and resetTablePaths; the entry at voltageTableIndex picks the
     * line format that buildVoltageScript writes and loadVoltageTable reads back.
     */
    private static ResetMode[] voltageModes = {
            ResetMode.STD_Reset, //0  /sys/devices/system/cpu/cpufreq/frequency_voltage_table
            ResetMode.STD_Reset, //1  /sys/devices/system/cpu/cpu0/cpufreq/frequency_voltage_table
            ResetMode.STD_Reset, //2  /sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_freq_voltage_table
            ResetMode.HAVS_NoReset, //3  /sys/devices/system/cpu/cpu0/cpufreq/vdd_levels_havs
            ResetMode.STD_NoReset, //4  /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table
            ResetMode.VDD_NoReset, //5  /sys/devices/system/cpu/cpufreq/vdd_table/vdd_levels
            ResetMode.VDD_Multi_NoReset, //6  /sys/devices/system/cpu/cpu0/cpufreq/vdd_levels
            ResetMode.STD_NoReset, //7  /sys/class/misc/customvoltage/UV_mV_table
            ResetMode.VDD_NoReset, //8  /sys/class/misc/customvoltage/vdd_levels
    };
    /**
     * Read paths probed in this order; the first that exists and parses wins, so earlier entries
     * take precedence when a kernel offers several.
     */
    private static String[] voltageTablePaths = { "/sys/devices/system/cpu/cpufreq/frequency_voltage_table",
            "/sys/devices/system/cpu/cpu0/cpufreq/frequency_voltage_table",
            "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_freq_voltage_table",
            "/sys/devices/system/cpu/cpu0/cpufreq/vdd_levels_havs",
            "/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table",
            "/sys/devices/system/cpu/cpufreq/vdd_table/vdd_levels",
            "/sys/devices/system/cpu/cpu0/cpufreq/vdd_levels",
            "/sys/class/misc/customvoltage/UV_mV_table",
            "/sys/class/misc/customvoltage/vdd_levels",
    };

    /**
     * Write targets used by buildVoltageScript, entry for entry with voltageTablePaths; for the
     * first three modes the file written differs from the file read.
     */
    private static String[] resetTablePaths = { "/sys/devices/system/cpu/cpufreq/UV_mV_table",
            "/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table",
            "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_UV_mV_table",
            "/sys/devices/system/cpu/cpu0/cpufreq/vdd_levels_havs",
            "/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table",
            "/sys/devices/system/cpu/cpufreq/vdd_table/vdd_levels",
            "/sys/devices/system/cpu/cpu0/cpufreq/vdd_levels",
            "/sys/class/misc/customvoltage/UV_mV_table",
            "/sys/class/misc/customvoltage/vdd_levels",
    };

    private static String governorPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
    private static String scalingMaxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";
    private static String scalingMinFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq";
    /**
     * Tuning paths for cpu0; buildOndemandScript drops the "/cpu0" part when the per-core ondemand
     * directory does not exist, and buildConservativeScript repeats the writes for every other
     * core.
     */
    private static String ondemandSamplingPath = "/sys/devices/system/cpu/cpu0/cpufreq/ondemand/sampling_rate";
    private static String ondemandUpThresholdPath = "/sys/devices/system/cpu/cpu0/cpufreq/ondemand/up_threshold";
    private static String ondemandPowersaveBiasPath = "/sys/devices/system/cpu/cpu0/cpufreq/ondemand/powersave_bias";
    /**
     * Interactive tunables exist only at the global cpufreq level, so they are written once with
     * no per-core copies.
     */
    private static String interactiveMinSampleTimePath = "/sys/devices/system/cpu/cpufreq/interactive/min_sample_time";
    private static String interactiveGoMaxLoadPath = "/sys/devices/system/cpu/cpufreq/interactive/go_maxspeed_load";
    private static String conservativeSamplingPath = "/sys/devices/system/cpu/cpu0/cpufreq/conservative/sampling_rate";
    private static String conservativeUpThresholdPath = "/sys/devices/system/cpu/cpu0/cpufreq/conservative/up_threshold";
    private static String conservativeDownThresholdPath = "/sys/devices/system/cpu/cpu0/cpufreq/conservative/down_threshold";

    /**
     * Number of cores found by detectCpuCount; 0 until then, and code that loops over cores or
     * branches on cpuCount > 1 treats 0 like a single core.
     */
    public static int cpuCount = 0;
    /**
     * Throttle timestamps for readCpuTemp and readCurFreq(0), in wall-clock ms.
     */
    private static long lastTempReadTime = 0;
    private static long lastFreqReadTime = 0;

    /**
     * Caches filled by loadCpuFiles; the getters replace a null with an empty array, so once set
     * they are not reloaded until loadCpuFiles runs again.
     */
    private static String[] availableGovernors = null;
    private static int[] availableFreqs = null;
    /**
     * Working list of frequency steps, rebuilt by the parsers and copied into availableFreqs at
     * the end of loadCpuFiles.
     */
    private static int[] freqSteps = null;

    /**
     * Raw lines of /proc/cpuinfo and /proc/version, filled once by readCpuInfo; a list that stays
     * empty after a failure is tried again on the next call.
     */
    public ArrayList cpuInfoLines = new ArrayList();
    public ArrayList versionLines = new ArrayList();
    /**
     * When true, governor and frequency reads and writes go to the files under virtuousDirPath
     * instead of sysfs; set by the constructor.
     */
    public static boolean virtuousMode = false;
    public static boolean virtuousPresent = false;

   /**
    * Directory on /system whose files hold wake and sleep governor and frequency values; writing
    * them needs the /system remount seen in the apply methods.
    */
   private static String virtuousDirPath = "/system/etc/virtuous_oc";
   private static String wakeMaxFreqPath = virtuousDirPath+"/wake_max_freq";
   private static String wakeMinFreqPath = virtuousDirPath+"/wake_min_freq";
   private static String wakeGovernorPath = virtuousDirPath+"/wake_governor";
   private static String sleepMaxFreqPath = virtuousDirPath+"/sleep_max_freq";
   private static String sleepMinFreqPath = virtuousDirPath+"/sleep_min_freq";
   private static String sleepGovernorPath = virtuousDirPath+"/sleep_governor";

    /**
     * Set by the constructor and by the init script methods; used for settings, data directory
     * paths and toasts.
     */
    Context context;

    /**
     * The boot script from buildScript creates protectionFlagPath before applying anything; if
     * that file already exists when the script starts, it writes failedFlagPath and exits without
     * applying settings.
     */
    public static String failedFlagPath = "/data/local/cpu_failed";
    public static String protectionFlagPath = "/data/local/cpu_protection";

    /**
     * Guards runVoltageScript against running again while its own loadVoltageTables(true) is still
     * in progress.
     */
    boolean voltageLoading = false;

    /**
     * Turns a requested table (column 0 frequency, column 1 voltage, column 2 for HAVS, column
     * cpu+1 for other cores) into shell commands for the current mode. A row whose frequency or
     * voltage is 0 takes the voltage from voltageTable instead. Rows are matched to voltageTable
     * by index, so the request must not have more rows than voltageTable. The returned script
     * starts with a "#!" line listing the voltages applied, which loadVoltageTable parses back;
     * any exception stops the commands but the header is still returned.
     */
    private String buildVoltageScript(int[][] voltages) {
        // voltageTableIndex and voltageTable are needed below; this loads them only the first time
        // and does not force a reload.
        if (voltageTable == null)
            loadVoltageTables(false);
        // The first line lists the applied voltages, loadVoltageTable reads it back
        StringBuilder header = new StringBuilder("#!");
        StringBuilder script = new StringBuilder();
        try {
            int nFreqVolts = voltages.length;
            // With voltageTableIndex FAILED the array access throws, the catch swallows it and the
            // result is only the header line "#!\n".
            String path = resetTablePaths[voltageTableIndex];
            switch (voltageModes[voltageTableIndex]) {
                // STD_Reset files take offsets rather than voltages: each value is column 2 minus
                // the requested voltage, all on one echo line. Example: column 2 holds 1250 and
                // 1200 is requested, so "50 " is written and the header gets " 1200".
                case STD_Reset:
                    script.append("echo \"");
                    for (int i = 0; i < leadingZeroCount; i++) {
                        script.append("0 ");
                    }
                    if (ascendingOrder) {
                        for (int i = 0; i < nFreqVolts; i++) {
                            if (voltages[i][0] != 0 && voltages[i][1] != 0) {
                                header.append(" " + voltages[i][1]);
                                script.append((voltageTable[i][2] - voltages[i][1]) + " ");
                            } else {
                                header.append(" " + voltageTable[i][1]);
                                script.append((voltageTable[i][2] - voltageTable[i][1]) + " ");
                            }
                        }
                    } else {
                        // For a file listed high to low the values go out in reverse row order,
                        // because voltageTable rows are always sorted low to high.
                        for (int i = nFreqVolts - 1; i >= 0; i--) {
                            if (voltages[i][0] != 0 && voltages[i][1] != 0) {
                                header.append(" " + voltages[i][1]);
                                script.append((voltageTable[i][2] - voltages[i][1]) + " ");
                            } else {
                                header.append(" " + voltageTable[i][1]);
                                script.append((voltageTable[i][2] - voltageTable[i][1]) + " ");
                            }
                        }
                    }
                    if (leadingZeroCount == 0 && padWithZeros)
                        script.append("0 0 0 0 0 0");
                    script.append("\" > ");
                    script.append(path + "\n");
                    break;
                // STD_NoReset writes the absolute voltages themselves on one line, in the file's
                // own order.
                case STD_NoReset:
                    script.append("echo \"");
                    if (ascendingOrder) {
                        for (int i = 0; i < nFreqVolts; i++) {
                            if (voltages[i][0] != 0 && voltages[i][1] != 0) {
                                header.append(" " + voltages[i][1]);
                                script.append(voltages[i][1] + " ");
                            } else {
                                header.append(" " + voltageTable[i][1]);
                                script.append(voltageTable[i][1] + " ");
                            }
                        }
                    } else {
                        for (int i = nFreqVolts - 1; i >= 0; i--) {
                            if (voltages[i][0] != 0 && voltages[i][1] != 0) {
                                header.append(" " + voltages[i][1]);
                                script.append(voltages[i][1] + " ");
                            } else {
                                header.append(" " + voltageTable[i][1]);
                                script.append(voltageTable[i][1] + " ");
                            }
                        }
                    }
                    script.append("\" > ");
                    script.append(path + "\n");
                    break;
                // VDD files take one "frequency voltage" pair per echo, so each row becomes its
                // own command to the same path.
                case VDD_NoReset:
                    for (int i = 0; i < nFreqVolts; i++) {
                        if (voltages[i][0] != 0 && voltages[i][1] != 0) {
                            header.append(" " + voltages[i][1]);
                            script.append("echo \"" + voltages[i][0] + " " + voltages[i][1] + "\" > " + path + "\n");
                        } else {
                            header.append(" " + voltageTable[i][1]);
                            script.append("echo \"" + voltages[i][0] + " " + voltageTable[i][1] + "\" > " + path + "\n");
                        }
                    }
                    break;
                // Core 0 is written to the cpu0 path first, then each other core to its own path
                // with column cpu+1. Each core adds a "/" and its values to the header, e.g. two
                // cores give "#! 1200 1100/ 1200 1100", which loadVoltageTable splits on '/'.
                case VDD_Multi_NoReset:
                    for (int i = 0; i < nFreqVolts; i++) {
                        if (voltages[i][0] != 0 && voltages[i][1] != 0) {
                            header.append(" " + voltages[i][1]);
                            script.append("echo \"" + voltages[i][0] + " " + voltages[i][1] + "\" > " + path + "\n");
                        } else {
                            header.append(" " + voltageTable[i][1]);
                            script.append("echo \"" + voltages[i][0] + " " + voltageTable[i][1] + "\" > " + path + "\n");
                        }
                    }
                    // Runs only for cores 1 to cpuCount - 1; with cpuCount 0 or 1 only core 0 is
                    // written.
                    for (int cpu = 1; cpu < cpuCount; cpu++) {
                        String cpuPath = path.replace("cpu0", "cpu" + cpu);
                        header.append("/");
                        for (int i = 0; i < nFreqVolts; i++) {
                            if (voltages[i][0] != 0 && voltages[i][cpu + 1] != 0) {
                                header.append(" " + voltages[i][cpu + 1]);
                                script.append("echo \"" + voltages[i][0] + " " + voltages[i][cpu + 1] + "\" > " + cpuPath + "\n");
                            } else {
                                header.append(" " + voltageTable[i][cpu + 1]);
                                script.append("echo \"" + voltages[i][0] + " " + voltageTable[i][cpu + 1] + "\" > " + cpuPath + "\n");
                            }
                        }
                    }
                    break;
                // HAVS rows carry a min and max voltage; a row is skipped when its frequency is 0
                // or both voltages are 0, and either missing half falls back to voltageTable.
                // Example: request {1000000, 1150, 0} with stored max 1200 writes "echo "1000000
                // 1150 1200"" and header " 1150/1200".
                case HAVS_NoReset:
                    for (int i = 0; i < nFreqVolts; i++) {
                        if (voltages[i][0] != 0 && (voltages[i][1] != 0 || voltages[i][2] != 0)) {
                            script.append("echo \"" + voltages[i][0] + " ");
                            if (voltages[i][1] != 0) {
                                header.append(" " + voltages[i][1]);
                                script.append(voltages[i][1]);
                            } else {
                                header.append(" " + voltageTable[i][1]);
                                script.append(voltageTable[i][1]);
                            }
                            script.append(" ");
                            if (voltages[i][2] != 0) {
                                header.append("/" + voltages[i][2]);
                                script.append(voltages[i][2]);
                            } else {
                                header.append("/" + voltageTable[i][2]);
                                script.append(voltageTable[i][2]);
                            }
                            script.append("\" > " + path + "\n");
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) { }
        // The header goes first; when the script is run with "sh", as readResetVoltages does, that
        // line is just a comment.
        script.insert(0, header.append("\n").toString());
        return script.toString();
    }

    public CpuManager() {
    }

    /**
     * With a null context the virtuous flags keep their previous static values. virtuousMode is
     * turned on only when virtuousDirPath exists and the monitor setting is off. With init true
     * the core counts are computed at once.
     */
    public CpuManager(Context ctx, boolean init) {
        if (ctx != null) {
            context = ctx;
            if (new File(virtuousDirPath).exists()) {
                virtuousPresent = true;
                virtuousMode = true;

                if (pmw_settings.isMonitorEnabled(context))
                    virtuousMode = false;
            } else {
                virtuousPresent = false;
                virtuousMode = false;
            }
        }
        if (init) {
            onlineCpus = countOnlineCpus();
            detectCpuCount();
        }
    }

    /**
     * Unlike detectCpuCount this does not stop at a gap: every cpuN from 1 to maxCpus - 1 with a
     * cpufreq directory counts, plus cpu0. Example: only cpu1 and cpu3 have cpufreq, so the result
     * is 3.
     */
    public static int countOnlineCpus() {
        int count = 1;
        for (int i = 1; i < maxCpus; i++) {
            if (new File("/sys/devices/system/cpu/cpu"+i+"/cpufreq").exists()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same probe as countOnlineCpus but returns the core numbers as Integers, always starting with
     * 0.
     */
    public static ArrayList listOnlineCpus() {
        ArrayList list = new ArrayList();
        list.add(0);
        for (int i = 1; i < maxCpus; i++) {
            if (new File("/sys/devices/system/cpu/cpu"+i+"/cpufreq").exists()) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Count is the index of the first missing cpuN directory: cpu1 to cpu3 present and cpu4
     * missing gives 4. The value is cached once nonzero, so cores appearing later are not picked
     * up. If every directory up to cpu31 exists, the loop finds no gap and the count is set to 1.
     */
    public static int detectCpuCount() {
        if (cpuCount == 0) {
            for (int i = 1; i < maxCpus; i++) {
                File cpu = new File("/sys/devices/system/cpu/cpu"+i);
                if (!cpu.exists()) {
                    cpuCount = i;
                    return i;
                }
            }
            cpuCount = 1;
        }
        return cpuCount;
    }

    /**
     * Each file is read only while its list is empty; a failure logs and leaves the lines read so
     * far in the list.
     */
    public final void readCpuInfo() {
        if (cpuInfoLines.size() == 0) {
            try {
                BufferedReader brCpu = new BufferedReader(new FileReader("/proc/cpuinfo"), 100);
                do {
                    String line = brCpu.readLine();
                    if (line == null)
                        break;

                    cpuInfoLines.add(line);
                } while (true);
                brCpu.close();
            } catch (Exception e) {
                Log.e("process_monitor_widget", "Failed to get cpu information:" + e.getMessage());
            }
        }

        if (versionLines.size() == 0) {
            try {
                BufferedReader brCpu = new BufferedReader(new FileReader("/proc/version"), 100);
                do {
                    String line = brCpu.readLine();
                    if (line == null)
                        break;

                    versionLines.add(line);
                } while (true);
                brCpu.close();
            } catch (Exception e) {
                Log.e("process_monitor_widget", "Failed to get version information:" + e.getMessage());
            }
        }
    }

    /**
     * Takes the first /proc/stat line ("cpu" then the jiffy counters), sums all counters as the
     * total and adds fields 4 and 5 (idle and iowait) as idle time. Usage is the non-idle share of
     * the difference to the previous sample: previous 1000/800, now 1200/950 gives (200 - 150) *
     * 100 / 200 = 25. When the total did not change, the float division gives NaN and the int cast
     * turns it into 0.
     */
    public static int readCpuUsage() {
        long curTime = (new Date()).getTime();
        if (curTime - lastCpuStatTime < refreshIntervalMs)
            return cpuUsagePercent;

        lastCpuStatTime = curTime;
        try {
            BufferedReader brCpuStat = new BufferedReader(new FileReader("/proc/stat"), 20);
            String load = brCpuStat.readLine();
            brCpuStat.close();
            // The "+" collapses the double space after "cpu", so leftover[0] is the label and the
            // counters start at index 1.
            String[] leftover = load.split(" +");
            int total = 0, i = 0;
            for (i = 1; i < leftover.length; i++) {
                total += Integer.parseInt(leftover[i]);
            }
            int idle = 0;
            idle += Integer.parseInt(leftover[4]);
            idle += Integer.parseInt(leftover[5]);

            // setup data for next call
            cpuUsagePercent = (int) ((((total - prevCpuTotal) - (idle - prevCpuIdle)) * 100.0f) / (total - prevCpuTotal));
            prevCpuTotal = total;
            prevCpuIdle = idle;
        } catch (Exception e) {
            Log.e("process_monitor_widget", "Failed to get cpu information:" + e.getMessage());
            cpuUsagePercent = 0;
        } catch (Error e) {
            Log.e("process_monitor_widget", "Error getting cpu information:" + e.getMessage());
            cpuUsagePercent = 0;
        }
        return cpuUsagePercent;
    }

    /**
     * Never returns null: after a failed load the cache is set to an empty array, so callers can
     * use the length directly.
     */
    public final String[] getAvailableGovernors() {
        if (availableGovernors == null)
            loadCpuData();

        if (availableGovernors == null)
            availableGovernors = new String[0];
        return availableGovernors;
    }

    public final int[] getAvailableFreqs() {
        if (availableFreqs == null)
            loadCpuData();
        if (availableFreqs == null)
            availableFreqs = new int[0];
        return availableFreqs;
    }

    /**
     * In virtuousMode the wake governor file is read instead of sysfs. Any read failure asks
     * fixPermissions(0) for chmods and returns "", which matches none of the governor names
     * checked in installInitScript.
     */
    public final String readGovernor() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(virtuousMode ? wakeGovernorPath : governorPath), 20);
            String result = br.readLine();
            br.close();
            return result;
        } catch (FileNotFoundException e) {
            try {
                fixPermissions(0);
                Log.e("process_monitor_widget", "Cannot find governor file");
            } finally {
                if (br != null)
                    try {
                        br.close();
                    } catch (Exception e2) { }

            }
        } catch (IOException e) {
            try {
                fixPermissions(0);
                Log.e("process_monitor_widget", "Cannot load governor file");
            } finally {
                if (br != null)
                    try {
                        br.close();
                    } catch (Exception e2) { }
            }
        }
        return "";
    }

    /**
     * Same governor commands as the boot script, run now; in virtuousMode only the wake governor
     * file is changed.
     */
    public static void applyGovernor(String value) {
        String script = buildGovernorCommand(value);
        new ShellCommand(script, null, true, null, false, true);
    }

    /**
     * The sleep governor file sits under /system, so it is written between a read-write and a
     * read-only remount.
     */
    public static void applySleepGovernor(String value) {
        String command = "echo " + value + " > " + sleepGovernorPath + "\n";

        String script = "mount -o remount,rw /dev/block/mtdblock3 /system\n" + command + "mount -o remount,ro /dev/block/mtdblock3 /system\n";
        new ShellCommand(script, null, true, null, false, true);
    }

    public static void applyOndemandTuning(int samplingRate, int upThreshold, int powersaveBias) {
        String script = buildOndemandScript(samplingRate, upThreshold, powersaveBias);
        new ShellCommand(script, null, true, null, false, true);
    }

    /**
     * A value of 0 means leave that tunable unchanged and emits no command. When cpu0 has no
     * ondemand directory, the global one is used by removing "/cpu0" from each path, e.g.
     * /sys/devices/system/cpu/cpufreq/ondemand/sampling_rate.
     */
    private static String buildOndemandScript(int samplingRate, int upThreshold, int powersaveBias) {
        if (new File(ondemandSamplingPath).exists()) {
            StringBuilder bldCmd = new StringBuilder();
            if (samplingRate != 0)
                bldCmd.append("echo " + samplingRate + " > " + ondemandSamplingPath + "\n");
            if (upThreshold != 0)
                bldCmd.append("echo " + upThreshold + " > " + ondemandUpThresholdPath + "\n");
            if (powersaveBias != 0)
                bldCmd.append("echo " + powersaveBias + " > " + ondemandPowersaveBiasPath + "\n");
            return bldCmd.toString();
        }
        else {
            StringBuilder bldCmd = new StringBuilder();
            if (samplingRate != 0)
                bldCmd.append("echo " + samplingRate + " > " + ondemandSamplingPath.replace("/cpu0", "") + "\n");
            if (upThreshold != 0)
                bldCmd.append("echo " + upThreshold + " > " + ondemandUpThresholdPath.replace("/cpu0", "") + "\n");
            if (powersaveBias != 0)
                bldCmd.append("echo " + powersaveBias + " > " + ondemandPowersaveBiasPath.replace("/cpu0", "") + "\n");
            return bldCmd.toString();
        }
    }

    public static void applyInteractiveTuning(int minSampleTime, int goMaxLoad) {
        String script = buildInteractiveScript(minSampleTime, goMaxLoad);
        new ShellCommand(script, null, true, null, false, true);
    }

    /**
     * Zero values are skipped, so an empty string is returned when both are 0.
     */
    private static String buildInteractiveScript(int minSampleTime, int goMaxLoad) {
        StringBuilder bldCmd = new StringBuilder();
        if (minSampleTime != 0)
            bldCmd.append("echo " + minSampleTime + " > " + interactiveMinSampleTimePath + "\n");
        if (goMaxLoad != 0)
            bldCmd.append("echo " + goMaxLoad + " > " + interactiveGoMaxLoadPath + "\n");
        return bldCmd.toString();
    }

    public static void applyConservativeTuning(int samplingRate, int upThreshold, int downThreshold) {
        String script = buildConservativeScript(samplingRate, upThreshold, downThreshold);
        new ShellCommand(script, null, true, null, false, true);
    }

    /**
     * With more than one core, cpu0 is written and then the same values go to every other core's
     * conservative directory, skipping zeros. With cpuCount 0 or 1 all three values are echoed
     * even when they are 0.
     */
    private static String buildConservativeScript(int samplingRate, int upThreshold, int downThreshold) {
        if (cpuCount > 1) {
            StringBuilder bldCmd = new StringBuilder();
            if (samplingRate != 0)
                bldCmd.append("echo " + samplingRate + " > " + conservativeSamplingPath + "\n");
            if (upThreshold != 0)
                bldCmd.append("echo " + upThreshold + " > " + conservativeUpThresholdPath + "\n");
            if (downThreshold != 0)
                bldCmd.append("echo " + downThreshold + " > " + conservativeDownThresholdPath + "\n");
            for (int i = 1; i < cpuCount; i++) {
                if (samplingRate != 0)
                    bldCmd.append("echo " + samplingRate + " > " + conservativeSamplingPath.replace("cpu0", "cpu" + i) + "\n");
                if (upThreshold != 0)
                    bldCmd.append("echo " + upThreshold + " > " + conservativeUpThresholdPath.replace("cpu0", "cpu" + i) + "\n");
                if (downThreshold != 0)
                    bldCmd.append("echo " + downThreshold + " > " + conservativeDownThresholdPath.replace("cpu0", "cpu" + i) + "\n");
            }
            return bldCmd.toString();
        } else {
            String result = "echo " + samplingRate + " > " + conservativeSamplingPath + "\n";
            result += "echo " + upThreshold + " > " + conservativeUpThresholdPath + "\n";
            result += "echo " + downThreshold + " > " + conservativeDownThresholdPath + "\n";
            return result;
        }
    }

    /**
     * Reads the wake max file in virtuousMode. Returns 0 on any failure; only a missing or
     * unreadable file asks for a permission change.
     */
    public final int readScalingMaxFreq() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(virtuousMode ? wakeMaxFreqPath : scalingMaxFreqPath), 20);
            String result = br.readLine();
            br.close();
            return Integer.parseInt(result);
        } catch (FileNotFoundException e) {
            Log.e("process_monitor_widget", "Cannot find max frequency file");
            fixPermissions(0);
        } catch (IOException e) {
            Log.e("process_monitor_widget", "Cannot load max frequency file");
        } catch (NumberFormatException e) {
            Log.e("process_monitor_widget", "Cannot parse max frequency file");
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (Exception e) { }
        }
        return 0;
    }

    /**
     * The sleep max frequency lives only in virtuousDirPath, so this writes there whatever
     * virtuousMode is.
     */
    public static void applySleepMaxFreq(int freq) {
        String command = "echo " + freq + " > " + sleepMaxFreqPath + "\n";
        String script = "mount -o remount,rw /dev/block/mtdblock3 /system\n" + command + "mount -o remount,ro /dev/block/mtdblock3 /system\n";
        new ShellCommand(script, null, true, null, false, true);
    }

    /**
     * In virtuousMode only the wake max file is written. Otherwise every core's scaling_max_freq
     * is made writable with chmod 666 and then written; a single core gets one echo without chmod.
     */
    public static void applyMaxFreq(int freq) {
        if (virtuousMode) {
            String command = "echo " + freq + " > " + wakeMaxFreqPath + "\n";
            String script = "mount -o remount,rw /dev/block/mtdblock3 /system\n" + command + "mount -o remount,ro /dev/block/mtdblock3 /system\n";
            new ShellCommand(script, null, true, null, false, true);
        } else {
            StringBuilder bldCmd = new StringBuilder();
            if (cpuCount > 1) {
                bldCmd.append("chmod 666 " + scalingMaxFreqPath + "\n");
                bldCmd.append("echo " + freq + " > " + scalingMaxFreqPath + "\n");
                for (int i = 1; i < cpuCount; i++) {
                    String path = scalingMaxFreqPath.replace("cpu0", "cpu" + i);
                    bldCmd.append("chmod 666 " + path + "\n");
                    bldCmd.append("echo " + freq + " > " + path + "\n");
                }
                new ShellCommand(bldCmd.toString(), null, true, null, false, false);
            } else {
                new ShellCommand("echo " + freq + " > " + scalingMaxFreqPath, null, true, null, false, false);
            }
        }
    }

    /**
     * Unlike readScalingMaxFreq this does not request a permission change on failure; it just logs
     * and returns 0.
     */
    public static int readScalingMinFreq() {
        BufferedReader br = null;
        String path = virtuousMode ? wakeMinFreqPath : scalingMinFreqPath;
        try {
            br = new BufferedReader(new FileReader(path), 20);
            String result = br.readLine();
            br.close();
            return Integer.parseInt(result);
        } catch (FileNotFoundException e) {
            Log.e("process_monitor_widget", "Cannot find min frequency file");
        } catch (IOException e) {
            Log.e("process_monitor_widget", "Cannot load min frequency file");
        } catch (NumberFormatException e) {
            Log.e("process_monitor_widget", "Cannot parse min frequency file");
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (Exception e) { }
        }
        return 0;
    }

    /**
     * In virtuousMode the same value goes to both the wake and the sleep min files; sysfs is not
     * touched.
     */
    public static void applyMinFreq(int freq) {
        if (virtuousMode) {
            String command1 = "echo " + freq + " > " + wakeMinFreqPath + "\n";
            String command2 = "echo " + freq + " > " + sleepMinFreqPath + "\n";
            String script = "mount -o remount,rw /dev/block/mtdblock3 /system\n" + command1 + command2 + "mount -o remount,ro /dev/block/mtdblock3 /system\n";
            new ShellCommand(script, null, true, null, false, true);
        } else {
            StringBuilder bldCmd = new StringBuilder();
            if (cpuCount > 1) {
                bldCmd.append("chmod 666 " + scalingMinFreqPath + "\n");
                bldCmd.append("echo " + freq + " > " + scalingMinFreqPath + "\n");
                for (int i = 1; i < cpuCount; i++) {
                    String path = scalingMinFreqPath.replace("cpu0", "cpu" + i);
                    bldCmd.append("chmod 666 " + path + "\n");
                    bldCmd.append("echo " + freq + " > " + path + "\n");
                }
                new ShellCommand(bldCmd.toString(), null, true, null, false, false);
            } else {
                new ShellCommand("echo " + freq + " > " + scalingMinFreqPath, null, true, null, false, false);
            }
        }
    }

    /**
     * Linear scan for the smallest distance; on a tie the earlier, lower step wins. Example: steps
     * {245000, 384000, 768000} and 300000 give distances 55000 and 84000, so 245000. An empty step
     * list makes freqs[0] throw.
     */
    public final int nearestFreq(int freq) {
        if (availableFreqs == null)
            loadCpuData();

        int[] freqs = availableFreqs;
        int nearestFreqIndex = 0;
        int nearestFreqDiff = Math.abs(freqs[0] - freq);
        for (int i = 1, n = freqs.length; i < n; i++) {
            if (Math.abs(freqs[i] - freq) < nearestFreqDiff) {
                nearestFreqDiff = Math.abs(freqs[i] - freq);
                nearestFreqIndex = i;
            }
        }
        return freqs[nearestFreqIndex];
    }

    /**
     * Steps are ascending, so the first one above freq is the next higher step: 400000 with
     * {245000, 384000, 768000} gives 768000. When no step is higher, freq itself is returned.
     */
    public final int nextFreqAbove(int freq) {
        int result = freq;
        if (availableFreqs == null)
            loadCpuData();

        int[] freqs = availableFreqs;
        int freqsLen = freqs.length;
        for (int i = 0; i < freqsLen; i++) {
            if (freqs[i] > freq) {
                result = freqs[i];
                break;
            }
        }
        return result;
    }

    /**
     * Returns the step just before the first step that is at least freq. With {245000, 384000,
     * 768000}: 500000 gives 384000, an exact 384000 gives 245000, anything up to 384000 gives
     * 245000, and anything above 768000 comes back unchanged.
     */
    public final int floorFreq(int freq) {
        int result = freq;
        if (availableFreqs == null)
            loadCpuData();

        int[] freqs = availableFreqs;
        int freqsLen = freqs.length;
        for (int i = 1; i < freqsLen; i++) {
            if (freqs[i] >= freq) {
                result = freqs[i - 1];
                break;
            }
        }
        return result;
    }

    /**
     * The sensor paths belong to instances but the probe result is static, so a throwaway instance
     * runs the first probe.
     */
    public static boolean hasTempSensor() {
        if (tempSensorIndex == UNSET)
            new CpuManager().readCpuTemp();
        return tempSensorIndex != FAILED;
    }

    public final boolean isTempSensorReady() {
        if (tempSensorIndex == UNSET)
            readCpuTemp();
        return tempSensorIndex != FAILED;
    }

    public final String getTempSensorPath() {
        if (tempSensorIndex == UNSET)
            readCpuTemp();
        return tempSensorIndex >= 0 ? tempSensorPaths[tempSensorIndex] : null;
    }

    /**
     * The first call probes tempSensorPaths in order and uses the first file that exists; whatever
     * happens with it, later paths are not tried. After that, reads are throttled and reuse the
     * cached index. Readings are normalised as described for cpuTempValue.
     */
    public final int readCpuTemp() {
        if (tempSensorIndex == UNSET) {
            for (int i = 0, n = tempSensorPaths.length; i < n; i++) {
                if (new File(tempSensorPaths[i]).exists()) {
                    BufferedReader tempSensor = null;
                    try {
                        tempSensor = new BufferedReader(new FileReader(tempSensorPaths[i]), 10);
                        String line = tempSensor.readLine();
                        tempSensor.close();
                        tempSensorIndex = i;
                        // An empty or "0" reading from thermal_zone1 means the zone is not enabled
                        // yet: the index is kept and scheduleTempFix enables it, while this call
                        // returns the old value.
                        if (i == 2 && (line.trim().length() == 0 || line.trim().equals("0"))) {
                            scheduleTempFix();
                        } else {
                            cpuTempValue = Integer.parseInt(line);
                            if (cpuTempValue > 1000) {
                                cpuTempValue /= 1000;
                            }
                            else if (cpuTempValue < 0) {
                                cpuTempValue = -cpuTempValue;
                            }
                        }
                        return cpuTempValue;
                    } catch (Exception e) {
                        // For thermal_zone1 a read error is also treated as a disabled zone
                        // instead of a missing sensor.
                        if (i == 2) {
                            tempSensorIndex = i;
                            scheduleTempFix();
                            return cpuTempValue;
                        }
                        Log.e("process_monitor_widget", "Failed to get cpu temperature from file " + tempSensorPaths[i], e);
                    } finally {
                        if (tempSensor != null)
                            try {
                                tempSensor.close();
                            } catch (Exception e) { }
                    }
                    // Only reached when the read failed for a path other than index 2; the probe
                    // ends and the sensor is marked FAILED below.
                    break;
                }
            }
            tempSensorIndex = FAILED;
        }
        // With FAILED the last stored value is returned, which stays 0 if no reading ever
        // succeeded.
        if (tempSensorIndex < 0)
            return cpuTempValue;


        long curTime = (new Date()).getTime();
        if (curTime - lastTempReadTime < refreshIntervalMs)
            return cpuTempValue;

        lastTempReadTime = curTime;
        BufferedReader tempSensor = null;
        try {
            tempSensor = new BufferedReader(new FileReader(tempSensorPaths[tempSensorIndex]), 10);
            String line = tempSensor.readLine();
            tempSensor.close();
            cpuTempValue = Integer.parseInt(line);
            if (cpuTempValue > 1000)
                cpuTempValue /= 1000;
            else if (cpuTempValue < 0)
                cpuTempValue = -cpuTempValue;
            return cpuTempValue;
        } catch (Exception e) {
            if (tempSensorIndex >= 0)
                Log.w("process_monitor_widget", "Failed to get cpu temperature from file " + tempSensorPaths[tempSensorIndex], e);
            else
                Log.w("process_monitor_widget", "Failed to get cpu temperature", e);
        } finally {
            if (tempSensor != null)
                try {
                    tempSensor.close();
                } catch (Exception e) { }
        }
        return cpuTempValue;
    }

    /**
     * Path of the saved reset voltage script inside the app data directory given by
     * PlatformCompat.
     */
    private static String getResetFilePath(Context context2) {
        String result = PlatformCompat.getInstance().getDataDir(context2)+"/"+resetFileName;
        Log.d("process_monitor_widget", "Reset file: "+result);
        return result;
    }

    /**
     * Saves a script for the current voltages, so later calls to readResetVoltages or
     * getResetTable can bring these values back.
     */
    public final void applyReset(Context context2) {
        saveVoltageScript(getResetFilePath(context2));
    }

    /**
     * Reads only the first line of a saved voltage script (the "#!" header from
     * buildVoltageScript) and parses it per mode into a new table shaped like voltageTable, with
     * frequencies copied from voltageTable. Returns null when the file is missing or on any
     * exception, including a null or empty voltageTable.
     */
    private static int[][] loadVoltageTable(String path) {
        File newFile = new File(path);
        boolean newFileExists = newFile.exists();
        try {
            if (!newFileExists)
                return null;
            BufferedReader br = new BufferedReader(new FileReader(newFile), 512);
            String line = br.readLine();
            br.close();
            String[] vals;
            if (voltageTable.length > 0) {
                Log.d("process_monitor_widget", "Loading voltage table size " + voltageTable.length + " x " + voltageTable[0].length + " from type " + voltageTableIndex);
            } else {
                Log.w("process_monitor_widget", "Won't be able to load voltage table size " + voltageTable.length + " from type " + voltageTableIndex);
            }
            // Drops the leading "#! " so the values start at index 0.
            line = line.substring(3);
            int[][] resultTable = new int[voltageTable.length][voltageTable[0].length];
            int nFreqVolts = voltageTable.length;
            switch (voltageModes[voltageTableIndex]) {
                // Groups are separated by '/', one per core; group k fills column k+1. Groups
                // after the first start with a space, which substring(1) removes. Parsing stops at
                // the table's column count.
                case VDD_Multi_NoReset:
                    vals = Formatter.splitString(line, '/');
                    nFreqVolts = voltageTable.length;
                    int nSteps = voltageTable[0].length;
                    for (int i2 = 0; i2 < vals.length && i2 + 1 < nSteps; i2++) {
                        String[] voltages = Formatter.splitString(i2 == 0 ? vals[i2] : vals[i2].substring(1), ' ');
                        for (int i3 = 0; i3 < nFreqVolts; i3++) {
                            resultTable[i3][0] = voltageTable[i3][0];
                            resultTable[i3][i2 + 1] = Integer.parseInt(voltages[i3]);
                        }
                    }
                    break;
                // Each token is "min/max" as written by the HAVS branch of buildVoltageScript,
                // e.g. "1150/1200" sets columns 1 and 2.
                case HAVS_NoReset: {
                    vals = Formatter.splitString(line, ' ');
                    int i2 = 0;
                    while (i2 < vals.length && i2 < nFreqVolts) {
                        String[] voltages = Formatter.splitString(vals[i2], '/');
                        resultTable[i2][0] = voltageTable[i2][0];
                        resultTable[i2][1] = Integer.parseInt(voltages[0]);
                        resultTable[i2][2] = Integer.parseInt(voltages[1]);
                        i2++;
                    }
                    break;
                }
                case VDD_NoReset:
                    vals = Formatter.splitString(line, ' ');
                    Log.i("process_monitor_widget", "Loading table size " + vals.length);
                    for (int i2 = 0; i2 < vals.length && i2 < nFreqVolts; i2++) {
                        resultTable[i2][0] = voltageTable[i2][0];
                        resultTable[i2][1] = Integer.parseInt(vals[i2]);
                    }
                    break;
                // STD modes: values are in file order. For a descending file they are stored back
                // in reverse, e.g. "1300 1200 1100" puts 1300 in the last row and 1100 in row 0.
                default:
                    vals = Formatter.splitString(line, ' ');
                    if (ascendingOrder) {
                        for (int i2 = 0; i2 < vals.length && i2 < nFreqVolts; i2++) {
                            resultTable[i2][0] = voltageTable[i2][0];
                            resultTable[i2][1] = Integer.parseInt(vals[i2]);
                        }
                    } else {
                        for (int i2 = 0; i2 < vals.length; i2++) {
                            resultTable[i2][0] = voltageTable[i2][0];
                            resultTable[vals.length - i2 - 1][1] = Integer.parseInt(vals[i2]);
                        }
                    }
                    break;
            }
            return resultTable;
        } catch (Exception e) {
            Log.d("process_monitor_widget", "Failed loading voltage table", e);
            return null;
        }
    }

    /**
     * False when the file is missing or its header could not be parsed; otherwise the table is
     * applied at once.
     */
    public final boolean restoreVoltageTable(String path) {
        boolean result = true;
        int[][] resetTable = loadVoltageTable(path);
        if (resetTable != null)
            applyVoltageTable(resetTable);
        else
            result = false;
        return result;
    }

    /**
     * Builds the script from voltageTable itself, so every requested value equals the current one
     * and the header records the current voltages. A write failure after the file was opened
     * closes and deletes the partial file; returns whether the write completed.
     */
    public final boolean saveVoltageScript(String path) {
        boolean result = false;
        File file = new File(path);
        file.getParentFile().mkdirs();
        loadVoltageTables(false);
        String script = buildVoltageScript(voltageTable);
        BufferedWriter scriptWriter = null;
        try {
            scriptWriter = new BufferedWriter(new FileWriter(file), 256);
            scriptWriter.write(script);
            scriptWriter.close();
            result = true;
        } catch (IOException e) {
            // the partial file is removed below
        } finally {
            if (!result && scriptWriter != null) {
                try {
                    scriptWriter.close();
                } catch (IOException e2) { }
                file.delete();
            }
        }
        return result;
    }

    /**
     * True only when voltage control works and the found file's mode is STD_Reset.
     */
    public static boolean isStdResetMode() {
        boolean result = false;
        if (isVoltageControlSupported()) {
            new CpuManager().loadVoltageTables(false);
            if (voltageModes[voltageTableIndex] == ResetMode.STD_Reset)
                result = true;
        }
        return result;
    }

    public static void deleteResetFile(Context context2) {
        File resetFile = new File(getResetFilePath(context2));
        resetFile.delete();
    }

    /**
     * In STD_Reset mode reset values come from column 2 of the loaded table, so true is returned
     * without any file; other modes need the saved reset script.
     */
    public static boolean hasResetFile(Context context2) {
        boolean result = false;
        if (isVoltageControlSupported()) {
            new CpuManager().loadVoltageTables(false);

            if (voltageModes[voltageTableIndex] == ResetMode.STD_Reset)
                result = true;
            else {
                File file = new File(getResetFilePath(context2));
                result = file.exists();
            }
        }
        return result;
    }

    /**
     * Goes through checkVoltageSupport on a throwaway instance, which first requires a readable
     * current-frequency file.
     */
    public static boolean isVoltageControlSupported() {
        boolean result = false;
        if (new CpuManager().checkVoltageSupport())
            if (voltageTableIndex >= 0)
                result = true;
        return result;
    }

    /**
     * Voltage support depends on a current-frequency file existing; only then are voltage tables
     * probed.
     */
    public final boolean checkVoltageSupport() {
        boolean result = false;
        if (isFreqControlSupported()) {
            loadVoltageTables(false);
            if (voltageTableIndex >= 0)
                result = true;
        }
        return result;
    }

    /**
     * Both checks load the tables first, so voltageTableIndex is valid when voltageModes is
     * indexed.
     */
    public static boolean isVddMultiMode() {
        return isVoltageControlSupported() && voltageModes[voltageTableIndex] == ResetMode.VDD_Multi_NoReset;
    }

    public static boolean isHavsMode() {
        return isVoltageControlSupported() && voltageModes[voltageTableIndex] == ResetMode.HAVS_NoReset;
    }

    /**
     * forceReload matters only while no table is loaded; otherwise the shared static array is
     * returned as is, so changes to it affect every user of the cache. Use copyVoltageTable for a
     * private copy.
     */
    public final int[][] getVoltageTable(boolean forceReload) {
        int[][] result = null;
        if (voltageTable == null)
            loadVoltageTables(forceReload);
        result = voltageTable;
        return result;
    }

    /**
     * Returns a deep copy, loading with force if nothing is cached; null when no table exists or
     * it has no rows.
     */
    public final int[][] copyVoltageTable() {
        int[][] result = null;
        if (voltageTable == null)
            loadVoltageTables(true);
        if (voltageTable != null) {
            int voltageTableSize = voltageTable.length;
            if (voltageTableSize != 0) {
                int voltageTableVSize = voltageTable[0].length;
                result = new int[voltageTableSize][voltageTableVSize];
                for (int i = 0; i < voltageTableSize; i++) {
                    for (int j = 0; j < voltageTableVSize; j++) {
                        result[i][j] = voltageTable[i][j];
                    }
                }
            }
        }
        return result;
    }

    /**
     * For STD_Reset the reset voltages are column 2 of the loaded table: row {1000000, 1200, 1250}
     * becomes {1000000, 1250}. Other modes parse the saved reset script's header, giving null when
     * there is none. A table with no rows or fewer than two columns is reloaded once, then null is
     * returned.
     */
    public final int[][] getResetTable(Context context2) {
        int[][] result;
        if (voltageTableIndex < 0 || voltageModes[voltageTableIndex] != ResetMode.STD_Reset) {
            String path = getResetFilePath(context2);
            result = loadVoltageTable(path);
        } else {
            if (voltageTable.length == 0 || voltageTable[0].length < 2) {
                Log.w("process_monitor_widget", "STD_Reset table incoherent: no reset data stored, reading again");
                loadVoltageTables(true);
                if (voltageTable.length == 0 || voltageTable[0].length < 2)
                    return null;
            }
            result = new int[voltageTable.length][2];
            for (int i = 0, n = voltageTable.length; i < n; i++) {
                result[i][0] = voltageTable[i][0];
                result[i][1] = voltageTable[i][2];
            }
        }
        return result;
    }

    /**
     * For STD_Reset the column 2 values are requested, so buildVoltageScript writes offsets of 0:
     * row {1000000, 1200, 1250} asks for 1250 and writes 1250 - 1250 = 0. Otherwise the saved
     * reset script runs with "sh", the tables are reloaded and the freshly read table is applied
     * again. Returns a copy of the table read back afterwards.
     */
    public final int[][] readResetVoltages(Context context2) {
        if (voltageTableIndex >= 0 && voltageModes[voltageTableIndex] == ResetMode.STD_Reset) {
            if (voltageTable.length == 0 || voltageTable[0].length < 2) {
                Log.w("process_monitor_widget", "STD_Reset table incoherent: no reset data stored, reading again");
                loadVoltageTables(true);
                if (voltageTable.length == 0 || voltageTable[0].length < 2)
                    return copyVoltageTable();
            }
            int[][] result = new int[voltageTable.length][2];
            for (int i = 0, n = voltageTable.length; i < n; i++) {
                result[i][0] = voltageTable[i][0];
                result[i][1] = voltageTable[i][2];
            }
            return applyVoltageTable(result);
        } else {
            String path = getResetFilePath(context2);
            new ShellCommand("sh " + path, null, true, null, false, true);
            loadVoltageTables(true);
            return applyVoltageTable(voltageTable);
        }
    }

    /**
     * Runs the generated script, then reloads with force so the returned copy shows what the
     * kernel accepted rather than what was requested.
     */
    public final int[][] applyVoltageTable(int[][] resultTable) {
        String script = buildVoltageScript(resultTable);
        if (script.length() != 0) {
            Log.w("process_monitor_widget", "Running voltage command: " + script);
            new ShellCommand(script, null, true, null, false, false);
        }
        loadVoltageTables(true);
        return copyVoltageTable();
    }

    /**
     * A throwaway instance runs the first probe of curFreqPaths; the result is static and cached.
     */
    public static boolean isFreqControlSupported() {
        boolean result = false;
        if (curFreqIndex == UNSET)
            new CpuManager().readCurFreq(0);
        if (curFreqIndex != FAILED)
            result = true;
        return result;
    }

    public final boolean isFreqSupported() {
        boolean result = false;
        if (curFreqIndex == UNSET) {
            readCurFreq(0);
        }
        if (curFreqIndex != FAILED)
            result = true;
        return result;
    }

    /**
     * The first call probes curFreqPaths for the given core and records the first existing one for
     * all cores. An existing but unreadable file keeps its index and, when su is available, asks
     * for chmods and returns the old value; any other failure marks the probe FAILED. Later calls
     * read the recorded path for the asked core.
     */
    public final int readCurFreq(int cpu) {
        String curFreqPath;
        if (curFreqIndex == UNSET) {
            for (int i = 0, n = curFreqPaths.length; i < n; i++) {
                if (cpu == 0)
                    curFreqPath = curFreqPaths[i];
                else
                    curFreqPath = curFreqPaths[i].replace("cpu0", "cpu" + cpu);
                File cpuFreqFile = new File(curFreqPath);
                if (cpuFreqFile.exists()) {
                    try {
                        BufferedReader curFreq = new BufferedReader(new FileReader(curFreqPath), 20);
                        String line = curFreq.readLine();
                        curFreq.close();
                        curFreqIndex = i;
                        cpuFreqValue = Integer.parseInt(line);
                        return cpuFreqValue;
                    } catch (FileNotFoundException e) {
                        // Without su the loop falls through to the break, and the probe ends as
                        // FAILED even though the index was just set.
                        curFreqIndex = i;
                        if (ShellCommand.suAvailable) {
                            fixPermissions(cpu);
                            return cpuFreqValue;
                        }
                    } catch (Exception e) {
                        Log.e("process_monitor_widget", "Failed to get cpu frequency:" + e);
                    }
                    break;
                }
            }
            curFreqIndex = FAILED;
        }
        if (curFreqIndex < 0)
            return cpuFreqValue;

        long curTime = (new Date()).getTime();
        // Only reads of cpu 0 are throttled: within the window they return cpu 0's last value.
        // Other cores are always re-read, and only a read of cpu 0 restarts the window.
        if (curTime - lastFreqReadTime < refreshIntervalMs && cpu == 0) {
            cpuFreqValue = cpu0FreqValue;
            return cpuFreqValue;
        }

        if (cpu == 0)
            lastFreqReadTime = curTime;
        if (curFreqIndex < curFreqPaths.length) {
            if (cpu == 0)
                curFreqPath = curFreqPaths[curFreqIndex];
            else
                curFreqPath = curFreqPaths[curFreqIndex].replace("cpu0", "cpu"+cpu);
            File cpuFreqFile = new File(curFreqPath);
            try {
                if (cpuFreqFile.exists()) {
                    BufferedReader curFreq = new BufferedReader(new FileReader(curFreqPath), 20);
                    String line = curFreq.readLine();
                    curFreq.close();
                    cpuFreqValue = Integer.parseInt(line);
                    if (cpu == 0)
                        cpu0FreqValue = cpuFreqValue;
                    return cpuFreqValue;
                }
                // The core's file is missing, e.g. its cpufreq directory is absent while the core
                // is offline; 0 is returned and the cached value is left alone.
                return 0;
            } catch (FileNotFoundException e) {
                // On a permission error the returned value is the last one read, which may belong
                // to another core.
                if (ShellCommand.suAvailable) {
                    if (cpuFreqFile.exists()) {
                        fixPermissions(cpu);
                        return cpuFreqValue;
                    }
                }
            } catch (Exception e) {
                Log.e("process_monitor_widget", "Failed to get cpu frequency:" + e.getMessage());
            }
        }
        return cpuFreqValue;
    }

    /**
     * Places the last frequency read by readCurFreq (for any core, not a fresh read) between the
     * cpuinfo limits. Example: min 245000, max 1000000, current 622500 gives 377500 * 100 / 755000
     * = 50. If the limits could not be read both stay 0 and 100 is returned.
     */
    public final int getFreqPercent() {
        if (cpuMaxFreq == 0) {
            try {
                BufferedReader brCpuMax = new BufferedReader(new FileReader(cpuinfoMinFreqPath), 20);
                String line = brCpuMax.readLine();
                brCpuMax.close();
                cpuMinFreq = Integer.parseInt(line);
                BufferedReader curmax = new BufferedReader(new FileReader(cpuinfoMaxFreqPath), 20);
                line = curmax.readLine();
                curmax.close();
                cpuMaxFreq = Integer.parseInt(line);
                // With equal limits the range would be 0; min becomes 0 so the result is current *
                // 100 / max.
                if (cpuMaxFreq == cpuMinFreq)
                    cpuMinFreq = 0;
            } catch (FileNotFoundException e) {
                if (ShellCommand.suAvailable)
                    fixPermissions(0);
            } catch (Exception e) {
                Log.e("process_monitor_widget", "Failed to get frequency information:" + e.getMessage());
            }
        }
        int result;
        if (cpuMaxFreq - cpuMinFreq != 0) {
            result = (cpuFreqValue - cpuMinFreq) * 100 / (cpuMaxFreq - cpuMinFreq);
        } else {
            result = 100;
        }
        return result;
    }

    /**
     * Checks cpu0's stats only; readTimeInState uses this for every core.
     */
    public static boolean hasCpuFreqStats() {
        return new File(timeInStatePath).exists();
    }

    /**
     * time_in_state of each core and the uptime when the frequency times were last reset; the
     * frequency times tab counts from here (empty and 0 until the first reset: since boot).
     */
    public static final ArrayList statsBaseline = new ArrayList();
    public static long statsBaselineUptime = 0;

    /**
     * Takes one time_in_state snapshot per core from 0 to cpuCount - 1 (null where it cannot be
     * read) together with the current uptime.
     */
    public static void resetStats(Context context) {
        detectCpuCount();
        statsBaseline.clear();
        for (int i = 0; i < cpuCount; i++)
            statsBaseline.add(readTimeInState(i));
        statsBaselineUptime = new BootTime().getUptimeMs();
    }

    /**
     * Each "frequency time" line is parsed as two longs and inserted in ascending frequency order,
     * before any equal entry. Lines without exactly two fields are ignored. Returns a list of
     * long[2] pairs, or null when cpu0 has no stats or reading this core fails.
     */
    public static ArrayList readTimeInState(int cpu) {
        if (hasCpuFreqStats()) {
            BufferedReader br = null;
            try {
                ArrayList freq_usages = new ArrayList();
                br = new BufferedReader(new FileReader(timeInStatePath.replace("cpu0", "cpu"+cpu)), 256);
                String line;
                while (true) {
                    line = br.readLine();
                    if (line == null)
                        break;

                    String[] splits = line.split(" +");
                    if (splits.length == 2) {
                        long freq = Long.parseLong(splits[0]);
                        long usage = Long.parseLong(splits[1]);
                        int i;
                        for (i = 0; freq_usages.size() > i; i++) {
                            if (((long[]) freq_usages.get(i))[0] >= freq) {
                                break;
                            }
                        }
                        freq_usages.add(i, new long[]{freq, usage});
                    }
                }
                br.close();
                return freq_usages;
            } catch (Exception e) {
            } finally {
                if (br != null)
                    try {
                        br.close();
                    } catch (Exception e2) { }
            }
        }
        return null;
    }

    /**
     * context is stored before the handler is made. If the handler cannot be created, the command
     * still runs without one, so no result toast appears.
     */
    public final void removeInitScript(Context context2) {
        context = context2;
        final String script = "mount -o remount,rw /dev/block/mtdblock3 /system\n"+
                "rm "+initScriptPath+"\n"+
                "mount -o remount,ro /dev/block/mtdblock3 /system\n";
        RootFileToastHandler handler;
        try {
            handler = new RootFileToastHandler(this);
        }
        catch (Exception e) {
            handler = null;
            Log.w("process_monitor_widget", "Cannot use hanlders - no toat possible");
        }
        new ShellCommand(script, handler, true, null, false, true);
    }


    /**
     * Same remount, remove and remount sequence as removeInitScript, for the online-cores script.
     */
    public final void removeAltInitScript(Context context2) {
        context = context2;

        final String script = "mount -o remount,rw /dev/block/mtdblock3 /system\n" +
                "rm " + altInitScriptPath + "\n" +
                "mount -o remount,ro /dev/block/mtdblock3 /system\n";
        SystemFileToastHandler handler;
        try {
            handler = new SystemFileToastHandler(this);
        }
        catch (Exception e) {
            handler = null;
            Log.w("process_monitor_widget", "Cannot use hanlders - no toat possible");
        }
        new ShellCommand(script, handler, true, null, false, true);
    }

    /**
     * Picks tuning values from pmw_settings by the current governor: getWakeMaxFreq is the first
     * value for all three. Ondemand then uses getWakeMinFreq and getSleepMaxFreq, interactive
     * getSleepMinFreq, and conservative getSleepGovernor and getVoltageSetting. Any other governor
     * gets no tuning section.
     */
    public final void installInitScript(Context context2) {
        context = context2;

        String governor = readGovernor();
        int minFreq = pmw_settings.getWakeMaxFreq(context);
        String tuningScript = null;

        if (governor.equals("ondemand")) {
            int samplingRate = minFreq;
            int upThreshold = pmw_settings.getWakeMinFreq(context);
            int powersaveBias = pmw_settings.getSleepMaxFreq(context);
            tuningScript = buildOndemandScript(samplingRate, upThreshold, powersaveBias);
        } else if (governor.equals("interactive")) {
            int minSampleTime = minFreq;
            int goMaxLoad = pmw_settings.getSleepMinFreq(context);
            tuningScript = buildInteractiveScript(minSampleTime, goMaxLoad);
        } else if (governor.equals("conservative")) {
            int samplingRate = minFreq;
            int upThreshold = pmw_settings.getSleepGovernor(context);
            int downThreshold = pmw_settings.getVoltageSetting(context);
            tuningScript = buildConservativeScript(samplingRate, upThreshold, downThreshold);
        }

        // The governor and min and max frequencies are read live, while the voltage table comes
        // from the cache without a forced reload.
        final String source = buildScript(readGovernor(), readScalingMinFreq(), readScalingMaxFreq(), getVoltageTable(false), tuningScript);
        try {
            // The script is written to the app data directory first. /system can only be written
            // by root after a remount, so the copy is done by the su shell. Its own name: the other
            // boot scripts' writer (WriteScriptTask) uses 99pmw_script.tmp at the same time.
            File script2 = new File(PlatformCompat.getInstance().getDataDir(context) + "/99pmwcpu_script.tmp");
            BufferedWriter scriptWriter = new BufferedWriter(new FileWriter(script2), 256);
            scriptWriter.write(source);
            scriptWriter.close();

            String cpSu = ShellCommand.prepareFile(context, "cp");

            // Order matters: /system becomes writable, the temp file is copied with the command
            // from ShellCommand.prepareFile and removed, the script gets mode 755 so init.d can
            // execute it, and /system goes back to read-only.
            final String script = "mount -o remount,rw /dev/block/mtdblock3 /system\n"+
                    cpSu+" "+script2.getAbsolutePath()+" "+initScriptPath+"\n"+
                    "rm "+script2.getAbsolutePath()+"\n"+
                    "chmod 755 "+initScriptPath+"\n"+
                    "mount -o remount,ro /dev/block/mtdblock3 /system\n";
            MissingFileToastHandler handler;
            try {
                handler = new MissingFileToastHandler(this);
            }
            catch (Exception e) {
                handler = null;
                Log.w("process_monitor_widget", "Cannot use hanlders - no toat possible");
            }
            new ShellCommand(script, handler, true, null, false, true);
        } catch (IOException e) {
            Log.e("process_monitor_widget", "Can't copy script to " + initScriptPath);
            Toast.makeText(context, context.getString(ResourceIds.script_copy_failed), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes the online-cores script to a temp file from File.createTempFile and copies it onto
     * /system with the same command sequence as installInitScript.
     */
    public final void installAltInitScript(Context context2) {
        context = context2;
        final String source = buildOnlineCpuScript();
        try {
            File script2 = File.createTempFile("98pmw_script", ".tmp");
            BufferedWriter scriptWriter = new BufferedWriter(new FileWriter(script2), 256);
            scriptWriter.write(source);
            scriptWriter.close();

            String cpSu = ShellCommand.prepareFile(context, "cp");

            final String script = "mount -o remount,rw /dev/block/mtdblock3 /system\n"+
                    cpSu+" "+script2.getAbsolutePath()+" "+altInitScriptPath+"\n"+
                    "rm "+script2.getAbsolutePath()+"\n"+
                    "chmod 755 "+altInitScriptPath+"\n"+
                    "mount -o remount,ro /dev/block/mtdblock3 /system\n";

            ExistsToastHandler handler;
            try {
                handler = new ExistsToastHandler(this);
            }
            catch (Exception e) {
                handler = null;
                Log.w("process_monitor_widget", "Cannot use hanlders - no toat possible");
            }
            new ShellCommand(script, handler, true, null, false, true);
        } catch (IOException e) {
            Log.e("process_monitor_widget", "Can't copy script to " + altInitScriptPath);
            Toast.makeText(context, context.getString(ResourceIds.script_copy_failed), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs the online-cores script now; with withGovernor the current governor is then echoed to
     * every core up to cpuCount, including the ones just brought online.
     */
    public final void applyCurrentScript(boolean withGovernor) {
        String onlineCpuScript = buildOnlineCpuScript();
        String script;
        if (withGovernor) {
            String governorScript = buildGovernorCommand(readGovernor());
            script = onlineCpuScript + governorScript;
        }
        else {
            script = onlineCpuScript;
        }
        new ShellCommand(script, null, true, null, false, true);
    }

    /**
     * Only makes the online files writable (mode 666), stopping at the first missing cpuN; it does
     * not bring any core online.
     */
    public static void enableAllCpus() {
        StringBuilder bldCmd = new StringBuilder();
        for (int i = 1; i < maxCpus; i++) {
            File pcpu = new File("/sys/devices/system/cpu/cpu"+i);
            if (pcpu.exists()) {
                bldCmd.append("chmod 666 /sys/devices/system/cpu/cpu" + i + "/online\n");
            } else {
                break;
            }
        }
        bldCmd.append("chmod 666 /sys/devices/system/cpu/online\n");
        bldCmd.append("chmod 666 /sys/devices/system/cpu/offline\n");
        new ShellCommand(bldCmd.toString(), null, true, null, false, true);
    }

    public static boolean hasInitScript() {
        return new File(initScriptPath).exists();
    }

    public static boolean hasAltInitScript() {
        return new File(altInitScriptPath).exists();
    }

    /**
     * In virtuousMode only the wake governor file is written, between /system remounts. Otherwise
     * every core gets chmod 666 and the governor name; a single core gets one echo without a
     * trailing newline.
     */
    private static String buildGovernorCommand(String governor) {
        String governorScript;
        if (virtuousMode) {
            String command = "echo "+governor+" > "+wakeGovernorPath+"\n";
            governorScript = "mount -o remount,rw /dev/block/mtdblock3 /system\n"+command+"mount -o remount,ro /dev/block/mtdblock3 /system\n";
        } else {
            StringBuilder bldCmd = new StringBuilder();
            if (cpuCount > 1) {
                bldCmd.append("chmod 666 " + governorPath + "\n");
                bldCmd.append("echo " + governor + " > " + governorPath + "\n");
                for (int i = 1; i < cpuCount; i++) {
                    bldCmd.append("chmod 666 " + governorPath.replace("cpu0", "cpu" + i) + "\n");
                    bldCmd.append("echo " + governor + " > " + governorPath.replace("cpu0", "cpu" + i) + "\n");
                }
            } else {
                bldCmd.append("echo " + governor + " > " + governorPath);
            }
            governorScript = bldCmd.toString();
        }
        return governorScript;
    }

    /**
     * Script layout: the protection flag check and creation, then (unless virtuousMode) governor,
     * max and min frequency for cpu0 and each other core, then the tuning commands, then the
     * voltage commands. Max is written before min for each core. The voltage script's "#!" header
     * lands mid-file, where the shell treats it as a comment. Returns null if building fails.
     */
    private String buildScript(String governor, int minFreq, int maxFreq, int[][] voltageTable2, String tuningScript) {
        try {
            StringBuilder source = new StringBuilder();
            source.append(shebang);
            // At boot: if the flag from an earlier run still exists, only failedFlagPath is
            // written and the script exits; otherwise the flag is created before any setting is
            // applied.
            source.append("if [ -e " + protectionFlagPath + " ] ; then\n");
            source.append("  echo failed > " + failedFlagPath + "\n");
            source.append("  chmod 777 " + failedFlagPath + "\n");
            source.append("  exit\n");
            source.append("fi\n\n");
            source.append("echo applied > " + protectionFlagPath + "\n");
            source.append("chmod 777 " + protectionFlagPath + "\n");
            if (!virtuousMode) {
                source.append("chmod 666 " + governorPath + "\n");
                source.append("echo \"" + governor + "\" > " + governorPath + "\n");
                source.append("chmod 666 " + scalingMaxFreqPath + "\n");
                source.append("echo \"" + maxFreq + "\" > " + scalingMaxFreqPath + "\n");
                source.append("chmod 666 " + scalingMinFreqPath + "\n");
                source.append("echo \"" + minFreq + "\" > " + scalingMinFreqPath + "\n\n");

                if (cpuCount > 1) {
                    for (int i = 1; i < cpuCount; i++) {
                        source.append("chmod 666 " + governorPath.replace("cpu0", "cpu" + i) + "\n");
                        source.append("echo \"" + governor + "\" > " + governorPath.replace("cpu0", "cpu" + i) + "\n");

                        source.append("chmod 666 " + scalingMaxFreqPath.replace("cpu0", "cpu" + i) + "\n");
                        source.append("echo \"" + maxFreq + "\" > " + scalingMaxFreqPath.replace("cpu0", "cpu" + i) + "\n");
                        source.append("chmod 666 " + scalingMinFreqPath.replace("cpu0", "cpu" + i) + "\n");
                        source.append("echo \"" + minFreq + "\" > " + scalingMinFreqPath.replace("cpu0", "cpu" + i) + "\n\n");
                    }
                }
            }

            if (tuningScript!= null) {
                source.append(tuningScript);
                source.append("\n");
            }

            if (voltageTable2 != null) {
                source.append(buildVoltageScript(voltageTable2));
            }
            return source.toString();
        } catch (Exception e) {
            Log.e("process_monitor_widget", "Failed to read source script: " + e);
        }
        return null;
    }

    /**
     * For each cpuN up to the first missing one: make online writable, write 1, then set it to
     * 444. The cores are then listed in the global online file, e.g. cpu1 to cpu3 give "0-1-2-3",
     * and the offline file is emptied and locked the same way.
     */
    private static String buildOnlineCpuScript() {
        try {
            StringBuilder source = new StringBuilder();
            source.append(shebang);
            String param = "0";
            for (int i = 1; i < maxCpus; i++) {
                File pcpu = new File("/sys/devices/system/cpu/cpu"+i);
                if (!pcpu.exists())
                    break;
                source.append("chmod 666 /sys/devices/system/cpu/cpu"+i+"/online\n");
                source.append("echo 1 > /sys/devices/system/cpu/cpu"+i+"/online\n");
                source.append("chmod 444 /sys/devices/system/cpu/cpu"+i+"/online\n");
                param += "-"+i;
            }
            source.append("chmod 666 /sys/devices/system/cpu/online\n");
            source.append("echo "+param+" > /sys/devices/system/cpu/online\n");
            source.append("chmod 444 /sys/devices/system/cpu/online\n");
            source.append("chmod 666 /sys/devices/system/cpu/offline\n");
            source.append("echo \"\" > /sys/devices/system/cpu/offline\n");
            source.append("chmod 444 /sys/devices/system/cpu/offline\n");
            return source.toString();
        } catch (Exception e) {
            Log.e("process_monitor_widget", "Failed to read source script: " + e);
        }
        return null;
    }

    /**
     * On an I/O error empty arrays are cached so the getters stop reloading, and chmods are
     * requested for each core. fixPermissions also reloads after the chmods when it runs off the
     * main thread.
     */
    public final void loadCpuData() {
        try {
            loadCpuFiles();
        } catch (IOException e) {
            availableGovernors = new String[0];
            availableFreqs = new int[0];
            Log.w("process_monitor_widget", "Cannot load CPU data, trying to change permissions on required files!", e);
            int cputotal = detectCpuCount();
            for (int i = 0; i < cputotal; i++) {
                fixPermissions(i);
            }
        }
    }

    /**
     * Splits on single spaces and insertion-sorts into ascending order, keeping duplicates.
     * Example: "768000 245000 384000" becomes {245000, 384000, 768000}.
     */
    private static void parseFreqSteps( String freqLine) {
        ArrayList freqList = new ArrayList();
        String[] freqValues = freqLine.split(" ");
        freqSteps = new int[freqValues.length];
        for (int index = 0, n = freqSteps.length; index < n; index++) {
            int i = 0;
            int curFreqStep = Integer.parseInt(freqValues[index]);
            while (freqList.size() > i && ((Integer) freqList.get(i)).intValue() < curFreqStep) {
                i++;
            }
            freqList.add(i, curFreqStep);
        }
        for (int index2 = 0; index2 < freqList.size(); index2++) {
            freqSteps[index2] = ((Integer) freqList.get(index2)).intValue();
        }
    }

    /**
     * Runs only on the first call or when forced. The index is set to FAILED first, so a pass that
     * finds nothing leaves FAILED. The first file that parses wins and ends the method. An
     * existing but unreadable file, with su available, gets a chmod and the method returns with
     * FAILED; runVoltageScript then reloads. Without su, or on a parse error, the next path is
     * tried.
     */
    private void loadVoltageTables(boolean force) {
        if (voltageTableIndex == UNSET || force) {
            voltageTableIndex = FAILED;
            for (int i = 0, n = voltageTablePaths.length; i < n; i++) {
                File voltFile = new File(voltageTablePaths[i]);
                if (voltFile.exists()) {
                    try {
                        // Cleared so that a non-null freqSteps after parsing shows this file was
                        // parsed completely.
                        freqSteps = null;
                        parseVoltageFile(voltFile, true);
                        voltageTableIndex = i;
                        // Per-core tables: columns 2 and up are filled from each other core's copy
                        // of the same file.
                        if (voltageModes[voltageTableIndex] == ResetMode.VDD_Multi_NoReset) {
                            for (int z = 1; z < cpuCount; z++) {
                                voltFile = new File(voltageTablePaths[i].replace("cpu0", "cpu" + z));
                                parseVoltageColumn(voltFile, z);
                            }
                        } else if (voltageModes[voltageTableIndex] == ResetMode.HAVS_NoReset) {
                            // HAVS rows must hold min in column 1 and max in column 2; if the
                            // first row has them the other way round, every row is swapped, e.g.
                            // {freq, 1250, 1150} becomes {freq, 1150, 1250}.
                            if (voltageTable.length != 0 && voltageTable[0][1] > voltageTable[0][2]) {
                                Log.w("process_monitor_widget", "HAVS: Reverting min/max");
                                int topFreq = voltageTable.length;
                                for (int row = 0; row < topFreq; row++) {
                                    int temp = voltageTable[row][1];
                                    voltageTable[row][1] = voltageTable[row][2];
                                    voltageTable[row][2] = temp;
                                }
                            }
                        } else {
                            switch (voltageModes[voltageTableIndex]) {
                                default:
                                    break;
                            }
                        }
                        if (freqSteps != null)
                            return;
                    } catch (FileNotFoundException e) {
                        freqSteps = null;
                        if (ShellCommand.suAvailable) {
                            Log.d("process_monitor_widget", "Changing permissions on file " + voltageTablePaths[i]);
                            changePermissions(voltageTablePaths[i]);
                            return;
                        }
                        Log.e("process_monitor_widget", "Failed to read voltage table: " + voltFile.getPath() + ": " + e);
                    } catch (Exception e) {
                        freqSteps = null;
                        Log.e("process_monitor_widget", "Failed to load voltage table from " + voltFile.getPath() + ": " + e);
                    }
                }
            }
        }
    }

    /**
     * Governors are the space-separated first line of scaling_available_governors. Frequency steps
     * come from scaling_available_frequencies plus the cpuinfo minimum when present; otherwise
     * from the voltage file, then time_in_state, then the sdcard list, and finally from cpuinfo
     * min and max in 100000 steps. The result is copied to availableFreqs. Only I/O errors outside
     * the inner try blocks reach the caller.
     */
    private void loadCpuFiles() throws IOException {
        File newfile;
        newfile = new File(availableGovernorsPath);
        if (newfile.exists()) {
            BufferedReader br = new BufferedReader(new FileReader(newfile), 500);
            String line = br.readLine();
            br.close();
            availableGovernors = line.split(" ");
        } else {
            availableGovernors = new String[0];
        }
        freqSteps = null;
        newfile = new File(availableFreqsPath);
        if (newfile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(newfile), 100);
                parseFreqSteps(br.readLine());
                addMinFreqStep();
                // If no voltage probe has run yet, a voltage file parsed here replaces freqSteps
                // with that file's frequencies. Any exception in this branch is ignored, leaving
                // whatever freqSteps holds at that point.
                loadVoltageTables(false);
            } catch (Exception e) { }
            finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ex) { }
                }
            }
        } else {
            loadVoltageTables(false);
            if (freqSteps == null) {
                newfile = new File(timeInStatePath);
                if (newfile.exists()) {
                    try {
                        // time_in_state lines start with the frequency, so parsing without store
                        // yields the frequency steps only.
                        parseVoltageFile(newfile, false);
                    } catch (Exception e2) {
                        freqSteps = null;
                        Log.e("process_monitor_widget", "Failed to load frequency_voltage_table: " + e2);
                    }
                }
            }
            newfile = new File(sdcardFreqsPath);
            if (newfile.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(newfile), 500);
                String freqLine = br.readLine();
                br.close();
                // When present, this list replaces any steps found above.
                parseFreqSteps(freqLine);
                addMinFreqStep();
            }
            if (freqSteps == null) {
                try {
                    newfile = new File(cpuinfoMaxFreqPath);
                    if (newfile.exists()) {
                        BufferedReader minReader = new BufferedReader(new FileReader(newfile), 500);
                        int cpuMaxFrequency = Integer.parseInt(minReader.readLine());
                        minReader.close();
                        newfile = new File(cpuinfoMinFreqPath);
                        if (newfile.exists()) {
                            minReader = new BufferedReader(new FileReader(newfile), 500);
                            int cpuMinFrequency = Integer.parseInt(minReader.readLine());
                            minReader.close();
                            // Steps of 100000 from min, with max appended when it is not on that
                            // grid. Min 200000 and max 1000000 gives 9 steps ending exactly at
                            // max. Min 245000 and max 1000000 gives 7 full steps, so 9 entries:
                            // 245000 to 945000, then 1000000 in the last slot.
                            boolean exactDivisible = cpuMaxFrequency == ((cpuMaxFrequency - cpuMinFrequency) / 100000) * 100000 + cpuMinFrequency;
                            freqSteps = new int[((cpuMaxFrequency - cpuMinFrequency) / 100000 + 1) + (exactDivisible ? 0 : 1)];
                            for (int i = 0, n = freqSteps.length; i < n; i++) {
                                freqSteps[i] = (i * 100000) + cpuMinFrequency;
                            }
                            if (!exactDivisible) {
                                freqSteps[freqSteps.length - 1] = cpuMaxFrequency;
                            }
                            availableFreqs = freqSteps;
                            return;
                        }
                    }
                    Log.w("process_monitor_widget", "Calculated frequencies from min/max");
                } catch (Exception e3) {
                    Log.e("process_monitor_widget", "Could not determine frequency steps");
                }
                // Reached when either cpuinfo file is missing or reading them failed; an empty
                // array then stands for no known steps.
                freqSteps = new int[0];
            }
        }
        availableFreqs = freqSteps;
    }

    /**
     * Prepends cpuinfo_min_freq when it is nonzero and differs from the first step. Example:
     * {384000, 768000} with min 245000 becomes {245000, 384000, 768000}.
     */
    private static void addMinFreqStep() throws IOException {
        if (freqSteps != null) {
            File newfile = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
            if (newfile.exists()) {
                BufferedReader minReader = new BufferedReader(new FileReader(newfile), 500);
                int cpuMinFrequency = Integer.parseInt(minReader.readLine());
                minReader.close();
                if (cpuMinFrequency != 0 && freqSteps[0] != cpuMinFrequency) {
                    int[] freqSteps2 = new int[(freqSteps.length + 1)];
                    int freqStepsLen = freqSteps.length;
                    freqSteps2[0] = cpuMinFrequency;
                    for (int j = 0; j < freqStepsLen; j++) {
                        freqSteps2[j + 1] = freqSteps[j];
                    }
                    freqSteps = freqSteps2;
                }
            }
        }
    }

    /**
     * Each non-empty line is split on optional colons followed by dashes or spaces; a first token
     * ending in "mhz" is scaled by 1000. "1000mhz: 1250 mV" gives frequency 1000000 with 1250 in
     * both voltage columns. "1000000 1200 1250" gives row {1000000, 1250, 1200}. Lines are
     * insertion-sorted by frequency, and the voltage lists are inserted at the same position. With
     * store false only the frequencies are kept.
     */
    private static void parseVoltageFile(File newfile, boolean store) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(newfile), 1024);
        ArrayList freqList = new ArrayList();
        ArrayList voltages0 = new ArrayList();
        ArrayList voltages1 = new ArrayList();
        try {
        while (true) {
            String line = br.readLine();
            if (line == null)
                break;

            line = line.trim();
            if (line.length() != 0) {
                String[] vals = line.trim().split(":*[- ]+");
                if (vals.length > 0) {
                    line = vals[0];
                    int curFreqStep;
                    if (line.endsWith("mhz")) {
                        curFreqStep = Integer.parseInt(line.substring(0, line.length() - 3));
                        curFreqStep *= 1000;
                    } else {
                        curFreqStep = Integer.parseInt(line.trim());
                    }
                    int i = 0;
                    while (freqList.size() > i && ((Integer) freqList.get(i)).intValue() < curFreqStep) {
                        i++;
                    }
                    freqList.add(i, curFreqStep);
                    if (store) {
                        // Inserting at the front keeps ascendingOrder true only for the very first
                        // line; any later line lower than all earlier ones marks the file as
                        // descending.
                        if (i == 0) {
                            ascendingOrder = freqList.size() == 1;
                        }
                        if (vals.length >= 3 && !vals[2].equals("mV")) {
                            voltages0.add(i, Integer.parseInt(vals[1]));
                            voltages1.add(i, Integer.parseInt(vals[2]));
                        } else {
                            voltages0.add(i, Integer.parseInt(vals[1]));
                            voltages1.add(i, Integer.parseInt(vals[1]));
                        }
                    }
                }
            }
        }
        } finally {
            br.close();
        }
        if (store) {
            // More than two cores give one voltage column per core (cpuCount + 1 columns).
            // Otherwise there are 3 columns, so with two cores the second core's values from
            // parseVoltageColumn go into column 2.
            if (cpuCount > 2) {
                voltageTable = new int[voltages0.size()][cpuCount+1];
            } else {
                voltageTable = new int[voltages0.size()][3];
            }
            for (int i = 0, n = voltages1.size(); i < n; i++) {
                voltageTable[i][0] = (Integer) freqList.get(i);
                voltageTable[i][1] = (Integer) voltages1.get(i);
                voltageTable[i][2] = (Integer) voltages0.get(i);
            }
        }
        freqSteps = new int[freqList.size()];
        for (int i = 0; i < freqSteps.length; i++) {
            freqSteps[i] = (Integer) freqList.get(i);
        }
        addMinFreqStep();
    }

    /**
     * Reads another core's voltage file, sorts it by frequency like parseVoltageFile, and writes
     * its values into column col + 1 of voltageTable, row by row. The file must have no more rows
     * than voltageTable, or the index throws.
     */
    private static void parseVoltageColumn(File newfile, int col) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(newfile), 1024);
        ArrayList freqList = new ArrayList();
        ArrayList voltages = new ArrayList();
        try {
        while (true) {
            String line = br.readLine();
            if (line == null)
                break;

            line = line.trim();
            if (line.length() != 0) {
                String[] vals = line.split(":* +");
                if (vals.length > 0) {
                    int curFreqStep = Integer.parseInt(vals[0]);
                    int i = 0;
                    while (freqList.size() > i && ((Integer) freqList.get(i)).intValue() < curFreqStep) {
                        i++;
                    }
                    freqList.add(i, curFreqStep);
                    voltages.add(i, Integer.parseInt(vals[1]));
                }
            }
        }
        } finally {
            br.close();
        }
        for (int i = 0, n = voltages.size(); i < n; i++) {
            voltageTable[i][col+1] = (Integer) voltages.get(i);
        }
    }

    /**
     * Does nothing without su. Builds chmod 666 commands for each listed file that exists: for cpu
     * 0 the global cpu0 files including the governor and frequency lists, for other cores only
     * that core's files. On the main thread the script is handed to a low-priority
     * StdoutPumpThread; on any other thread it runs at once through runScriptAndReload.
     */
    private void fixPermissions(int cpu) {
        if (ShellCommand.suAvailable) {
            StringBuilder sb = new StringBuilder();
            if (cpu == 0) {
                if (new File(availableGovernorsPath).exists())
                    sb.append("chmod 666 " + availableGovernorsPath + "\n");
                if (new File(availableFreqsPath).exists()) {
                    sb.append("chmod 666 " + availableFreqsPath + "\n");
                }
                if (new File(fakeShmooVoltagePath).exists()) {
                    sb.append("chmod 666 " + fakeShmooVoltagePath + "\n");
                }
                if (new File(voltageTablePath).exists()) {
                    sb.append("chmod 666 " + voltageTablePath + "\n");
                }
                if (curFreqIndex >= 0) {
                    sb.append("chmod 666 " + curFreqPaths[curFreqIndex] + "\n");
                }
                if (new File(timeInStatePath).exists()) {
                    sb.append("chmod 666 " + timeInStatePath + "\n");
                }
                if (new File(cpuinfoMaxFreqPath).exists()) {
                    sb.append("chmod 666 " + cpuinfoMaxFreqPath + "\n");
                }
                if (new File(cpuinfoMinFreqPath).exists()) {
                    sb.append("chmod 666 " + cpuinfoMinFreqPath + "\n");
                }
                if (new File(governorPath).exists())
                    sb.append("chmod 666 " + governorPath + "\n");
                if (new File(scalingMaxFreqPath).exists())
                    sb.append("chmod 666 " + scalingMaxFreqPath + "\n");
                if (new File(scalingMinFreqPath).exists())
                    sb.append("chmod 666 " + scalingMinFreqPath + "\n");
            } else {
                if (curFreqIndex >= 0) {
                    sb.append("chmod 666 " + curFreqPaths[curFreqIndex].replace("cpu0", "cpu" + cpu) + "\n");
                }
                if (new File(timeInStatePath.replace("cpu0", "cpu"+cpu)).exists()) {
                    sb.append("chmod 666 " + timeInStatePath.replace("cpu0", "cpu"+cpu) + "\n");
                }
                if (new File(cpuinfoMaxFreqPath.replace("cpu0", "cpu"+cpu)).exists()) {
                    sb.append("chmod 666 " + cpuinfoMaxFreqPath.replace("cpu0", "cpu"+cpu) + "\n");
                }
                if (new File(cpuinfoMinFreqPath.replace("cpu0", "cpu"+cpu)).exists()) {
                    sb.append("chmod 666 " + cpuinfoMinFreqPath.replace("cpu0", "cpu" + cpu) + "\n");
                }
                if (new File(governorPath.replace("cpu0", "cpu" + cpu)).exists())
                    sb.append("chmod 666 " + governorPath.replace("cpu0", "cpu" + cpu) + "\n");
                if (new File(scalingMaxFreqPath.replace("cpu0", "cpu" + cpu)).exists())
                    sb.append("chmod 666 " + scalingMaxFreqPath.replace("cpu0", "cpu" + cpu) + "\n");
                if (new File(scalingMinFreqPath.replace("cpu0", "cpu" + cpu)).exists())
                    sb.append("chmod 666 " + scalingMinFreqPath.replace("cpu0", "cpu" + cpu) + "\n");
            }

            Thread thread;
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                thread = new StdoutPumpThread(this, sb);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            } else {
                runScriptAndReload(sb.toString());
            }
        }
    }

    /**
     * Runs the chmod script, then reloads governors and frequencies; if that still fails, both
     * caches are set to empty arrays.
     */
    final void runScriptAndReload(String script) {
        new ShellCommand(script, null, true, null, false, false);
        try {
            loadCpuFiles();
        } catch (IOException e2) {
            availableGovernors = new String[0];
            availableFreqs = new int[0];
            Log.e("process_monitor_widget", "Cannot load CPU data and cannot change file permissions!", e2);
        }
    }

    /**
     * Voltage counterpart of fixPermissions: one chmod, run on a low-priority StderrPumpThread
     * from the main thread or at once through runVoltageScript otherwise.
     */
    private void changePermissions(String filePath) {
        if (ShellCommand.suAvailable) {
            StringBuilder sb = new StringBuilder();
            sb.append("chmod 666 " + filePath + "\n");
            Thread thread;
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                thread = new StderrPumpThread(this, sb, filePath);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            } else {
                runVoltageScript(sb.toString());
            }
        }
    }

    /**
     * The flag stops a nested call: a forced reload that hits an unreadable file again calls
     * changePermissions, which off the main thread lands here and now returns at once instead of
     * recursing.
     */
    final void runVoltageScript(String script) {
        if (!voltageLoading) {
            new ShellCommand(script, null, true, null, false, false);
            try {
                voltageLoading = true;
                loadVoltageTables(true);
                voltageLoading = false;
            } catch (Exception e) {
                Log.e("process_monitor_widget", "Cannot load voltage data and cannot change file permissions!");
            }
        }
    }

    /**
     * Without su nothing is done and the sensor keeps its index with the last value.
     */
    private void scheduleTempFix() {
        if (ShellCommand.suAvailable) {
            Thread thread;
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                thread = new ScriptRunThread(this);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            } else {
                fixTempSensor();
            }
        }
    }

    /**
     * Writes "enabled" to the zone mode file (zone1 for index 2, else zone0) and reads the sensor
     * again, up to two attempts. An empty reading marks the sensor FAILED. A "0" from zone1
     * switches to index 8 (thermal_zone0) and runs once more for that zone. An I/O error waits 200
     * ms and retries, and the second error marks the sensor FAILED. A valid reading is not stored
     * here; the next readCpuTemp picks it up.
     */
    public final void fixTempSensor() {
        int attempts = 2;
        while (attempts > 0) {
            attempts--;
            if (tempSensorIndex == 2) {
                new ShellCommand("echo -n enabled > /sys/class/thermal/thermal_zone1/mode", null, true, null, false, true);
            } else {
                new ShellCommand("echo -n enabled > /sys/class/thermal/thermal_zone0/mode", null, true, null, false, true);
            }
            File tempSensorFile = new File(tempSensorPaths[tempSensorIndex]);
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(tempSensorFile), 20);
                String value = br.readLine();
                br.close();
                if (value.length() == 0) {
                    tempSensorIndex = FAILED;
                } else if (value.equals("0") && tempSensorIndex == 2) {
                    tempSensorIndex = 8;
                    fixTempSensor();
                }
                return;
            } catch (IOException e) {
                if (br != null)
                    try {
                        br.close();
                    } catch (IOException e2) {

                    }
                if (attempts == 0) {
                    Log.e("process_monitor_widget", "Cannot load CPU temperature using this kernel!", e);
                    tempSensorIndex = FAILED;
                    return;
                }
                // wait before the next attempt
                SystemClock.sleep(200);
            }
        }
    }
}
