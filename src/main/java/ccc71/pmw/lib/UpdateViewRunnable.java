/*
 * Redraws the storage browser on the UI thread from a finished scan. It sets the path title and
 * sizes the used and free bars for either the internal or the external card. It then rebuilds the
 * folder table with one row per child and passes the same sizes and colours to the pie chart. Data
 * comes from previousAnalyzer and the static StorageAnalyzer totals, and pendingRefresh is cleared
 * at the end.
 */
package ccc71.pmw.lib;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.utils.Formatter;
import ccc71.utils.ccc71_piechartview;

import java.util.ArrayList;

final class UpdateViewRunnable implements Runnable {
	final RefreshThread owner;
	private final String[] names;
	private final Long[] sizes;

	UpdateViewRunnable(final RefreshThread watcherThread, final String[] names, final Long[] sizes) {
		this.owner = watcherThread;
		this.names = names;
		this.sizes = sizes;
	}

	@Override
	public final void run() {
		final TextView tv = (TextView) owner.owner.findViewById(ViewIds.sd_title);
		// If the title view is absent nothing is drawn, and pendingRefresh stays set.
		if (tv != null) {

			tv.setText(owner.owner.previousAnalyzer.currentPath);

			TableLayout tl;
			TextView tvu;
			TextView tvf;
			float uw, fw;
			int usedKb, freeKb;

			// The external-card toggle is shown only when an external card was detected.
			if (ccc71.pmw.process.StorageAnalyzer.isExtSdFound())
				owner.owner.findViewById(ViewIds.extSdToggle).setVisibility(View.VISIBLE);
			else
				owner.owner.findViewById(ViewIds.extSdToggle).setVisibility(View.GONE);
			boolean isExt = owner.owner.previousAnalyzer.isCurrentOnExtSd();
			if (isExt) {
				tvu = (TextView) owner.owner.findViewById(ViewIds.sd_header);

				// The kilobyte totals are narrowed to int for formatting, and used space is total
				// minus free.
				freeKb = (int) ccc71.pmw.process.StorageAnalyzer.extSdFreeKb;
				usedKb = (int) (ccc71.pmw.process.StorageAnalyzer.extSdTotalKb - ccc71.pmw.process.StorageAnalyzer.extSdFreeKb);

				// The two bar weights always sum to 100. For example, 30 percent free gives the
				// used bar weight 70 and the free bar weight 30, so the widths split 70 to 30.
				uw = 100 - ccc71.pmw.process.StorageAnalyzer.getExtSdFreePercent();
				tvu.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, uw));
				tvu.setText(Formatter.formatSizeDecimal(usedKb));

				tvf = (TextView) owner.owner.findViewById(ViewIds.sd_footer);
				fw = ccc71.pmw.process.StorageAnalyzer.getExtSdFreePercent();
				tvf.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, fw));
				tvf.setText(Formatter.formatSizeDecimal(freeKb));
			} else {
				tvu = (TextView) owner.owner.findViewById(ViewIds.sd_header);

				freeKb = (int) ccc71.pmw.process.StorageAnalyzer.sdFreeKb;
				usedKb = (int) (ccc71.pmw.process.StorageAnalyzer.sdTotalKb - ccc71.pmw.process.StorageAnalyzer.sdFreeKb);

				uw = 100 - ccc71.pmw.process.StorageAnalyzer.getSdFreePercent();
				tvu.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, uw));
				tvu.setText(Formatter.formatSizeDecimal(usedKb));

				tvf = (TextView) owner.owner.findViewById(ViewIds.sd_footer);
				fw = ccc71.pmw.process.StorageAnalyzer.getSdFreePercent();
				tvf.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, fw));
				tvf.setText(Formatter.formatSizeDecimal(freeKb));
			}

			tl = (TableLayout) owner.owner.findViewById(ViewIds.folderTable);
			tl.removeAllViews();

			TextView tv1;
			// A parent-folder entry is added only away from the root. Its id -1 keeps it apart
			// from child rows, which use their index as id, and it shares the row click listener.
			if (!owner.owner.previousAnalyzer.isAtRoot()) {
				tv1 = new TextView(owner.owner);
				tv1.setPadding(2, 2, 2, 2);
				tv1.setTextSize(owner.owner.baseTextSize);
				tv1.setText(owner.owner.getResources().getString(StringIds.parentFolder));
				tv1.setGravity(Gravity.CENTER);
				tv1.setId(-1);
				tv1.setOnClickListener(owner.owner.rowClickListener);
				tl.addView(tv1);
			}

			TableRow tr;
			owner.owner.pieChart = (ccc71_piechartview) owner.owner.findViewById(ViewIds.pieChart);

			ccc71.utils.TimedCount cc;
			ArrayList al = new ArrayList<ccc71.utils.TimedCount>();

			ColorStateList csl;

			for (int i = 0, iLength = names.length; i < iLength; i++) {
				// Names without a matching size are skipped, so a shorter sizes array cannot cause
				// an index error.
				if (i >= sizes.length)
					continue;
				cc = new ccc71.utils.TimedCount();

				// Byte sizes are divided by 1024, giving kilobytes for both the chart and the size
				// column.
				cc.time = sizes[i] / 1024;
				// Colours step across the list, multiplying before the integer division. With 4
				// names, entry 2 gets colorOne plus colorTwo*2/4.
				cc.count = pmw_sd.colorOne + pmw_sd.colorTwo * i / iLength;
				al.add(cc);

				tr = new TableRow(owner.owner);

				// Both cells turn dark gray while pressed and otherwise use the entry's colour.
				csl = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} },
						new int[] { Color.DKGRAY, cc.count });
				tv1 = new TextView(owner.owner);
				tv1.setPadding(2, 2, 2, 2);
				tv1.setTextSize(owner.owner.baseTextSize);
				tv1.setText(names[i]);
				tv1.setTextColor(csl);
				tv1.setGravity(Gravity.LEFT);
				tr.addView(tv1);

				tv1 = new TextView(owner.owner);
				tv1.setPadding(2, 2, 2, 2);
				tv1.setTextSize(owner.owner.baseTextSize);
				tv1.setText(Formatter.formatSizeDecimal((int) (sizes[i] / 1024)));
				tv1.setTextColor(csl);
				tv1.setGravity(Gravity.RIGHT);
				tr.addView(tv1);

				tr.setId(i);

				// Only entries with cached children get the click listener, so the others cannot
				// be opened.
				if (ccc71.pmw.process.StorageAnalyzer.countCachedChildren(owner.owner.previousAnalyzer.currentPath + "/"
						+ names[i]) != 0) {
					tr.setOnClickListener(owner.owner.rowClickListener);
				}

				tl.addView(tr);
			}
			// The chart gets the entries in the same order and colours as the table rows.
			owner.owner.pieChart.setData(al, false);

			owner.owner.pendingRefresh = null;
		}
	}
}
