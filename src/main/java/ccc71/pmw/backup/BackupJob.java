/*
 * Base for root script jobs: a subclass supplies the script text and a label, and the final run
 * methods either execute that script or pass the job to the write and remount tasks, which report
 * through the given Handler.
 */
package ccc71.pmw.backup;

import android.content.Context;
import android.os.Handler;

import ccc71.pmw.process.ShellCommand;

public abstract class BackupJob {
	protected Context context;
	String label;

	protected static String SCRIPT_HEADER = "#!/system/bin/sh\n";
	static Object LOCK = new Object();

	protected abstract String buildScript();

	protected abstract String getLabel();

	public BackupJob(Context ctx) {
		context = ctx.getApplicationContext();
		label = getLabel();
	}

	public final void runScript(Handler handler) {
		String script = buildScript();
		// Runs as superuser under the shared shell lock; a non-null handler moves the run to a
		// background thread that posts the result.
		ShellCommand cmd = new ShellCommand(script, handler, true, null, false, true);
	}

	public final void runCopyTask(Handler handler) {
		WriteScriptTask task = new WriteScriptTask(this, handler);
		task.execute();
	}

	public final void runRemoveTask(Handler handler) {
		RemountTask task = new RemountTask(this, handler);
		task.execute();
	}

}
