/*
 * Background task doing the same install for a BackupJob, under BackupJob.LOCK shared with
 * RemountTask. The buildScript text goes to a temp file, which the shell copies to the label path
 * with /system remounted read-write, then makes executable before removing the temp file.
 */
package ccc71.pmw.backup;

import android.os.Handler;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;
import ccc71.utils.android.PlatformCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class WriteScriptTask extends BackgroundTask {
	private final Handler handler;
	final BackupJob owner;

	WriteScriptTask(BackupJob j, Handler h) {
		super();
		owner = j;
		handler = h;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return writeScript();
	}

	private Void writeScript() {
		String script = owner.buildScript();
		synchronized (BackupJob.LOCK) {
			if (script != null) {
				// If writing the temp file throws IOException, the shell step is skipped and only
				// the check below runs.
				try {
					File of = new File(PlatformCompat.getInstance().getDataDir(owner.context) + "/99pmw_script.tmp");
					BufferedWriter out = new BufferedWriter(new FileWriter(of), 256);

					out.write(script);
					out.close();

					String copy = ShellCommand.prepareFile(owner.context, "cp");
					String commands = "mount -o remount,rw /dev/block/mtdblock3 /system\n";
					commands += copy + " " + of.getAbsolutePath() + " " + owner.label + "\n";
					commands += "rm " + of.getAbsolutePath() + "\n";
					commands += "chmod 755 " + owner.label + "\n";
					commands += "mount -o remount,ro /dev/block/mtdblock3 /system\n";
					new ShellCommand(commands, null, true, null, false, true);
				} catch (IOException ex) {}
			}
			if (handler != null) {
				// Sends 1 when the label file is absent afterwards and 0 when it is present.
				if (!new File(owner.label).exists()) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}
		return null;
	}
}
