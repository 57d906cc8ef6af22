/*
 * Background task that, under ScriptRunner.lock, runs a shell sequence that remounts /system
 * read-write, deletes the owner's filePath and remounts it read-only. It then sends the handler 1
 * if the file still exists or 0 if it is gone. The lock is shared with WriteParamScriptTask and
 * scriptExists.
 */
package ccc71.pmw.backup;

import android.os.Handler;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.io.File;

final class RemoveScriptTask extends BackgroundTask {
	private final Handler handler;
	final ScriptRunner owner;

	RemoveScriptTask(ScriptRunner s, Handler h) {
		super();
		owner = s;
		handler = h;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return removeScript();
	}

	private Void removeScript() {
		synchronized (ScriptRunner.lock) {
			String commands = "mount -o remount,rw /dev/block/mtdblock3 /system\n";
			commands += "rm " + owner.filePath + "\n";
			commands += "mount -o remount,ro /dev/block/mtdblock3 /system\n";
			new ShellCommand(commands, null, true, null, false, true);
			if (handler != null) {
				if (new File(owner.filePath).exists()) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}
		return null;
	}
}
