package ccc71.pmw.process;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import ccc71.utils.ShellExecutor;
import ccc71.utils.ShellProcess;
import ccc71.utils.android.PlatformCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Runs shell command text either on one persistent root shell shared by all instances or, without
 * root, as a separate process per line, collecting stdout and stderr lines. With a Handler the run
 * happens on a minimum-priority thread and ends with a Message whose what is 0 or -1, whose obj is
 * the caller's token and whose data optionally holds the output; without one it runs inside the
 * constructor. openSuShell first probes su with a throwaway shell, then opens the long-lived one,
 * records its pid and kills the shell recorded before it. cancel stops a running command by
 * closing its shell.
 */
public final class ShellCommand implements Runnable {
	private String command;
	private Handler callback;
	private boolean synchronizedRun;
	private boolean superUser;
	private Object token;
	private boolean includeOutput;
	public static String OUTPUT_KEY = "output";
	private ShellProcess userShell;
	/**
	 * Shared by every instance; all four are reset to null together whenever the root shell is
	 * closed or fails.
	 */
	private static ShellProcess suShell;
	private static OutputStream suStdin;
	private static BufferedReader suStdout;
	private static BufferedReader suStderr;
	public static int MAX_RETRIES = 5;
	/**
	 * Counts open attempts; with MAX_RETRIES 5, attempts with counts 0 to 4 run and later calls
	 * only return suAvailable until a success or cancel resets it to 0.
	 */
	private static int suFailures = 0;
	private ArrayList<String> output = new ArrayList<String>();
	private static Object suLock = new Object();
	/**
	 * Volatile because cancel is called from another thread while run is looping.
	 */
	private volatile boolean busy = false;
	private volatile boolean cancelled = false;
	public static boolean suAvailable = true;

	public ShellCommand() {
		if (suShell == null)
			openSuShell();
	}

	/**
	 * waitFor only matters for root commands, where it serializes them on suLock; a null handler
	 * runs the command synchronously here.
	 */
	public ShellCommand(String cmd, Handler handler, boolean su, Object tok, boolean output, boolean waitFor) {
		command = cmd;
		callback = handler;
		superUser = su;
		token = tok;
		includeOutput = output;
		synchronizedRun = waitFor;
		if (callback != null) {
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		} else
			this.run();
	}

	public static String prepareFile(Context ctx, String fileName) {
		// Returns the target path immediately, while the writer thread may still be writing the
		// file.
		return writeFileAsync(ctx, fileName, false);
	}

	public static String writeFileAsync(Context ctx, String fileName, boolean makeExec) {
		String filePath = PlatformCompat.getInstance().getDataDir(ctx) + "/" + fileName;
		final File file = new File(filePath);
		Thread writer = new BinaryInstaller(file, makeExec, ctx, fileName, filePath);
		writer.setPriority(Thread.MIN_PRIORITY);
		writer.start();
		return filePath;
	}


	public final void cancel() {
		// The flag is set first so the read loops in run stop; a busy root command also discards
		// the shared shell, so the next root command opens a fresh one.
		cancelled = true;
		if (busy) {
			if (superUser) {
				Log.w("process_monitor_widget", "Destroying SU shell");
				if (suShell != null)
					suShell.close();
				suShell = null;
				suStdin = null;
				suStdout = null;
				suStderr = null;
				suFailures = 0;
			} else {
				Log.w("process_monitor_widget", "Destroying user shell");
				if (userShell != null)
					userShell.close();
			}
		} else {
			if (superUser)
				Log.i("process_monitor_widget", "SU shell not busy");
			else
				Log.i("process_monitor_widget", "User shell not busy");
		}
	}

	/**
	 * Returns the live list rather than a copy; the lock is held only while returning it.
	 */
	public final ArrayList<String> getOutput() {
		synchronized (output) {
			return output;
		}
	}

	private static synchronized boolean openSuShell() {
		if (suShell == null && suFailures++ < MAX_RETRIES) {
			synchronized (suLock) {
				File pidFile = new File("/data/system/st_shell_pid");
				String pidString = null;
				try {
					// a failure reading the previous shell pid is not fatal
					if (pidFile.exists()) {
						try {
							BufferedReader br = new BufferedReader(new FileReader(pidFile), 10);
							pidString = br.readLine();
							br.close();
						} catch (Exception ex) {
						}
					}
					// The first PATH directory holding su wins; a missing PATH throws and is
					// caught below as no root.
					String[] paths = System.getenv("PATH").split(":");
					String suBinary = null;
					for (int i = 0; i < paths.length; i++) {
						File suFile = new File(paths[i] + "/su");
						if (suFile.exists()) {
							Log.d("process_monitor_widget", "SU binary found in " + paths[i]);
							suBinary = suFile.getAbsolutePath();
							break;
						}
					}
					if (suBinary != null) {
						suShell = ShellExecutor.exec(suBinary);
						suStdin = suShell.getStdin();
						// The probe shell only runs exit: status 0 means root was granted, 1 is
						// logged as refused and anything else as a non-rooted device.
						StringBuilder suCmd2 = new StringBuilder();
						suCmd2.append("exit\n");
						writeRaw(suCmd2.toString());
						suStdin.flush();
						int status = suShell.waitForExit();
						if (status != 0) {
							if (status == 1)
								Log.w("process_monitor_widget", "SU access refused!");
							else
								Log.w("process_monitor_widget", "Non-rooted device!");
							suAvailable = false;
							suShell.close();
							suShell = null;
							suStdin = null;
						} else {
							suFailures = 0;
							suAvailable = true;
							suShell.close();
							// The probe shell is closed and a second shell is kept open for
							// commands.
							suShell = ShellExecutor.exec(suBinary);
							suStdin = suShell.getStdin();
							suStdout = new BufferedReader(new InputStreamReader(suShell.getStdout()), 2048);
							suStderr = new BufferedReader(new InputStreamReader(suShell.getStderr()), 128);
							// Stores this shell's pid ($$) so the next opening can kill it.
							writeRaw("echo $$ > /data/system/st_shell_pid\n");
							writeRaw("chmod 644 /data/system/st_shell_pid\n");
							// if pidString exists and process is running, kill it
							if (pidString != null && pidString.matches("[0-9]+") && new File("/proc/" + pidString).exists()) {
								writeRaw("kill -9 " + pidString + "\n");
							}
							Log.i("process_monitor_widget", "Loaded SU shell");
						}
					} else {
						Log.w("process_monitor_widget", "SU binary not found, non-rooted device!");
						suAvailable = false;
					}
				} catch (Exception er) {
					Log.w("process_monitor_widget", "Issue gaining SU priviledges! Please contact developper if incorrect!");
					suAvailable = false;
					if (suShell != null) {
						suShell.close();
						suShell = null;
					}
				}
			}
		}
		return suAvailable;
	}

	/**
	 * Writes UTF-8 without flushing; callers flush when a batch is complete.
	 */
	private static void writeRaw(String command) throws IOException {
		suStdin.write(command.getBytes("UTF-8"));
	}

	/**
	 * The blank echo forces the sentinel onto its own line even when the command's output lacks a
	 * trailing newline, and the sentinel marks where this command's output ends; "a", "b", "",
	 * SU_SHELL_OK gives [a, b]. While nothing is ready it writes a newline and sleeps 100 ms. A
	 * null line from a dead shell throws, and run then resets the shell.
	 */
	private void runOnSuShell(String cmd, ArrayList<String> output) throws IOException {
		writeRaw(cmd);
		writeRaw("echo \"\"\n");
		writeRaw("echo \"SU_SHELL_OK\"\n");
		suStdin.flush();
		while (!cancelled) {
			if (suStdout.ready() == false) {
				suStdin.write('\n');
				SystemClock.sleep(100);
				continue;
			}
			String stdOut = suStdout.readLine();
			if (stdOut.equals("SU_SHELL_OK"))
				break;
			output.add(stdOut);
		}
		// remove an empty last line - from echo
		if (output.size() != 0 && output.get(output.size() - 1).equals("")) {
			output.remove(output.size() - 1);
		}
		// Only stderr that is already buffered is read, so later error lines are left for the next
		// command.
		while (suStderr.ready()) {
			output.add(suStderr.readLine());
		}
	}

	@Override
	@SuppressWarnings("resource")
	public final void run() {
		busy = true;

		try {
			ArrayList<String> output = new ArrayList<String>();
			String commands[];
			if (superUser) {
				// A final newline is needed for the shell to execute the last line.
				if (command.length() > 0 && command.charAt(command.length() - 1) != '\n') {
					command = command + "\n";
				}
				if (suShell == null)
					openSuShell();
				if (suShell != null) {
					// Holding suLock keeps concurrent commands from interleaving on the shared
					// streams and mixing their output.
					if (synchronizedRun) {
						synchronized (suLock) {
							runOnSuShell(command, output);
						}
					} else
						runOnSuShell(command, output);
				} else
					throw new IOException("SU shell not available");
			} else {
				// Each non-empty line is passed to its own exec call with stdin closed; stdout is
				// read to its end unless cancelled, stderr only while ready.
				commands = command.split("\n");
				BufferedReader br;
				for (int i = 0; i < commands.length; i++) {
					String cmd = commands[i];
					if (cmd.length() == 0)
						continue;
					userShell = ShellExecutor.exec(cmd);
					userShell.getStdin().close();
					br = new BufferedReader(new InputStreamReader(userShell.getStdout()), 128);
					String stdout;
					while ((stdout = br.readLine()) != null && cancelled == false)
						output.add(stdout);
					br = new BufferedReader(new InputStreamReader(userShell.getStderr()), 128);
					while (br.ready()) {
						output.add(br.readLine());
					}
					userShell.waitForExit();
					userShell.close();
				}
			}
			// Results of a cancelled run are discarded and no message is sent.
			if (cancelled == false)
				if (output.size() != 0) {
					synchronized (this.output) {
						this.output.addAll(output);
					}
				}
			if (cancelled == false && callback != null) {
				Message msg = new Message();
				msg.what = 0; // OK
				msg.obj = token;
				if (includeOutput) {
					Bundle data = new Bundle();
					data.putStringArrayList(OUTPUT_KEY, this.output);
					msg.setData(data);
				}
				callback.sendMessage(msg);
			}
		} catch (Exception ex) {
			// The try block's local list is out of scope here, so the failure text goes into the
			// output field that the failure message carries.
			String exMsg = ex.getMessage();
			if (exMsg != null) {
				Log.e("process_monitor_widget", "Failed to run cmd: " + exMsg);
				output.add("Failed to run: " + exMsg);
			} else {
				Log.e("process_monitor_widget", "Failed to run cmd " + command);
				output.add("Failed to run command");
			}
			// A failed root run discards the shared shell so the next root command reopens it.
			if (superUser) {
				if (suShell != null) {
					suShell.close();
					suShell = null;
				}
				suStdin = null;
				suStdout = null;
				suStderr = null;
			} else {
				if (userShell != null) {
					userShell.close();
					userShell = null;
				}
			}
			if (cancelled == false && callback != null) {
				Message msg = new Message();
				msg.what = -1; // failure
				msg.obj = token;
				if (includeOutput) {
					Bundle data = new Bundle();
					data.putStringArrayList(OUTPUT_KEY, this.output);
					msg.setData(data);
				}
				callback.sendMessage(msg);
			}
		}

		busy = false;
	}

	@SuppressWarnings("resource")
	public static void closeSuShell() {
		if (suShell != null) {
			suShell.close();
			suShell = null;
			suStdin = null;
			suStdout = null;
			suStderr = null;
		}
	}

}
