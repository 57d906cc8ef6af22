/*
 * Expands or collapses the component rows under a clicked app row in list_table. Component rows
 * carry view id 1. If the row right after the clicked one has that id, all following id-1 rows are
 * removed. Otherwise one row per item in app.items is built and inserted directly below. Each row
 * holds a click image, a position image, the short component name and a frozen-state checkbox, and
 * uses the activity's listeners.
 */
package ccc71.pmw.lib;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.ShellCommand;

/**
 * Expands or collapses the component rows of an app in pmw_event_apps
 */
final class ToggleRowsClickListener implements View.OnClickListener {
	final pmw_event_apps activity;

	ToggleRowsClickListener(pmw_event_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The clicked view is the app row itself, tagged with its AppEntry.
		AppEntry app = (AppEntry) v.getTag();
		// get the table...
		TableLayout table = (TableLayout) activity.findViewById(R.id.list_table);
		// get the offset of this
		int index = table.indexOfChild(v);

		// is he collapsing the list?
		// The last row of the table has no next row.
		int tag = index + 1 < table.getChildCount() ? table.getChildAt(index + 1).getId() : 0;
		if (tag == 1) {
			// remove the component rows below this app
			tag = table.getChildAt(index + 1).getId();
			// Removing at the same index works because later rows shift up. The loop stops at the
			// table's end (tag 0) or at a row without id 1.
			while (tag == 1) {
				table.removeViewAt(index + 1);
				tag = index + 1 < table.getChildCount() ? table.getChildAt(index + 1).getId() : 0;
			}
		} else {

			int bkcolor = pmw_settings.getStripeColor(activity);
			float mTextSize = pmw_settings.getFontSize(activity);

			// Example: font size 14 at density 2 gives (14+6)*2 = 40 px for the first icon column;
			// the position column gets half of that, 20.
			int cwidth = (int) ((mTextSize + 6) * activity.getResources().getDisplayMetrics().density);
			int systemcolor = pmw_settings.getSystemAppColor(activity);
			int usercolor = pmw_settings.getUserAppColor(activity);

			TableRow.LayoutParams rowparams = new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			TableRow.LayoutParams collparams = new TableRow.LayoutParams(
					cwidth / 2, LayoutParams.FILL_PARENT);
			collparams.rightMargin = (int) (10 * activity.getResources()
					.getDisplayMetrics().density);

			int zsz = app.items.size();
			// Starting one past the clicked row, together with index++ on each insert, keeps
			// components in list order right under the app.
			index++;
			for (int z = 0; z < zsz; z++) {
				final ComponentItem component = (ComponentItem) app.items
						.get(z);

				TableRow tableRow = new TableRow(activity);
				tableRow.setId(1);
				// Even-numbered component rows get the stripe color, so rows alternate.
				if (z % 2 == 0) {
					tableRow.setBackgroundColor(bkcolor);
				}

				ImageView img1 = new ImageView(activity);
				img1.setScaleType(ImageView.ScaleType.FIT_CENTER);
				img1.setOnClickListener(activity.checkClickListener);
				tableRow.addView(img1, new TableRow.LayoutParams(cwidth,
						LayoutParams.FILL_PARENT));

				ImageView img2 = new ImageView(activity);
				img2.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (component.position == -1) {
					img2.setImageResource(DrawableIds.positionUnsetIcon);
				} else {
					img2.setImageResource(DrawableIds.positionSetIcon);
				}
				// The position image's id holds the component position, which is -1 when unset.
				img2.setId(component.position);
				img2.setOnClickListener(activity.checkClickListener);
				tableRow.addView(img2, collparams);

				TextView name = new TextView(activity);
				name.setPadding(4, 2, 4, 2);
				name.setTextSize(mTextSize + 2);
				// Keeps the text after the last dot, for example "com.a.Main" becomes "Main". With
				// no dot, lastIndexOf gives -1, so the whole string is kept.
				name.setText(component.component.substring(
						component.component.lastIndexOf('.') + 1));
				name.setGravity(Gravity.CENTER_VERTICAL);
				if (PackageOps.isSystemApp(app.appInfo)) {
					name.setTextColor(systemcolor);
				} else {
					name.setTextColor(usercolor);
				}
				name.setTag(component);
				name.setOnClickListener(activity.actionClickListener);
				tableRow.addView(name, rowparams);

				CheckBox checkBox = new CheckBox(activity);
				tableRow.addView(checkBox, new TableRow.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				boolean checked = PackageOps.isFrozen(activity,
						app.packageName, component.description);
				// The box is checked when the component is not frozen.
				if (!checked) {
					checkBox.setChecked(true);
				}
				checkBox.setOnCheckedChangeListener(activity.checkedChangeListener);
				// The checked-change listener gets both the app and the component through this
				// tag.
				Object[] list = new Object[2];
				list[0] = app;
				list[1] = component;
				checkBox.setTag(list);
				// editable only when licensed with root access, never for
				// pmw itself
				checkBox.setEnabled(activity.licensed
						&& ShellCommand.suAvailable
						&& !app.packageName.startsWith("ccc71."));

				// The component keeps its checkbox so other code can reach it.
				component.checkBox = checkBox;
				table.addView(tableRow, index++, rowparams); // insert below
				// the clicked row
			}

		}

	}

}
