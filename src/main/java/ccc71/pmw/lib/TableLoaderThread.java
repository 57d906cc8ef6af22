/*
 * Loads the process list for one tweak level on a worker thread, then hands the drawing to a
 * TableRowPopulator posted on the handler. Colours and text size come from settings first, and the
 * processes are refreshed and given their oom_adj values before sorting. The pid field carries the
 * seekBarIds row index chosen by TweakClickListener, not a process id.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.widget.TableLayout;

import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.process.ProcessMonitor;

final class TableLoaderThread extends Thread {
	final TweakClickListener listener;
	private final Handler handler;
	private final TableLayout table;
	private final LowMemoryKillerTuner helper;
	private final int pid;
	
	TableLoaderThread(TweakClickListener listener, Handler handler, TableLayout table, LowMemoryKillerTuner helper, int pid) {
		this.listener = listener;
		this.handler = handler;
		this.table = table;
		this.helper = helper;
		this.pid = pid;
	}

	@Override
	public final void run() {
		super.run();
		// Settings are read here, off the UI thread, and passed to the runnable as plain values.
		final int dimmedTextColor = pmw_settings.getDimmedTextColor(listener.tweakActivity);
		final int normalTextColor = pmw_settings.getNormalTextColor(listener.tweakActivity);
		final int stripeColor = pmw_settings.getStripeColor(listener.tweakActivity);
		final float textSize = pmw_settings.getFontSize(listener.tweakActivity);
		final int selectedTextColor = pmw_settings.getSelectedTextColor(listener.tweakActivity);
		ProcessMonitor processes = new ProcessMonitor(listener.tweakActivity);
		processes.refreshProcesses(true, true, false);
		// The oom_adj values must be filled in before the populator maps each process to a level.
		processes.updateAllOomAdj();
		
		processes.setSortMode(64);
		
		// The post runs the table drawing on the thread that owns the handler.
		handler.post(new TableRowPopulator(this, table, processes, helper, pid, textSize, selectedTextColor,
				normalTextColor, dimmedTextColor, stripeColor));
	}
}
