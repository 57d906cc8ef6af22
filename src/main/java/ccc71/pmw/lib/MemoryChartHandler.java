/*
 * Turns a shell command's output lines into memory figures. The leading number on each of the
 * first five lines gives used, pss, cached, slab and buffers, and an optional sixth line is added
 * to buffers. A free figure is derived from memory.storageStats. All six are then written to text
 * views and to the pie chart on the pmw_memory screen. Too few lines, or any exception during the
 * update, replaces the six status lines with an error message.
 */
package ccc71.pmw.lib;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.Formatter;
import ccc71.utils.TimedCount;
import ccc71.utils.ccc71_piechartview;

import java.util.ArrayList;
import java.util.List;

final class MemoryChartHandler extends Handler {
	final pmw_memory memory;

	MemoryChartHandler(pmw_memory pmw_memory1) {
		this.memory = pmw_memory1;
	}

	/**
	 * Returns the first whitespace-delimited token as an int, or 0 if it is not a number or the
	 * string is null. For example "1234 kB" gives 1234, while "  1234" gives 0, because splitting
	 * on a leading separator yields an empty first token.
	 */
	private static int parseLeadingInt(String string) {
		int value = 0;
		try {
			String[] parts = string.split("[ \t]+");
			if (parts.length > 0) {
				value = Integer.parseInt(parts[0]);
			}
		} catch (Exception ex) {
			// not a number: keep 0
		}
		return value;
	}

	public final void handleMessage(Message message) {
		ArrayList<String> result = message.getData().getStringArrayList(ShellCommand.OUTPUT_KEY);
		Log.d("process_monitor_widget", "Received internal data with " + result.size() + " lines");
		// Five lines are the minimum, one for each of used, pss, cached, slab and buffers.
		if (result.size() >= 5) {
			try {
				int used = parseLeadingInt(result.get(0));
				int pss = parseLeadingInt(result.get(1));
				int cached = parseLeadingInt(result.get(2));
				int slab = parseLeadingInt(result.get(3));
				int buf = parseLeadingInt(result.get(4));
				// When a sixth line is present, it is counted together with the fifth as buffers.
				if (result.size() >= 6)
					buf += parseLeadingInt(result.get(5));
				TimedCount used_secs = new TimedCount(-32640, used);
				TimedCount pss_secs = new TimedCount(-3190704, pss);
				TimedCount cached_secs = new TimedCount(-8323200, cached);
				TimedCount slab_secs = new TimedCount(-11477168, slab);
				TimedCount buf_secs = new TimedCount(-8355585, buf);
				// Free is derived rather than read: dataTotalKb minus dataFreeKb minus used,
				// cached and buffers, with pss and slab left out. For example, 1000000 - 400000 -
				// 200000 - 100000 - 50000 = 250000. The free text view below repeats this
				// expression, so the two must be changed together.
				TimedCount free_secs = new TimedCount(-1, memory.storageStats.dataTotalKb - memory.storageStats.dataFreeKb - used - cached - buf); //ffffff

				ccc71_piechartview myPieChart = (ccc71_piechartview) memory.findViewById(ViewIds.memory_pie_chart);
				List<TimedCount> vals = new ArrayList<TimedCount>(0);
				vals.clear();
				vals.add(used_secs);
				vals.add(pss_secs);
				vals.add(cached_secs);
				vals.add(slab_secs);
				vals.add(buf_secs);
				vals.add(free_secs);
				((TextView)memory.findViewById(ViewIds.text_used)).setText(Formatter.formatSizeDecimal(used));
				((TextView)memory.findViewById(ViewIds.text_pss)).setText(Formatter.formatSizeDecimal(pss));
				((TextView)memory.findViewById(ViewIds.text_cached)).setText(Formatter.formatSizeDecimal(cached));
				((TextView)memory.findViewById(ViewIds.text_slab)).setText(Formatter.formatSizeDecimal(slab));
				((TextView)memory.findViewById(ViewIds.text_buffers)).setText(Formatter.formatSizeDecimal(buf));
				((TextView)memory.findViewById(ViewIds.text_free)).setText(Formatter.formatSizeDecimal((int) (memory.storageStats.dataTotalKb - memory.storageStats.dataFreeKb - used - cached - buf)));

				// The six counts are passed in the order they were added, and invalidate asks the
				// view to redraw with them.
				myPieChart.setData(vals, false);
				myPieChart.invalidate();
			} catch (Exception e) {
				// Any exception while building or showing the figures puts its text on the first
				// status line and blanks the other five.
				Log.e("process_monitor_widget", "Exception " + e);
				((TextView) memory.findViewById(ViewIds.status_line)).setText("Exception:\n" + e);
				((TextView)memory.findViewById(ViewIds.status_line_second)).setText("");
				((TextView)memory.findViewById(ViewIds.status_line_third)).setText("");
				((TextView)memory.findViewById(ViewIds.status_line_fourth)).setText("");
				((TextView)memory.findViewById(ViewIds.status_line_fifth)).setText("");
				((TextView)memory.findViewById(ViewIds.status_line_sixth)).setText("");
			}
		} else {
			Resources res = memory.getResources();
			((TextView) memory.findViewById(ViewIds.status_line)).setText(res.getString(StringIds.memory_read_failed));
			((TextView)memory.findViewById(ViewIds.status_line_second)).setText("");
			((TextView)memory.findViewById(ViewIds.status_line_third)).setText("");
			((TextView)memory.findViewById(ViewIds.status_line_fourth)).setText("");
			((TextView)memory.findViewById(ViewIds.status_line_fifth)).setText("");
			((TextView)memory.findViewById(ViewIds.status_line_sixth)).setText("");
			// With fewer than five lines, the first line, if there is one, is logged to help see
			// what came back.
			if (result.size() > 0)
				Log.d("process_monitor_widget", "Received " + result.get(0));
		}
	}
}
