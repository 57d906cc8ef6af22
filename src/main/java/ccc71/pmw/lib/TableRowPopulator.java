/*
 * Fills a tweak table on the UI thread with one row per process whose oom_adj maps to this table's
 * level index. Each row has an icon, a name coloured by system, running and excluded state, and a
 * memory size. Rows alternate the stripe colour, carry the pid as view id and share the activity's
 * tweakClickListener. When nothing matches, a single no-process message is shown instead.
 */
package ccc71.pmw.lib;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.utils.Formatter;

final class TableRowPopulator implements Runnable {
	/**
	 * Gives access to the tweak activity through its listener.
	 */
	final TableLoaderThread parent;
	private final TableLayout table;
	private final ProcessMonitor processes;
	private final LowMemoryKillerTuner helper;
	private final int pid;
	private final float textSize;
	private final int selectedTextColor;
	private final int normalTextColor;
	private final int dimmedTextColor;
	private final int stripeColor;

	TableRowPopulator(final TableLoaderThread parent, final TableLayout table, final ProcessMonitor processes, final LowMemoryKillerTuner helper,
			final int pid, final float textSize, final int selectedTextColor, final int normalTextColor,
			final int dimmedTextColor, final int stripeColor) {
		this.parent = parent;
		this.table = table;
		this.processes = processes;
		this.helper = helper;
		this.pid = pid;
		this.textSize = textSize;
		this.selectedTextColor = selectedTextColor;
		this.normalTextColor = normalTextColor;
		this.dimmedTextColor = dimmedTextColor;
		this.stripeColor = stripeColor;
	}

	@Override
	public final void run() {
		// Clearing first makes each load replace the old rows rather than append to them.
		table.removeAllViews();
		int line = 0;
		for (ProcessInfo proc : processes) {
			if (proc != null) {
				int id = helper.findLevelIndex(proc.oomAdj);
				// The pid field holds the level row index, so only processes in that level are
				// listed.
				if (id == pid) {
					boolean excluded = ProcessMonitor.isExcluded(proc.processName);
					boolean systemApp = ProcessMonitor.isSystemProcess(proc);
					boolean runningApp = (proc.appProcessInfo != null);
					
					// System processes that are neither running apps nor known apps are excluded
					// as a side effect of drawing. The excluded flag was read earlier, so this row
					// still shows the earlier state.
					if (systemApp && !runningApp && !ProcessMonitor.isKnownApp(proc.processName)) {
						processes.excludeProcess(proc);
					}
					
					TableRow row = new TableRow(parent.listener.tweakActivity);
					ImageView icon = new ImageView(parent.listener.tweakActivity);
					// The icon falls back from the process's own icon, to the running-app icon, to
					// the generic process icon.
					if (proc.icon != null)
						icon.setImageDrawable(proc.icon);
					else if ((proc.appProcessInfo != null))
						icon.setImageResource(StyleIds.runningAppIcon);
					else
						icon.setImageResource(StyleIds.processIcon);
										
					icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// The icon column is a fixed 32 wide and fills the row's height.
					row.addView(icon, new TableRow.LayoutParams (32, TableRow.LayoutParams.MATCH_PARENT) );
					
					TextView text = new TextView (parent.listener.tweakActivity);
					if (proc.label!=null)
						text.setText(proc.label);
					else
						text.setText(proc.processName);
					text.setPadding(5, 2, 2, 5);
					text.setTextSize(textSize);
					// subtracting 0x60000000 lowers the colour's alpha
					if (systemApp) {
						if (runningApp)
							text.setTextColor(selectedTextColor-1610612736);
						else if (excluded)
							text.setTextColor(normalTextColor-1610612736);
						else
							text.setTextColor(normalTextColor);
					}
					else {
						if (excluded)
							text.setTextColor(dimmedTextColor-1610612736);
						else
							text.setTextColor(dimmedTextColor);
					}
					    
					row.addView(text);
					
					text = new TextView (parent.listener.tweakActivity); 
					text.setPadding(2, 2, 2, 2); 
					text.setTextSize(textSize); 
					text.setGravity(Gravity.RIGHT); 
					// The memory value is formatted in decimal units and right-aligned.
					text.setText(Formatter.formatSizeDecimal(proc.memory)); 
					
					row.addView(text);
					// The line variable counts the rows added, so rows 0, 2, 4 and so on get the
					// stripe. The same counter drives the empty check below.
					if (line++ % 2 == 0)
						row.setBackgroundColor(stripeColor);
					
					// Click handlers read the pid back from the row id.
					row.setId(proc.pid);
					row.setOnClickListener(parent.listener.tweakActivity.tweakClickListener);					
					table.addView(row);					
				}					
			}
		}
		
		// The line counter stays 0 when no process matched, so a message is shown in place of an
		// empty table.
		if (line == 0) {
			TextView text = new TextView (parent.listener.tweakActivity);
			text.setPadding(5, 2, 2, 5);
			text.setTextSize(textSize);
			text.setText(parent.listener.tweakActivity.getString(StringIds.noProcessText));
			
			table.addView(text);					
		}


	}
};
