/*
 * Copies /system/build.prop into a new timestamped file under the build screen's directory on a
 * background thread, then shows a toast naming that file.
 */
package ccc71.pmw.lib;

import android.widget.Toast;

import java.io.File;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.Formatter;
import ccc71.utils.android.BackgroundTask;

final class BuildPropBackupTask extends BackgroundTask {
	File backupFile;
	final BuildClickListener host;

	BuildPropBackupTask(BuildClickListener host) {
		this.host = host;
	}

	@Override
	protected final Object doInBackground(Object... params) {
	       // The name is "build." plus a timestamp, appended straight to buildDir, so buildDir
	       // needs its own trailing separator.
	       backupFile = new File(host.build.buildDir + "build." + Formatter.formatTimestamp());
	       String script = "dd if=/system/build.prop of=" + backupFile.getAbsolutePath() + "\n";
	       script += "chmod 777 " + backupFile.getAbsolutePath();
	       new ShellCommand(script, null, true, null, false, true);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// backupFile is set in doInBackground, which runs before this step.
		Toast.makeText(host.build, host.build.getResources().getString(StringIds.buildPropSaved) +
				" " + backupFile.getName(), Toast.LENGTH_SHORT).show();
	}
}
