/*
 * Base for a script kept at the path given by getScriptSource. runScript passes the built text
 * straight to ShellCommand, while writeParamScript and removeScript install or delete the file in
 * background tasks. All instances share one static lock, which also guards scriptExists.
 */
package ccc71.pmw.backup;

import android.content.Context;
import android.os.Handler;

import ccc71.pmw.process.ShellCommand;

import java.io.File;

public abstract class ScriptRunner {
	protected static String header= "#!/system/bin/sh\n";
	/**
	 * Set during base construction, before a subclass constructor body runs, so getScriptSource
	 * cannot rely on subclass fields.
	 */
	String filePath = getScriptSource();
	static int successCode = 1;
	static int failureCode = 0;

	static Object lock = new Object();

	final public void runScript(Object data, Handler handler) {
		String commands = buildScript(data);
		new ShellCommand(commands, handler, true, null, false, true);
	}

	final public void removeScript(Handler handler) {
		(new RemoveScriptTask(this, handler)).execute(new Void[0]);
	}

	final public void writeParamScript(Context context, Object data, Handler handler) {
		(new WriteParamScriptTask(this, data, context, handler)).execute(new Void[0]);
	}

	final public boolean scriptExists() {
		boolean result = true;
		synchronized (lock) {
			if (!new File(filePath).exists()) {
				result = false;
			}
		}
		return result;
	}

	abstract protected String buildScript(Object data);
	abstract protected String getScriptSource();
}
