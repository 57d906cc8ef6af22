/*
 * Runs on the UI thread with the icon data AppListLoader gathered, one Object[] per sorted row
 * holding name view, icon view, drawable and frozen flag. It sets each icon and marks frozen apps
 * in red with the frozen label.
 */
package ccc71.pmw.lib;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

final class IconRowUpdater implements Runnable {
	public final void run() {
		if (this.loader.activity.paused) {
			this.loader.activity.loader = null;
			return;
		}
		// Clamps to the smaller of child count and entry count, so a shorter table is never
		// indexed past its end.
		int cp = this.table.getChildCount();
		if (cp > this.icons.size()) {
			cp = this.icons.size();
		}

		int i = 0;
		while (i < cp) {
			Object[] objects = (Object[]) this.icons.get(i);
			TextView tvName = (TextView) objects[0];
			ImageView ivIcon = (ImageView) objects[1];
			Drawable icon = (Drawable) objects[2];
			Boolean isFrozen = (Boolean) objects[3];
			if (isFrozen.booleanValue()) {
				tvName.setTextColor(Color.RED);
				tvName.setText(tvName.getText() + " " + this.frozenLabel);
				// The view id doubles as a frozen marker: 1 for frozen and -1 otherwise.
				tvName.setId(1);
			} else {
				tvName.setId(-1);
			}
			ivIcon.setImageDrawable(icon);
			i++;
		}
	}

	IconRowUpdater(AppListLoader appListLoader, TableLayout table, ArrayList icons, String frozenLabel) {
		this.loader = appListLoader;
		this.table = table;
		this.icons = icons;
		this.frozenLabel = frozenLabel;
	}

	private final TableLayout table;
	private final ArrayList icons;
	final AppListLoader loader;
	private final String frozenLabel;
}
