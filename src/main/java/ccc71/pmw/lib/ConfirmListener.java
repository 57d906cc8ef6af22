/*
 * Dialog button handler for pmw_cpu. Any click starts a KillVirtuousTask, which restarts
 * virtuous_oc in the background.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

final class ConfirmListener implements android.content.DialogInterface.OnClickListener {
	final pmw_cpu cpu;

	ConfirmListener(pmw_cpu pmw_cpu1) {
		cpu = pmw_cpu1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		(new KillVirtuousTask(this)).execute(new Void[0]);
	}
}
