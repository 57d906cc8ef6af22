/*
 * Lists icon packages in a table. Each onResume inflates the layout and starts an IconPackLoadTask
 * with the package manager. The icons, labels and packageNames lists are read by the same index.
 * createRow turns one index into a TableRow whose id is that index, so the click listeners can map
 * a row back to its entry. In settings mode a row gets the remove listener, plus a settings icon
 * when the package has a preferences activity; otherwise it gets the add listener.
 */
package ccc71.pmw.lib;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class pmw_icon_package_list extends pmw_activity {
	/**
	 * Read by the same position: createRow needs index to be valid in icons and labels, and in
	 * packageNames as well when settings is true.
	 */
	ArrayList icons = new ArrayList();
	ArrayList labels = new ArrayList();
	ArrayList packageNames = new ArrayList();
	TableLayout iconTable;
	TableLayout labelTable;
	String pendingPackage;
	View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	protected void onResume() {
		super.onResume();

	    setContentView(R.layout.activity_icons_show_categories);

	    final PackageManager pm = getPackageManager();

	    // A new load task starts on every resume, after the layout has been re-inflated.
	    new IconPackLoadTask(this, pm).execute(new Void[0]);
	}
	
	View.OnClickListener listClickListener = new MarketClickListener(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		icons.clear();
		labels.clear();
		// Clears the three lists so that their drawables and strings are not kept after
		// destruction.
		packageNames.clear();
	}

	private View.OnTouchListener touchListener = new IconPackRowTouchListener(this);

	private View.OnClickListener itemClickListener = new IconAddClickListener(this);
	private View.OnClickListener rowClickListener = new IconRemoveClickListener(this);
	private View.OnClickListener settingsClickListener = new IconConfigClickListener(this);
	
	final View createRow(PackageManager pm, int index, boolean settings) {
		TableRow tr = new TableRow(this);
		
		ImageView iv = new ImageView(this);
		Drawable d = (Drawable)icons.get(index);
		iv.setImageDrawable(d);
		tr.addView(iv);

		TextView tv = new TextView(this);
		tv.setPadding(2, 2, 2, 2);
		tv.setTextSize(18);
		tv.setText((CharSequence)labels.get(index));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tr.addView(tv);
		
		// The row id is the list index, which is how the listeners on this row find their entry.
		tr.setId(index);
		if (settings) {
			tr.setOnClickListener(rowClickListener);
			tr.setOnTouchListener(touchListener);
			
			ActivityInfo pi = null;
			// Looks up a preferences activity in the package; NameNotFoundException leaves pi
			// null, and then no settings icon is added.
			try {
				ComponentName cm = new ComponentName((String)packageNames.get(index), "ccc71.pmw.icons.pmw_preferences");
				pi = pm.getActivityInfo(cm, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (pi != null) {
				iv = new ImageView(this);
				// The settings icon also takes the index as its id, so settingsClickListener can
				// resolve the package.
				iv.setId(index);
				iv.setImageResource(R.drawable.icon_settings);
				iv.setOnClickListener(settingsClickListener);
				// A weight of 1 lets the settings icon take up the row's remaining width.
				tr.addView(iv, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
			}
			
		}
		else {
			// Rows outside settings mode use the add listener; both modes share the touch
			// listener.
			tr.setOnClickListener(itemClickListener);
			tr.setOnTouchListener(touchListener);
		}
		return tr;		
	}
}
