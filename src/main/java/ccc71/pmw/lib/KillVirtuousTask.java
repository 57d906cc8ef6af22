/*
 * Restarts virtuous_oc. It refreshes a ProcessMonitor from /proc and looks for a running
 * /system/xbin/virtuous_oc. The script kills that process by pid if it was found, then launches
 * the binary again in the background with &.
 */
package ccc71.pmw.lib;

import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

final class KillVirtuousTask extends BackgroundTask {
	final ConfirmListener listener;

	KillVirtuousTask(ConfirmListener confirmlistener) {
		listener = confirmlistener;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		ProcessMonitor processmonitor = new ProcessMonitor(listener.cpu);
		processmonitor.refreshFromProc(false, false);
		ProcessInfo processinfo = processmonitor
				.findProcess("/system/xbin/virtuous_oc");
		StringBuilder stringbuilder = new StringBuilder();
		// kill a running instance, then start it again
		if (processinfo != null)
			stringbuilder.append((new StringBuilder("kill ")).append(processinfo.pid)
					.append("\n").toString());
		StringBuilder stringbuilder1 = stringbuilder
				.append("/system/xbin/virtuous_oc &\n");
		// The ShellCommand is not kept, and the task returns null without checking the outcome.
		new ShellCommand(stringbuilder1.toString(), null, true, null, false,
				false);
		return null;
	}
}
