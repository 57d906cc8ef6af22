/*
 * Builds the analyzer's summary and process tables from the recorder's per-id states.
 * doInBackground filters the states into a list sorted by descending order value and builds a
 * parallel list of ProcessInfo entries; onPostExecute walks both by the same index to create one
 * row per entry. Ids at or below zero go to the summary table above a separator line, positive ids
 * to the process table, while core ids -48 to -16 merge into one average-frequency row and id -64
 * becomes a temperature row.
 */
package ccc71.pmw.lib;

import android.view.ViewGroup.LayoutParams;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.pmw.process.ProcessSettings;
import ccc71.utils.Formatter;
import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;

final class AnalyzerUpdateTask extends BackgroundTask {
	final pmw_analyzer analyzer;
	/**
	 * Filled in doInBackground; rows must stay index-aligned with stats because onPostExecute
	 * reads both at the same index.
	 */
	private final ArrayList stats;
	private final ArrayList rows;

	AnalyzerUpdateTask(pmw_analyzer _analyzer, ArrayList _stats, ArrayList _rows) {
		analyzer = _analyzer;
		stats = _stats;
		rows = _rows;
	}
	@Override
	protected final Object doInBackground(Object... arg0) {
		final HashMap<Integer, ProcessSettings> map = analyzer.recorder.getStates();
		if (map != null) {
			for (ProcessSettings stat : map.values()) {
				if (!pmw_recorder.isPseudoState(stat.mode)) {
					// Positive ids whose order is below timeSpan times hideLevel are only counted
					// in processCount and left out: with timeSpan 1000 and hideLevel 2, an order
					// of 1500 is skipped.
					if ((stat.order < analyzer.timeSpan * analyzer.hideLevel) && (stat.mode > 0)) {
						analyzer.processCount++;
						continue;
					}
					if (analyzer.hiddenProcesses.contains(stat.mode))
						continue;
					if (stat.mode == 0) 
						analyzer.refreshCount = stat.order; // total used for the percentages
					
					// keep the list sorted by descending value
					final int cnt = stats.size();
					boolean found = false;
					// Inserts before the first entry with a strictly smaller order, so equal
					// orders keep arrival order: adding 5 to [9, 5, 2] gives [9, 5, 5, 2] with the
					// new entry third.
					for (int i = 0; i < cnt; i++) {
						final ProcessSettings o1 = (ProcessSettings) stats.get(i);
						if (o1.order < stat.order) {
							stats.add(i, stat);
							found = true;
							break;
						}
					}
					if (found == false)
						stats.add(stat);
				}
			}
			final int cnt = stats.size();
			for (int i = 0; i < cnt; i++) {
				final ProcessSettings item = (ProcessSettings) stats.get(i);
				final ProcessInfo ent = ProcessMonitor.newProcessEntry(analyzer, item.label);
				// pid is overwritten with the state's mode, the id used afterwards to choose the
				// table, the row id and the formatting.
				ent.pid = item.mode;
				rows.add(ent); //add it at the last position
			}
		}
		return null;
	}
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		final TableLayout dataview = (TableLayout)analyzer.findViewById(LayoutIds.analyzer_summary_table);
		dataview.removeAllViews();
		final TableLayout notesview = (TableLayout)analyzer.findViewById(LayoutIds.analyzer_process_table);
		notesview.removeAllViews();
		TableRow rowCore = null;
		TableRow rowTemp = null;
		int freqCount = 0;
		int freqValue = 0;
		float tempValue = 0;
		int i = 0;
		final int cnt = stats.size();
		for (int j = 0; j < cnt; j++) {
			final ProcessSettings item = (ProcessSettings) stats.get(j);
			final ProcessInfo info = (ProcessInfo) rows.get(j);
			final TableRow row = new TableRow(analyzer);
			ImageView icon = new ImageView(analyzer);
			if (info.icon != null)
				icon.setImageDrawable(info.icon);
			else if (item.mode > 0) {
				icon.setImageResource(DrawableIds.ic_process);
			} else if (item.mode == 0) {
				icon.setImageResource(DrawableIds.ic_system);
			}
			
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			icon.setLayoutParams(new TableRow.LayoutParams(32, LayoutParams.MATCH_PARENT));
			row.addView(icon);
			final TextView name = new TextView(analyzer);
			if (info.label != null)
				name.setText(info.label);
			else
				name.setText(info.packageName);
			name.setPadding(5, 2, 2, 5);
			name.setTextSize(analyzer.zoomLevel);
			// The selected row and id 0 are drawn white; other names use the state's count as
			// their text color.
			if ((info.pid == analyzer.pendingAction) || (info.pid == 0))
				name.setTextColor(Color.WHITE);
			else
				name.setTextColor(item.count);
			row.addView(name);
			final TextView time = new TextView(analyzer);
			time.setPadding(2, 2, 2, 2);
			time.setTextSize(analyzer.zoomLevel);
			time.setGravity(Gravity.RIGHT);
			// CPU cores are merged into a single row showing the average frequency
			if ((info.pid <= -16) && (info.pid >= -48) && (item.knownList.size() != 0)) {
				freqValue = freqValue + ((item.order * 10) / item.knownList.size());
				freqCount = freqCount + 1;
				rowCore = row;
			} else if ((info.pid == -64) && (item.knownList.size() != 0)) {
				// Order divided by ten times the sample count: order 3500 over 10 samples gives
				// 35.0.
				tempValue = (float) item.order / (item.knownList.size() * 10);
				rowTemp = row;
			} else {
				switch (info.pid) {
					case 0:
						// With showHidden set, id 0 shows a share of timeSpan: order 500 with
						// timeSpan 1000 passes 50 to formatPercent. Otherwise, or when timeSpan is
						// zero, order is shown as seconds at one hundredth per unit.
						if ((analyzer.showHidden) && (analyzer.timeSpan != 0)) {
							time.setText(Formatter.formatPercent((long) ((item.order * 100) / analyzer.timeSpan)));
						} else {
							time.setText(Formatter.formatSeconds(((float) item.order) / 100));
						}
						break;
					default:
						if ((analyzer.showHidden) && (analyzer.refreshCount != 0)) {
							// Other ids pass 10000*order/refreshCount, e.g. order 25 with
							// refreshCount 1000 gives 250; the long multiplier keeps the product
							// from overflowing int.
							time.setText(Formatter.formatPercent(10000L * item.order / analyzer.refreshCount));
						} else {
							time.setText(Formatter.formatSeconds(((float) item.order) / 100));
						}
						break;
				}

				row.addView(time);
				row.setId(info.pid);
				row.setOnClickListener(analyzer.menuClickListener);
				// The first summary row is followed by a two-pixel separator; later rows are
				// inserted at childCount-1, just above it, so the separator stays last.
				if (info.pid <= 0) {
					i = dataview.getChildCount();
					if (i == 0) {
						dataview.addView(row);
						TableRow.LayoutParams layout = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 2);
						View line = new View(analyzer);
						line.setBackgroundResource(DrawableIds.separator_line);
						line.setLayoutParams(layout);
						dataview.addView(line);
					} else {
						dataview.addView(row, i - 1);
					}
				} else {
					analyzer.registerForContextMenu(row);
					notesview.addView(row);
					// Every second process row, counted after it is added, gets the graphMode
					// background.
					if ((notesview.getChildCount() % 2) == 0) {
						row.setBackgroundColor(analyzer.graphMode);
					}
				}
			}
		}
		if ((rowCore != null) && (freqCount != 0)) {
			// The kept core row holds the icon and that core's name view; the name view is swapped
			// for a generic label plus the average, e.g. 3000/2 = 1500 passed to formatFrequency.
			rowCore.removeViewAt(rowCore.getChildCount() - 1);
			TextView coreName = new TextView(analyzer);
			coreName.setText(analyzer.getString(ResourceIds.text_cpu_frequency));
			coreName.setPadding(5, 2, 2, 5);
			coreName.setTextSize(analyzer.zoomLevel);
			coreName.setTextColor(0xFFFFFFFF);
			rowCore.addView(coreName);

			TextView coreValue = new TextView(analyzer);
			coreValue.setPadding(2, 2, 2, 2);
			coreValue.setTextSize(analyzer.zoomLevel);
			coreValue.setGravity(Gravity.RIGHT);
			coreValue.setText(Formatter.formatFrequency(freqValue / freqCount));
			rowCore.addView(coreValue);
			
			// -16 is the id ProcessRowClickListener treats as the merged core row.
			rowCore.setId(-16);
			rowCore.setOnClickListener(analyzer.menuClickListener);
			analyzer.registerForContextMenu(rowCore);
			dataview.addView(rowCore, dataview.getChildCount() - 1);
			rowCore.setBackgroundColor(analyzer.graphMode);
		}
		if ((rowTemp != null) && (tempValue != 0)) {
			rowTemp.removeViewAt(rowTemp.getChildCount() - 1);
			TextView coreName = new TextView(analyzer);
			coreName.setText(analyzer.getString(ResourceIds.text_temperature));
			coreName.setPadding(5, 2, 2, 5);
			coreName.setTextSize(analyzer.zoomLevel);
			coreName.setTextColor(0xFFFFFFFF);
			rowTemp.addView(coreName);
			TextView coreValue = new TextView(analyzer);
			coreValue.setPadding(2, 2, 2, 2);
			coreValue.setTextSize(analyzer.zoomLevel);
			coreValue.setGravity(Gravity.RIGHT);
			coreValue.setText(String.format("%.1f", Float.valueOf(tempValue)) + "°C");
			rowTemp.addView(coreValue);
			rowTemp.setId(-64);
			rowTemp.setOnClickListener(analyzer.menuClickListener);
			analyzer.registerForContextMenu(rowTemp);
			dataview.addView(rowTemp, dataview.getChildCount() - 1);
			// The temperature row takes the highlight color only when no core row was shown above
			// it.
			if ((rowCore == null) || (freqCount == 0))
				rowTemp.setBackgroundColor(analyzer.graphMode);
		}
		TextView link = (TextView) analyzer.findViewById(LayoutIds.analyzer_link);
		link.setOnClickListener(analyzer.itemClickListener);
		link.setTextSize(analyzer.zoomLevel);
		TableLayout secondaryButtonsLayout = (TableLayout) analyzer.findViewById(LayoutIds.analyzer_buttons);
		// The secondary buttons show only once the analyzer reports loading finished.
		if (analyzer.loadFinished)
			secondaryButtonsLayout.setVisibility(View.VISIBLE);
		else
			secondaryButtonsLayout.setVisibility(View.GONE);
	}
}
