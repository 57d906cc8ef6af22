/*
 * Background task that installs a ScriptRunner's script. It writes the built text to a temp file
 * in the app data directory, then shell commands copy it to filePath on a remounted /system, make
 * it executable and remount read-only. Finally it reports through the handler.
 */
package ccc71.pmw.backup;

import android.content.Context;
import android.os.Handler;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;
import ccc71.utils.android.PlatformCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class WriteParamScriptTask extends BackgroundTask {
	private final Context context;
	private final Handler handler;
	private final Object data;
	final ScriptRunner owner;

	WriteParamScriptTask(ScriptRunner s, Object data, Context context, Handler h) {
		super();
		owner = s;
		this.data = data;
		this.context = context;
		handler = h;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return writeScript();
	}

	private Void writeScript() {
		// Built before taking ScriptRunner.lock; a null script skips the write, but the handler is
		// still told.
		String script = owner.buildScript(data);
		synchronized (ScriptRunner.lock) {
			if (script != null) {
				try {
					// The temp name differs from WriteScriptTask's, whose lock is separate; an
					// IOException here skips the shell step silently.
					File of = new File(PlatformCompat.getInstance().getDataDir(context) + "/99pmw_script_param.tmp");
					BufferedWriter out = new BufferedWriter(new FileWriter(of), 256);

					out.write(script);
					out.close();

					String copy = ShellCommand.prepareFile(context, "cp");
					String commands = "mount -o remount,rw /dev/block/mtdblock3 /system\n";
					commands += copy + " " + of.getAbsolutePath() + " " + owner.filePath + "\n";
					commands += "rm " + of.getAbsolutePath() + "\n";
					// 755 lets the owner write and everyone read and execute the file.
					commands += "chmod 755 " + owner.filePath + "\n";
					commands += "mount -o remount,ro /dev/block/mtdblock3 /system\n";
					new ShellCommand(commands, null, true, null, false, true);
				} catch (IOException ex) {}
			}
			if (handler != null) {
				// successCode (1) is sent when filePath is absent afterwards, failureCode (0) when
				// it exists.
				if (!new File(owner.filePath).exists()) {
					handler.sendEmptyMessage(ScriptRunner.successCode);
				} else {
					handler.sendEmptyMessage(ScriptRunner.failureCode);
				}
			}
		}
		return null;
	}
}
