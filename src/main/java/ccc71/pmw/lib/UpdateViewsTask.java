/*
 * Pushes the latest memory and storage figures into the pmw_memory screen's views, unless that
 * activity is finishing. Each of two pairs of bar labels gets layout weights summing to 100, so
 * their widths split by percentage. Afterwards the pie chart is given the current memory items and
 * five text views are refreshed from memory's fields.
 */
package ccc71.pmw.lib;

import android.widget.LinearLayout;
import android.widget.TextView;

import ccc71.pmw.process.MemoryMonitor;
import ccc71.utils.Formatter;

final class UpdateViewsTask implements Runnable {
private final MemoryMonitor stats;
final pmw_memory memory;

UpdateViewsTask( pmw_memory memory,  MemoryMonitor stats) {
	this.memory = memory;
	this.stats = stats;
}

@Override
public final void run() {
	// Nothing is updated once the activity is finishing, since its views may be going away.
	if (memory.isFinishing()==false) { 
		// Used RAM (total minus available) and available RAM get weights of 100 - p and p. For
		// example, with 30% available, cachedText takes weight 70 and buffersText 30.
		memory.cachedText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 100 - stats.getAvailablePercent()));
		memory.cachedText.setText(Formatter.formatSizeDecimal(stats.totalMemory - stats.availableMemory));

		memory.buffersText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, stats.getAvailablePercent()));
		memory.buffersText.setText(Formatter.formatSizeDecimal(stats.availableMemory));

		// Free and used storage split the same way, using the data partition's free percentage,
		// with kilobyte values cast to int for formatting.
		memory.freeText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, memory.storageStats.getDataFreePercent()));
		memory.freeText.setText(Formatter.formatSizeDecimal((int) memory.storageStats.dataFreeKb));
		memory.usedText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 100 - memory.storageStats.getDataFreePercent()));
		memory.usedText.setText(Formatter.formatSizeDecimal((int) (memory.storageStats.dataTotalKb - memory.storageStats.dataFreeKb)));
	
		memory.pieChart.setData(memory.memoryItems, false);

		// Each of these five labels shows the time field of its matching memory item, formatted in
		// decimal units.
		TextView tw =(TextView) memory.findViewById(ViewIds.aS); 
		tw.setText(Formatter.formatSizeDecimal((int) memory.usedMemory.time));
		tw =(TextView) memory.findViewById(ViewIds.il); 
		tw.setText(Formatter.formatSizeDecimal((int) memory.cachedMemory.time));
		tw =(TextView) memory.findViewById(ViewIds.aV);
		tw.setText(Formatter.formatSizeDecimal((int) memory.buffersMemory.time));
		tw =(TextView) memory.findViewById(ViewIds.ih); 
		tw.setText(Formatter.formatSizeDecimal((int) memory.freeMemory.time));
		tw =(TextView) memory.findViewById(ViewIds.ie); 
		tw.setText(Formatter.formatSizeDecimal((int) memory.otherMemory.time));
	}
}
};
