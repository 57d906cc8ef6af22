/*
 * Reads build properties from build.original under the activity's buildDir in the background and
 * renders them as rows of the build table. Each row holds an edit icon and a remove icon, both
 * tagged with their PropEntry so the shared listeners know which entry was tapped, then a column
 * with the key above the value.
 */
package ccc71.pmw.lib;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.process.PropEntry;
import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;

/** Reloads the list of build properties. */
final class BuildListTask extends BackgroundTask {
	final at_build activity;
	
	private final boolean useOriginal;
	/**
	 * Set by doInBackground and read by onPostExecute without a null check.
	 */
	private ArrayList items;

	BuildListTask(at_build _act,boolean _useOriginal) {
		this.activity = _act;
		this.useOriginal = _useOriginal;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Both branches read the same "build.original" path. The flag only selects loadProperties or
		// getProperties.
		if (useOriginal)
			items=activity.builder.loadProperties(activity.buildDir+"build.original"); 
		else
			items=activity.builder.getProperties(activity.buildDir+"build.original");

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Skips drawing into an activity that is finishing.
		if (activity.isFinishing())
			return;

		final TableLayout dataview = (TableLayout)activity.findViewById(LayoutIds.build_table);
		dataview.removeAllViews();
		final int cnt=items.size();
		for(int i=0;i<cnt;i++) {
			final PropEntry item=(PropEntry)items.get(i);
			final TableRow row=new TableRow(activity);

			// Even-indexed rows, starting with the first, get the activity's mode color as a
			// stripe.
			if ((i%2)==0)
				row.setBackgroundColor(activity.mode);

			final ImageView img=new ImageView(activity);
			img.setImageResource(DrawableIds.ic_edit);
			img.setPadding(2, 2, 2, 2);
			img.setOnClickListener(activity.edit_listener);
			img.setTag(item);
			row.addView(img,activity.name_lp);

			final ImageView img2=new ImageView(activity);
			img2.setImageResource(DrawableIds.ic_remove);
			img2.setPadding(2, 2, 2, 2);
			img2.setTag(item);
			img2.setOnClickListener(activity.fragment_listener);
			row.addView(img2,activity.name_lp);

			final LinearLayout col=new LinearLayout(activity);
			col.setOrientation(LinearLayout.VERTICAL);
			final TextView name=new TextView(activity);
			name.setTextSize(activity.textSize);
			name.setText(item.key);
			name.setGravity(Gravity.LEFT);
			col.addView(name,activity.header_lp);
			// An added entry colors both key and value; a modified entry colors only its value.
			if (item.added)
				name.setTextColor(0xFF8888DD);
			final TextView value=new TextView(activity);
			value.setTextSize(activity.textSize);
			value.setText(item.value);
			value.setGravity(Gravity.RIGHT);
			col.addView(value,activity.cell_lp);
			if (item.added || item.modified)
				value.setTextColor(0xFF8888DD);
			row.addView(col,activity.header_lp);
			dataview.addView(row);
		}
	}
}
