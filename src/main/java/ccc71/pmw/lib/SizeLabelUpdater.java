/*
 * Runs on the UI thread to insert one version label under each table row. It shows installed and
 * backup versions, colored green when the version codes match, yellow when the backup is older or
 * missing, and red when it is newer. Entries come from AppListLoader as name, backup text, code
 * difference and child index.
 */
package ccc71.pmw.lib;

import android.graphics.Color;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

final class SizeLabelUpdater implements Runnable {
	public final void run() {
		if (this.loader.activity.paused) {
			this.loader.activity.loader = null;
			return;
		}
		// Clamps to the smaller of child count and label count.
		int i = this.table.getChildCount();
		if (i > this.labels.size()) {
			i = this.labels.size();
		}
		int cp = 0;

		while (cp < i) {
			Object[] objects = (Object[]) this.labels.get(cp);
			String ipv = (String) objects[0];
			String bpv = (String) objects[1];
			int cv = (Integer) objects[2];;
			int id = (Integer) objects[3];
			int padding = 2;
			TextView tvBackup = new TextView(this.loader.activity);
			tvBackup.setPadding(padding, padding, padding, padding);
			tvBackup.setTextSize(this.fontSize - 2.0F);
			tvBackup.setHorizontallyScrolling(true);
			tvBackup.setText(this.installedLabel + " " + ipv + " - " + this.backupLabel + " " + bpv);
			// The label's id carries the version-code difference.
			tvBackup.setId(cv);
			// Shades the labels of rows 0, 2, 4 to match their shaded rows: ids 1 and 5 give 0 and
			// are shaded, id 3 gives 1 and is not.
			if ((id - 1) / 2 % 2 == 0) { // rows come in pairs
				tvBackup.setBackgroundColor(this.rowColor);
			}
			if (cv == 0) {
				tvBackup.setTextColor(Color.GREEN);
			} else {
				if (cv < 0) {
					tvBackup.setTextColor(Color.YELLOW);
				} else {
					tvBackup.setTextColor(Color.RED);
				}
			}
			tvBackup.setOnClickListener(this.loader.activity.rowClickListener);
			// Inserts only where addView accepts the index, at most the current child count; other
			// labels are skipped.
			if (id <= this.table.getChildCount()) {
				this.table.addView(tvBackup, id);
			}
			cp++;
		}

	}

	SizeLabelUpdater(AppListLoader appListLoader, TableLayout table, ArrayList labels, float fontSize, String installedLabel, String backupLabel, int rowColor) {
		this.loader = appListLoader;
		this.table = table;
		this.labels = labels;
		this.fontSize = fontSize;
		this.installedLabel = installedLabel;
		this.backupLabel = backupLabel;
		this.rowColor = rowColor;
	}

	private final TableLayout table;
	private final ArrayList labels;
	private final float fontSize;
	private final String installedLabel;
	private final String backupLabel;
	final AppListLoader loader;
	private final int rowColor;
}
