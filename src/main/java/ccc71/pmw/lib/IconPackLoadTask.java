/*
 * Looks for icon packs in two phases. doInBackground scans the installed packages into private
 * lists. onPostExecute copies those lists into the activity and rebuilds the icon table.
 */
package ccc71.pmw.lib;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ccc71.utils.android.BackgroundTask;

/**
 * Collects the installed icon packs (packages under ccc71.pmw.icons, the package of the packs'
 * pmw_preferences activity) in the background, then builds one row per pack in iconTable. The
 * header row opens the market to find more packs.
 */
final class IconPackLoadTask extends BackgroundTask {
	static final String packPrefix = "ccc71.pmw.icons";
	final pmw_icon_package_list activity;
	private final PackageManager pm;
	/**
	 * These three lists run in parallel: index i is the same pack in each of them. The background
	 * thread writes them, and the activity's copies change only on the UI thread.
	 */
	private final ArrayList<Drawable> loadedIcons = new ArrayList<Drawable>();
	private final ArrayList<String> loadedLabels = new ArrayList<String>();
	private final ArrayList<String> loadedPackageNames = new ArrayList<String>();

	IconPackLoadTask(pmw_icon_package_list activity, PackageManager pm) {
		this.activity = activity;
		this.pm = pm;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		List<PackageInfo> installed = pm.getInstalledPackages(0);
		for (PackageInfo pi : installed) {
			// Packages without a name or without applicationInfo are skipped, as well as any
			// package whose name does not start with the prefix.
			if (pi.packageName == null || !pi.packageName.startsWith(packPrefix) || pi.applicationInfo == null)
				continue;
			loadedPackageNames.add(pi.packageName);
			loadedLabels.add(pi.applicationInfo.loadLabel(pm).toString());
			loadedIcons.add(pi.applicationInfo.loadIcon(pm));
		}
		// There is no return value. The results reach onPostExecute through the fields.
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Nothing is touched once the activity is finishing.
		if (activity.isFinishing())
			return;
		// The lists are cleared before they are filled, so a second load replaces the packs
		// instead of adding duplicates.
		activity.icons.clear();
		activity.labels.clear();
		activity.packageNames.clear();
		activity.icons.addAll(loadedIcons);
		activity.labels.addAll(loadedLabels);
		activity.packageNames.addAll(loadedPackageNames);
		activity.iconTable = (TableLayout)activity.findViewById(R.id.icon_table);
		activity.labelTable = (TableLayout)activity.findViewById(R.id.label_table);
		activity.headerView = activity.findViewById(R.id.icon_header);
		activity.headerView.setOnClickListener(activity.listClickListener);
		// Old rows are removed first, so rows of uninstalled packs disappear when the task runs
		// again.
		activity.iconTable.removeAllViews();
		int count = activity.packageNames.size();
		for (int i = 0; i < count; i++) {
			// Rows are added in the order of packageNames, which is the order getInstalledPackages
			// returned.
			activity.iconTable.addView(activity.createRow(pm, i, true));
		}
		// The empty text shows only while no pack is installed.
		((TextView)activity.findViewById(R.id.icon_empty)).setVisibility(count == 0 ? View.VISIBLE : View.GONE);
	}
}
