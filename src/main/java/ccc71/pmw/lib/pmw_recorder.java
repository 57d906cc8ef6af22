/*
 * Records periodic samples of CPU frequency, per-process CPU time and memory, temperature, data
 * state and sensor monitors into in-memory series, saves them as a text file, and reads such files
 * back for display. A single static instance, guarded by lock, is built by register, which reads
 * the settings, fills the Monitor list and arms a repeating alarm whose broadcasts reach
 * onReceive; recordSample appends one value per series under the same lock. unregister clears the
 * instance and hands it to release, which saves the recording and unregisters the monitors. A
 * separate, unregistered object is filled by loadState (a copy of the live series) or
 * loadRecording (a saved file) and then serves the getters and shiftStart.
 */
package ccc71.pmw.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.process.StatsHelper;
import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.pmw.process.ProcessSettings;
import ccc71.utils.Formatter;
import ccc71.utils.phone.monitor.BluetoothMonitor;
import ccc71.utils.phone.monitor.GpsMonitor;
import ccc71.utils.phone.monitor.CallMonitor;
import ccc71.utils.phone.monitor.WifiMonitor;
import ccc71.utils.phone.monitor.ScreenMonitor;
import ccc71.utils.phone.monitor.Monitor;
import ccc71.utils.phone.monitor.ServiceMonitor;

public class pmw_recorder extends BroadcastReceiver {
    /**
     * Guards instance and every read or write of the live instance's sample maps; register,
     * unregister, onReceive, recordSample, filterStates, getState and loadState all synchronize on
     * it.
     */
    static Object lock = new Object();
    /**
     * The one live recorder; null whenever nothing is recording.
     */
    static pmw_recorder instance = null;

    //Sensors
    private boolean recordScreen;
    private boolean recordProcesses;
    private boolean recordDisk;
    private boolean recordSignal;
    boolean recordWifi;
    private boolean recordOnCall;
    private boolean recordGps;
    boolean recordData;

    /**
     * Monitor plugins shared by every instance because the list is static; register adds to it and
     * release unregisters and clears it.
     */
    static ArrayList sensor = new ArrayList();

    //Regular (non sensors)
	boolean recordCpu;
	boolean recordTemperature;
	boolean recordBattery;

	//General
	int remainingSamples;
	/**
	 * Chooses which ProcessMonitor refresh method register uses for the first process snapshot.
	 */
	boolean exactAlarm;

	Context context = null;
	private AlarmManager alarmManager = null;
	private PendingIntent pendingIntent = null;

	/**
	 * Holds the refresh interval in seconds as read from settings, then in milliseconds once
	 * register multiplies it by 1000.
	 */
	int refreshSeconds = 0;

	/**
	 * Length of the loaded or trimmed recording in seconds.
	 */
	private int recordingLength;
	/**
	 * Refresh interval in seconds for a loaded recording, set by loadRecording or loadState.
	 */
	private int refreshRate;

	/**
	 * Temperature unit mode passed to convertTemperatureAlt when temperature series are loaded or
	 * copied.
	 */
	private int decimalScale = 0;

	ProcessMonitor monitor = null;

	Date startTime = null;
	/**
	 * Set by loadRecording to true only if at least one value in the file carried a second,
	 * bar-separated number.
	 */
	private boolean fullData = true;

	/**
	 * Series whose keys fall in the pseudo range; in saved files they get one number per sample
	 * and no second value.
	 */
	HashMap auxStates = new HashMap();
	/** Key int process PID
	 * The value ProcessSettings.
	 */
	HashMap states = new HashMap();

	/**
	 * Pseudo keys run from -128 down to -255 inclusive; -256 and lower belong to systemStates, and
	 * keys such as -16 or -64 stay in states.
	 */
	static final boolean isPseudoState(int pid) {
		return pid <= -128 && pid > -256;
	}

	/**
	 * Series keyed -256 and lower, filled by setBatteryData or by file rows with such keys.
	 */
	private HashMap systemStates = new HashMap();

	/** Returns whether a recorder instance is registered. */
	public static boolean isRegistered() {
		// Only the static reference is checked, so this turns false as soon as unregister clears
		// it, even while release is still running.
		return instance != null;
	}

	/**
	 * Uses the same pattern saveRecording uses for the file name, so while recording this yields
	 * the name of the file that will be written; it stays empty when nothing is registered or the
	 * alarm is gone.
	 */
	public static String getStartName() {
		String start = "";
		synchronized (lock) {
			if (instance != null && instance.alarmManager != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
				start = formatter.format(instance.startTime);
			}
		}	
		return start;
	}

	/** Registers a new instance, creating it if necessary. */
	static void register(Context context) {
		// The null check under lock makes a second call a logged no-op, so only one alarm and one
		// monitor list exist.
		synchronized (lock) {
			if (instance == null) {
				Log.w("process_monitor_widget", "Registering pmw_recorder");

				instance = new pmw_recorder();

				instance.context = context;

				Intent i = new Intent(context, pmw_recorder.class);

				instance.pendingIntent = PendingIntent.getBroadcast(instance.context, 0, i, 0);

				instance.alarmManager =
					(AlarmManager)instance.context.getSystemService(Context.ALARM_SERVICE);

				instance.refreshSeconds = pmw_settings.getRecordRefresh(context);

				instance.remainingSamples = pmw_settings.getRecordDuration(context);
				instance.recordCpu = pmw_settings.getRecordCpu(context);
				instance.recordTemperature = pmw_settings.isNotifyOnBoot(context);
				instance.recordBattery = pmw_settings.isHistoryEnabled(context);
				
                //Create sensor gathering plugins
                //SCREEN
                instance.recordScreen = pmw_settings.isDisplayEnabled(context);
                // Each enabled flag adds one Monitor to the static sensor list; recordSample later
                // reads every list entry once per sample.
                if (instance.recordScreen) {
                    Monitor iss = new ScreenMonitor(context, "Screen");
                    sensor.add(iss);
                }
                //PROCESSES
                instance.recordProcesses = pmw_settings.isWifiEnabled(context);
                if (instance.recordProcesses) {
                    Monitor iss = new WifiMonitor(context, "");
                    sensor.add(iss);                  
                }
                //DISK
                instance.recordDisk = pmw_settings.isBluetoothEnabled(context);
                if (instance.recordDisk) {
                    Monitor iss = new BluetoothMonitor(context, "");
                    sensor.add(iss);                  
                } 
                //DATA
                instance.recordData = pmw_settings.isDataEnabled(context);
                //SIGNAL
                instance.recordSignal = pmw_settings.isNetworkEnabled(context);
                if (instance.recordSignal) {
                    Monitor iss = new ServiceMonitor(context, "Signal");
                    sensor.add(iss);                  
                }
                //WIFI
                instance.recordWifi = pmw_settings.isWifiEnabled(context);
                //ON-CALL
                instance.recordOnCall = pmw_settings.isCallEnabled(context);
                if (instance.recordOnCall) {
                    Monitor iss = new CallMonitor(context, "On-Call");
                    sensor.add(iss);                  
                }
                //GPS
                instance.recordGps = pmw_settings.isBluetoothScanEnabled(context);
                if (instance.recordGps) {
                    Monitor iss = new GpsMonitor(context, "GPS");
                    sensor.add(iss);
                }

                // Read before the ProcessMonitor is created because it picks the refresh call used
                // right below.
                instance.exactAlarm = pmw_settings.getRecordExact(context);

                instance.monitor = new ProcessMonitor(context);

				if (instance.exactAlarm)
					instance.monitor.refreshFromProc(false, false);
				else
					instance.monitor.refreshProcesses(false, false, false);

				// The duration setting is in seconds here, so dividing by 60 logs it in minutes.
				Log.d("process_monitor_widget",
					  "Recording precisely every "+
					  instance.refreshSeconds+" seconds and for "+
					  (instance.remainingSamples/60)+" minutes");

				// Converts the duration into a sample count including the sample at time zero: a
				// 3600 s duration with a 10 s refresh gives 3600/10+1 = 361 samples.
				instance.remainingSamples = instance.remainingSamples/instance.refreshSeconds+1;
				// From here on refreshSeconds is in milliseconds, as AlarmManager expects and as
				// saveRecording and requestBatteryHistory assume.
				instance.refreshSeconds *= 1000;

				// Fixes the recording's start, which also becomes its file name in saveRecording.
				instance.startTime = new Date();				

				// The first alarm fires at once and then every refresh interval, waking the
				// device; each firing is delivered to onReceive through the PendingIntent built
				// above.
				instance.alarmManager.setRepeating(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(),
					instance.refreshSeconds,
					instance.pendingIntent);

				pmw_notif_scheduler.notifyNow(instance.context);
				pmw_widget.updateWidgets(instance.context);
			} else {
				Log.i("process_monitor_widget",
					  "pmw_recorder already registered, not registering again");
			}
		}
	}
	
	/**
	 * Delegates to RecorderStartThread with this recorder.
	 */
	final void saveInBackground() {
		new RecorderStartThread(this).start();
	}

	/**
	 * Saves first because saveRecording needs context, which is cleared at the end; the monitors
	 * are then unregistered with that same context.
	 */
	final void release() {
		saveRecording(context, true);

        // Locks the static list itself, not lock, so the loop cannot run while another release is
        // clearing the list.
        synchronized (sensor) {
            int array_size = sensor.size();
            
            for (int i=0; i< array_size; i++) {
                Monitor ss = (Monitor) sensor.get(i);
                ss.unregister(context);
            }
            
            sensor.clear();
        }

        context = null;
    }

    /** Force the receiver to unregister the instance, to release
	 * the underlying resources. */
	static void unregister() {
		// The instance is detached while the lock is held, so onReceive and recordSample stop
		// touching it before its data is saved.
		synchronized (lock) {
			if (instance != null) {
				if (instance.alarmManager != null) {
					instance.alarmManager.cancel(instance.pendingIntent);
				}

				instance.pendingIntent = null;
				instance.alarmManager = null;

				final Context c = instance.context;

				final pmw_recorder ins = instance;
				instance = null;
				// On the main thread release, which writes a file, is passed to
				// RecorderUnregisterTask instead of running here; on other threads it runs inline
				// followed by the notification and widget refresh.
				if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
					new RecorderUnregisterTask(ins, c).execute();
				} else {
					ins.release();

					pmw_notif_scheduler.notifyNow(c);
					pmw_widget.updateWidgets(c);

					Log.w("process_monitor_widget", "UNregistered pmw_recorder");
				}
			}
		}
	}

	/**
	 * Cuts every series in the map to the index range startIndex..endIndex inclusive, subtracting
	 * each removed value from order so order stays the sum of the kept values: [a,b,c,d,e] with
	 * start 1 and end 3 drops e, then a, leaving [b,c,d].
	 */
	private static void trimStates(HashMap states, int startIndex, int endIndex) {
		Iterator<ProcessSettings> iter = states.values().iterator();
		while (iter.hasNext())	{
			ProcessSettings st = iter.next();

			// The tail is removed before the head so that endIndex still refers to the original
			// positions.
			if (endIndex < st.knownList.size()-1) {
				for (int i=endIndex+1, size=st.knownList.size(); i<size; i++) {
					st.order -= st.knownList.remove(endIndex+1);
				}
			}
			for (int i=0; i<startIndex; i++) {
				st.order -= st.knownList.remove(0);
			}

			// excludedList is trimmed by the same indices but does not feed order.
			if (endIndex < st.excludedList.size()-1) {
				for (int i=endIndex+1, size=st.excludedList.size(); i<size; i++) {
					st.excludedList.remove(endIndex+1);
				}
			}
			// The size guard covers series that have no second list, such as pseudo or system
			// series.
			for (int i=0; i<startIndex && st.excludedList.size()>0; i++) {
				st.excludedList.remove(0);
			}
		}
	}

	/**
	 * Trims all three maps to the chosen sample window and moves the start and length to match.
	 */
	public final void shiftStart(int startIndex, int endIndex) {
		trimStates(states, startIndex, endIndex);
		trimStates(auxStates, startIndex, endIndex);
		trimStates(systemStates, startIndex, endIndex);

		// Start advances by startIndex samples of refreshRate seconds: start 2, end 10 and a 5 s
		// rate move it by 10 s and give a 40 s length.
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		cal.add(Calendar.SECOND, startIndex*refreshRate);
		startTime = cal.getTime();

		recordingLength = (endIndex-startIndex)*refreshRate;

		Log.i("process_monitor_widget", "New recording start:"+startTime.toGMTString());
		Log.i("process_monitor_widget", "New recording length:"+Formatter.formatDurationSeconds(recordingLength));
	}

	/**
	 * Runs on every alarm firing; the receiver object built by the system is not the static
	 * instance, so all recording work goes through instance.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Verify if the service is still running.
		if (!pmw_service.isRunning(context)) {
			Log.w("process_monitor_widget", "PMW Service not running - restarting...");
			pmw_service.start(context);
		}

		synchronized (lock) {
			if (instance != null) {
				// Counts down the samples computed in register before starting SnapshotTask for
				// this firing.
				instance.remainingSamples--;

				new SnapshotTask(instance, context).execute();
			} else {
				Log.w("process_monitor_widget", "Recorder service not running - attempting to restart...");
				pmw_recorder_service.start(context);
			}
		}
	}

	/**
	 * Broadcasts a request for a history of size samples spanning length, with the refresh
	 * interval converted back from milliseconds to seconds; any exception from building or sending
	 * is only logged.
	 */
	final void requestBatteryHistory(Context context, String id, int length, int size) {
		Log.v("process_monitor_widget",
			  "Requesting battery history from BMW Pro ("+
			  id+
			  ", "+length+
			  " = "+size+" * "+refreshSeconds+")");

		try {
			Intent intent = new Intent("android.intent.action.ACTION_EXPORT");
			intent.setComponent(new ComponentName("", ""));
			intent.putExtra("output", id);
			intent.putExtra("count", size);
			intent.putExtra("duration", length);
			intent.putExtra("schedule", refreshSeconds/1000);
			context.sendBroadcast(intent);

			// The same intent, with its component set again, is broadcast a second time.
			intent.setComponent(new ComponentName("", ""));
			context.sendBroadcast(intent);
		} catch (Exception ex) {
			Log.e("process_monitor_widget",
			      "BMW Pro (TF) not installed, you should disable battery history import: "+ex);
		}
	}

	/** Appends one sample of every recorded value to the registered instance. */
	static void recordSample(ProcessMonitor monitor) {
		// Holding lock for the whole sample keeps filterStates, getState and loadState from seeing
		// a half-appended sample.
		synchronized (lock) {
			if (instance != null) {
				pmw_recorder recorder = instance;
				CpuManager cpuInfo = new CpuManager();

				//CPU frequencies
				if (recorder.recordCpu) {
					// A single core gets key -16; with several cores core n uses key -16-n, so
					// four cores use -16 to -19, all stored in states because they fall outside
					// the pseudo range.
					int coreCount = CpuManager.detectCpuCount();
					if (coreCount == 1) {
						ProcessSettings state = recorder.getOrCreateState(-16, "Frequency");
						// Frequency is stored divided by 10, with a zero second value so both
						// lists keep the same length.
						state.knownList.add(Integer.valueOf(cpuInfo.readCurFreq(0) / 10));
						state.excludedList.add(Integer.valueOf(0));
					} else {
						for (int core = 0; core < coreCount; core++) {
							ProcessSettings state = recorder.getOrCreateState(-16 - core, "Frequency" + core);
							state.knownList.add(Integer.valueOf(cpuInfo.readCurFreq(core) / 10));
							state.excludedList.add(Integer.valueOf(0));
						}
					}
				}

				//Processes no longer running get an empty sample
				for (ProcessSettings state : (Collection<ProcessSettings>) recorder.states.values()) {
					// Only process series have non-negative keys; a pid no longer in the monitor
					// gets a zero sample so its series stays aligned with the rest.
					if (state.mode >= 0) {
						ProcessInfo pi = new ProcessInfo();
						pi.pid = state.mode;
						if (!monitor.contains(pi)) {
							state.knownList.add(Integer.valueOf(0));
							state.excludedList.add(Integer.valueOf(0));
						}
					}
				}

				// Iterating the monitor gives one ProcessInfo per running process; each appends
				// one CPU and one memory value.
				for (ProcessInfo pi : (Iterable<ProcessInfo>) monitor) {
					ProcessSettings state = (ProcessSettings) recorder.states.get(pi.pid);
					if (state == null) {
						state = new ProcessSettings();
						//Pad new processes to the length of the existing samples
						if (recorder.states.size() != 0) {
							// Pads to one less than the length of whichever series the map
							// iterator returns first, so after this sample's value is appended the
							// new series matches it; with an empty map no padding is added.
							int missing = ((ProcessSettings) recorder.states.values().iterator().next()).knownList.size() - 1;
							for (int i = 0; i < missing; i++) {
								state.knownList.add(Integer.valueOf(0));
								state.excludedList.add(Integer.valueOf(0));
							}
						}
						state.mode = pi.pid;
						state.label = pi.processName;
						// Each new process series gets a count value spaced 4096 apart by the
						// number of series already present: the third series gets
						// -16776961+2*4096.
						state.count = -16776961 + recorder.states.size() * 4096;
						recorder.states.put(state.mode, state);
					}
					// The delta is cast to int before the division by 10.
					state.knownList.add(Integer.valueOf((int) pi.cpuTimeDelta / 10));
					state.excludedList.add(Integer.valueOf(pi.memory));
				}

				//TEMPERATURE
				if (recorder.recordTemperature) {
					ProcessSettings state = recorder.getOrCreateState(-64, "Temperature");
					state.knownList.add(Integer.valueOf(cpuInfo.readCpuTemp()));
					state.excludedList.add(Integer.valueOf(0));
				}
				//DATA
				if (recorder.recordData) {
					// Data and sensor series only grow knownList, which is why saveRecording
					// writes them as single values.
					recorder.getOrCreateState(-134, "Data").knownList.add(Integer.valueOf(StatsHelper.getDataConnection(recorder.context)));
				}

				int size = sensor.size();
				for (int i = 0; i < size; i++) {
					Monitor ss = (Monitor) sensor.get(i);
					recorder.getOrCreateState(ss.type, ss.name).knownList.add(Integer.valueOf(ss.takeState()));
				}
			}
		}
	}

	/**
	 * Pseudo-range keys go to auxStates, all others to states; a missing series is created with
	 * the given key and label, and the same object is returned on later calls.
	 */
	private ProcessSettings getOrCreateState(int key, String name) {
		ProcessSettings state = null;
		if (isPseudoState(key)) {
			state = (ProcessSettings)auxStates.get(key);
			if (state == null) {
    			state = new ProcessSettings();
    			state.mode = key;
    			state.label = name;

    			auxStates.put(state.mode,state);
			}
		} else {
			state = (ProcessSettings)states.get(key);
			if (state == null) {
    			state = new ProcessSettings();
    			state.mode = key;
    			state.label = name;

    			states.put(state.mode,state);
			}
		}

		return state;
	}

	final HashMap getAuxStates() {
		return this.auxStates;
	}

	final HashMap getStates() {
		return this.states;
	}

	final HashMap getSystemStates() {
		return this.systemStates;
	}

	/** Filters the recorded states, eliminating those that are
	 * not present in the monitor, and unless requested those
	 * that are excluded, system or kernel processes.
	 */
	static HashMap filterStates(ProcessMonitor monitor,
								boolean includeExcluded,
								boolean includeSystem,
								boolean includeKernel) {
		// Returns an empty map when nothing is recording; otherwise the copy is taken under lock
		// and filtered outside it.
		HashMap states = null;
		synchronized (lock) {
			if (instance != null) {
				// A copy, so the sampler may add processes while this iterates.
				states = new HashMap(instance.states);
			}
			else
				return new HashMap();
		}

		HashMap result = new HashMap();

		Iterator<Integer> it = states.keySet().iterator();
		while (it.hasNext()) {
			ProcessSettings st = (ProcessSettings)states.get(it.next());

			ProcessInfo pi = new ProcessInfo();
			pi.pid = st.mode;

			// A series is kept only if its pid is still running; excluded labels pass only with
			// includeExcluded, and a process whose info cannot be found skips the system and
			// kernel checks and is kept.
			if (monitor.contains(pi)) {
				if (!ProcessMonitor.isExcluded(st.label)
					|| includeExcluded) {
					ProcessInfo pinfo = monitor.findByPid(st.mode);
					if (pinfo != null
						&& ((ProcessMonitor.isSystemProcess(pinfo)
							 && !includeSystem)
							|| (ProcessMonitor.isKernelProcess(pinfo)
								&& !includeKernel))) {
						continue;
					}
					result.put(st.mode, st);
				}
			}
		}

		return result;
	}

	/** Returns the process settings for the specified pid, if the
	 * pid was being recorded. Null otherwise.
	 */
	static ProcessSettings getState(int pid) {
		// Returns null when nothing is recording or the pid has no series.
		ProcessSettings st = null;
		synchronized (lock) {
			if (instance != null) {
				st = (ProcessSettings)instance.states.get(pid);
			}
		}
		return st;
	}

	/**
	 * Writes the series to a text file named after startTime, with every row cut to the shortest
	 * series length so all rows have the same number of samples.
	 */
	final void saveRecording(final Context context, final boolean notify) {
		if (states == null || auxStates == null) {
			Log.e("process_monitor_widget", "No states or no processes to save!");
			return;
		}

        //Get the correct sample count
        int numSamples = Integer.MAX_VALUE;
        // numSamples ends as the minimum knownList size over both maps; it stays at
        // Integer.MAX_VALUE when both maps are empty.
        Iterator<ProcessSettings> iter = states.values().iterator();
        while (iter.hasNext())
        {
            ProcessSettings stt = iter.next();
            if (stt.knownList.size() < numSamples) {
                numSamples = stt.knownList.size();
            }

        }

        iter = auxStates.values().iterator();
        while (iter.hasNext())
        {
            ProcessSettings stt = iter.next();
            if (stt.knownList.size() < numSamples) {
                numSamples = stt.knownList.size();
            }

        }

        // Fewer than two samples, or no series at all, saves nothing and shows no message.
        if (numSamples < 2 || numSamples == Integer.MAX_VALUE)
            return;

		// When the directory is missing and cannot be created, a toast reports that the recording
		// was left unsaved.
		String rootName = pmw_settings.getRecordingsDir(context);
		File rootFile = new File (rootName);

		if (!rootFile.isDirectory() || !rootFile.exists()) {
			rootFile.mkdirs();

			if (!rootFile.isDirectory() || !rootFile.exists()) {
				new RecorderToastTask(this, notify, context, context.getString(R.string.pmw_recording_left_unsaved)).execute();
				return;
			}
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

		final String fileName = rootName+"/"+formatter.format(startTime)+".txt";
		try {
			Log.w("process_monitor_widget", "Saving recording to "+fileName);
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName, false), 8192);
			// Spans the intervals between samples in milliseconds: 13 samples every 5000 ms give
			// 60000.
			final long totalRecording = (numSamples-1)*refreshSeconds;
			try {
			// Values are written divided by 10, so the header numbers are in hundredths of a
			// second: a 5000 ms rate becomes 500 and the 60000 ms total becomes 6000;
			// loadRecording and readRecordingLength divide by 100 to get seconds.
			writer.write("System Tuner (data multiple of 10ms)\r\n");
			writer.write("\r\n");
			writer.write("Refresh Rate: "+(refreshSeconds/10)+"\r\n");

			writer.write("Total Recording: "+(totalRecording/10)+"\r\n");

			// Each states row is "label key :" followed by one "value|second" pair per sample;
			// loadRecording splits on spaces and reads pairs from the fourth token on.
			Iterator<ProcessSettings> it = states.values().iterator();
			while (it.hasNext()) {
				ProcessSettings stt = it.next();

				writer.write(stt.label+" "+stt.mode+" :");

				for (int i=0; i<numSamples; i++) {
					writer.write(" "+stt.knownList.get(i)+"|"+stt.excludedList.get(i));
				}

				writer.write("\r\n");
			}

			// auxStates rows carry only the first value per sample, which loadRecording reads with
			// a second value of zero.
			it = auxStates.values().iterator();
			while (it.hasNext()) {
				ProcessSettings stt = it.next();

				writer.write(stt.label+" "+stt.mode+" :");

				for (int i=0; i<numSamples; i++) {
					writer.write(" "+stt.knownList.get(i));
				}

				writer.write("\r\n");
			}
			} finally {
				writer.close();
			}

			// Stored in seconds, the unit the other length getters use.
			recordingLength = (int) (totalRecording/1000);
			new RecorderStoppedTask(this, notify, context, context.getString(R.string.pmw_recording_saved)+" "+fileName).execute();
		} catch (Exception ex) {
			Log.e("process_monitor_widget", "Failed to store recording to "+fileName+" ("+ex+")");
			new RecorderToastTask(this, notify, context, "Couldn't save recording to "+fileName).execute();
		}
	}

	/* These functions allow getting information about the
	 * loaded recording.
	 */
	final int getRefreshRate() {
		// Seconds between samples of the loaded recording.
		return refreshRate;
	}

	/**
	 * Seconds covered by the loaded or trimmed recording.
	 */
	final int getRecordingLength() {
		return recordingLength;
	}

	final boolean hasFullData() {
		return fullData;
	}

	/**
	 * Reads the fourth header line, "Total Recording: N", and formats N/100 seconds; any read or
	 * parse failure is logged and yields an empty string.
	 */
	static String readRecordingLength(String fileName) {
		String res = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName), 1024);
			String len;
			try {
			reader.readLine();// "System Tuner";
			reader.readLine();// "";
			reader.readLine();// "Refresh Rate";
			len = reader.readLine();
			} finally {
				reader.close();
			}

			// Takes the text after ": ", so 6000 yields 60 s after the division by 100.
			len = len.substring(len.indexOf(": ")+2);

			res = Formatter.formatDurationSeconds(Integer.parseInt(len)/100);
		} catch (Exception ex) {
			Log.e("process_monitor_widget", "Failed to load recording: "+ex.getMessage());
		}
		return res;
	}

	final Date getStartTime() {
		return startTime;
	}

    /**
     * Fills this unregistered object with a snapshot of the live recording; does nothing when
     * nothing is recording.
     */
    public final void loadState(Context context) {
		synchronized (lock) {
			if (instance != null) {
				decimalScale = pmw_settings.getTempUnitMode(context);

				startTime = instance.startTime;
				refreshRate = pmw_settings.getRecordRefresh(context);
				// This elapsed-time length is logged and then replaced by one computed from the
				// sample count.
				recordingLength = (int)((new Date().getTime()-startTime.getTime())/1000);

				Log.d("process_monitor_widget", "Recording start time:"+startTime.toString());
				Log.d("process_monitor_widget", "Recording refresh rate:"+refreshRate+" length:"+recordingLength);

				// auxStates are copied without a total; states get a total at key 0, so the copied
				// map is never empty.
				auxStates = copyStates(instance.auxStates, false);
				states = copyStates(instance.states, true);

				// Uses the sample count of whichever series the iterator returns first: 120
				// samples at a 5 s rate give 600 s, passed on as 600000 ms.
				int sz = ((ProcessSettings) states.values().iterator().next()).knownList.size();
				recordingLength = refreshRate*sz;
				
				new RecorderStartTask(instance, context, null, recordingLength*1000L, sz, false).execute();
			}
		}
    }

    /** Records the battery plot data.
	 */
	final void setBatteryData(int[] cpu, int[] temp, int[] data, int[] signal, int[] onCall) {
		// Rebuilds the system series on each call; the signal and on-call series replace any
		// earlier entries at their keys in auxStates.
		this.systemStates.clear();

		// Every series built here has an empty label and an order equal to the sum of its values.
		ProcessSettings pscu = new ProcessSettings();
		pscu.label = "";
		pscu.mode = -256;

		for (int i=0; i<cpu.length; i++) {
			int val = cpu[i];
			pscu.order += val;
			pscu.knownList.add(val);
		}

		// CPU, temperature and data go to keys -256, -257 and -258, all in the system range.
		systemStates.put(-256, pscu);

		ProcessSettings pste = new ProcessSettings();
		pste.label = "";
		pste.mode = -257;

		for (int i=0; i<temp.length; i++) {
			int val = temp[i];
			pste.order += val;
			pste.knownList.add(val);
		}

		systemStates.put(-257, pste);

		ProcessSettings psda = new ProcessSettings();
		psda.label = "";
		psda.mode = -258;

		for (int i=0; i<data.length; i++) {
			int val = data[i];
			psda.order += val;
			psda.knownList.add(val);
        }

		systemStates.put(-258, psda);

		ProcessSettings psws = new ProcessSettings();
		psws.label = "";
		// Signal and on-call use -135 and -136, inside the pseudo range, so they sit beside the
		// recorded sensor series.
		psws.mode = -135;

		for (int i=0; i<signal.length; i++) {
			int val = signal[i];
			psws.order += val;
			psws.knownList.add(val);
        }

		auxStates.put(-135, psws);

		// The on-call series is optional; the other four arrays are read without a null check.
		if (onCall != null) {
			ProcessSettings pson = new ProcessSettings();
			pson.label = "";
			pson.mode = -136;
	
			for (int i=0; i<onCall.length; i++) {
				int val = onCall[i];
				pson.order += val;
				pson.knownList.add(val);
       	 	}
	
			auxStates.put(-136, pson);
		}
	}

	/** Copies the given states, merging the states with the same label
	 * and, if requested, adding a total of all processes under key 0. */
	private HashMap copyStates(HashMap states, boolean computeTotal) {
        // Returns fresh ProcessSettings objects, so later merging and trimming do not change the
        // live recorder's series.
        HashMap result = new HashMap();

        Log.i("process_monitor_widget","Copying "+states.keySet().size()+" recording sets");

        // Total is built on every call but only placed in the result when computeTotal is set.
        ProcessSettings total = new ProcessSettings();
        if (context != null)
            total.label = context.getResources().getString(R.string.total);
        else
            total.label = "";
        total.mode = 0;

        Iterator<Integer> it1 = states.keySet().iterator();
        while (it1.hasNext()) {
            ProcessSettings st = (ProcessSettings)states.get(it1.next());

            // First, search by label
            ProcessSettings state = null;
            // Series with the same label are merged: pids 100 with [1,2] and 200 with [3,4], both
            // labelled the same, become one series [4,6] kept under the key of whichever the
            // iteration reached first.
            Iterator<Integer> it2 = result.keySet().iterator();
            while (it2.hasNext()) {
                ProcessSettings tmp = (ProcessSettings)result.get(it2.next());
                if (tmp.label.equals(st.label)) {
                    state = tmp;
                    break;
                }
            }

            if (state == null) {
                state = new ProcessSettings();
                // The count depends on how many merged series already exist, spaced 4096 apart
                // like recordSample.
                state.count = result.size()*4096-16776961;
                state.label = st.label;
                state.mode = st.mode;
            }

            for (int i=0, size=st.knownList.size(); i<size; i++) {
                // Temperature series, key -64, are converted to the configured unit and multiplied
                // by 10; every other value is copied as is.
                int stValue = (int) ((st.mode == -64) ? 10*pmw_settings.convertTemperatureAlt(decimalScale,st.knownList.get(i)) : st.knownList.get(i));

                if (state.knownList.size()>i) {
                    state.knownList.set(i, stValue+state.knownList.get(i));

                    // Second values are summed only where both series have an entry at this index.
                    if (st.excludedList.size()>i
                        && state.excludedList.size()>i) {
                        state.excludedList.set(i, st.excludedList.get(i)+state.excludedList.get(i));
                    }

                } else {
                    state.knownList.add(stValue);

                    if (st.excludedList.size()>i) {
                        state.excludedList.add(st.excludedList.get(i));
                    }
                }

                state.order += stValue;

                // Only real process series, with positive keys, feed the total; frequency,
                // temperature and pseudo series do not.
                if (st.mode > 0) {
                    if (total.knownList.size()>i) {
                        total.knownList.set(i, stValue+total.knownList.get(i));

                        if (st.excludedList.size()>i
                            && total.excludedList.size()>i) {
                            total.excludedList.set(i, st.excludedList.get(i)+total.excludedList.get(i));
                        }
                    } else {
                        // The total grows one index at a time, so index i is appended at the end
                        // of its lists.
                        total.knownList.add(i,stValue);

                        if (st.excludedList.size()>i) {
                            total.excludedList.add(i, st.excludedList.get(i));
                        }
                    }

                    total.order += stValue;
                }
            }

            //only add the state if it doesn't already exist
            if (!result.containsKey(state.mode))
                result.put(state.mode,state);
        }

        // The total's count is set after it is inserted, so it counts itself.
        if (computeTotal) {
            result.put(0,total);
            total.count = result.size()*4096-16776961;
        }

        return result;
	}

	/**
	 * Parses a file in the format saveRecording writes into this object's maps; any exception
	 * stops loading and is logged, keeping the rows read up to that point.
	 */
	final void loadRecording(Context context, String fName) {
	  	this.context = context;

		decimalScale = pmw_settings.getTempUnitMode(this.context);

		String line;

		try {
			// reading info from file
			Log.d("process_monitor_widget", "Loading recording file:"+fName);
				
			// The file name, without its directory, slash and four-character extension, is parsed
			// with the same pattern saveRecording uses, giving startTime.
			String shortName = fName.substring(fName.lastIndexOf('/'));
			String dateFormat = shortName.substring(1, shortName.length()-4);

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			startTime = formatter.parse(dateFormat);

			BufferedReader reader = new BufferedReader(new FileReader(fName), 8192);

			String rate, len;

			reader.readLine();// "System Tuner";
			reader.readLine();// "";

			rate = reader.readLine();
			len = reader.readLine();

			rate = rate.substring(rate.indexOf(": ")+2);
			len = len.substring(len.indexOf(": ")+2);

			// Header numbers are in hundredths of a second: a rate of 500 becomes 5 s and a total
			// of 6000 becomes 60 s.
			refreshRate = Integer.parseInt(rate)/100;
			recordingLength = Integer.parseInt(len)/100;

			Log.d("process_monitor_widget", "Recording refresh rate:"+refreshRate+" length:"+recordingLength);

			ProcessSettings total = new ProcessSettings();
			if (this.context != null)
    			total.label = this.context.getResources().getString(R.string.total);
			else
				total.label = "";
				
			// Reset here and set again only if some value carries a second number.
			fullData = false;

			// reading loop
			while ((line = reader.readLine()) != null) {
				// Tokens are label, key, a colon, then one token per sample, so values start at
				// index 3.
				String[] data = line.split(" ");

				boolean known_element = false;
				ProcessSettings state = new ProcessSettings();

				// The count uses the number of series present before this row is stored.
				state.count = states.size()*4096-16776961;
				state.label = data[0];
				state.mode = Integer.parseInt(data[1]);

                for (int i=3, numCols=data.length; i<numCols; i++) {
					int val = 0;
					int exclVal = 0;

					String[] tmp = data[i].split("\\|");

					val  = Integer.parseInt(tmp[0]);

					// A value without a bar, as in auxStates rows, gets a second value of zero.
					if (tmp.length == 2) {
						exclVal = Integer.parseInt(tmp[1]);
					}

					if (tmp.length == 2) {
						fullData = true;
					}

					// Temperature values are converted, cast to int, then multiplied by 10, and
					// get no second values.
					if (state.mode == -64) {
						val = (int) pmw_settings.convertTemperatureAlt(decimalScale,val)*10;
						state.order += val;
						state.knownList.add(val);
					} else {
						state.order += val;
						state.knownList.add(val);
						state.excludedList.add(exclVal);
					}

					// Positive keys are also summed into the total column by column, sample index
					// i-3.
					if (state.mode > 0) {
						if (total.knownList.size()>i-3) {
							total.knownList.set(i-3, val+total.knownList.get(i-3));
							total.excludedList.set(i-3, exclVal+total.excludedList.get(i-3));
						} else {
							total.knownList.add(val);
							total.excludedList.add(exclVal);
						}
						
						total.order += val;
					}
				}

				// A process row whose label matches an existing series is added into it up to the
				// shorter length and is not stored separately.
				if (state.mode > 0) {
					Iterator<ProcessSettings> it = states.values().iterator();
					while (it.hasNext()) {
						ProcessSettings ps1 = it.next();

						// merge processes with the same name
						int numElements = state.knownList.size();
						int perv_size = ps1.knownList.size();

						if (ps1.label.compareTo(state.label) == 0) {
							for (int i=0; i<numElements && i<perv_size; i++) {
								ps1.knownList.set(i, ps1.knownList.get(i) + state.knownList.get(i));
								ps1.excludedList.set(i, ps1.excludedList.get(i) + state.excludedList.get(i));
							}

							ps1.order += state.order;

							known_element = true;
							break;
						}
					}
				}

				// Unmerged rows go by key: pseudo range to auxStates, -256 and lower to
				// systemStates, all others to states.
				if (!known_element) {
					if (isPseudoState(state.mode)) {
						auxStates.put(state.mode,state);
					} else if (state.mode <= -256) {
						systemStates.put(state.mode,state);
					} else {
						states.put(state.mode,state);
					}
				}
			}

			// The total is stored at key 0 only after every row is read, and its count includes
			// itself.
			states.put(0,total);
			total.count = states.size()*4096-16776961;

			reader.close();

		} catch (Exception ex) {
			// Only the message is logged; the maps keep what was parsed before the failure.
			Log.e("process_monitor_widget", "Failed to load recording: "+ex.getMessage());
		}

	}//loadRecording
}
