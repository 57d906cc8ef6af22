/*
 * Background task that, under BackupJob.LOCK, runs a shell sequence that remounts /system
 * read-write, deletes the owner's label file and remounts it read-only. It then sends the handler
 * 1 if the file still exists or 0 if it is gone. The shared lock keeps it from overlapping
 * WriteScriptTask.
 */
package ccc71.pmw.backup;

import android.os.Handler;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.io.File;

final class RemountTask extends BackgroundTask {
	private final Handler handler;
	final BackupJob owner;

	RemountTask(BackupJob j, Handler h) {
		super();
		owner = j;
		handler = h;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return removeScript();
	}

	private Void removeScript() {
		synchronized (BackupJob.LOCK) {
			String commands = "mount -o remount,rw /dev/block/mtdblock3 /system\n";
			commands += "rm " + owner.label + "\n";
			commands += "mount -o remount,ro /dev/block/mtdblock3 /system\n";
			new ShellCommand(commands , null, true, null, false, true);
			if (handler != null) {
				if (new File(owner.label).exists()) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}
		return null;
	}
}
