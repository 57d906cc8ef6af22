/*
 * Fetches the installed applications in the background, then builds one table row per app on the
 * UI thread and starts the next loading step. While the rows are built, apps that do not belong to
 * the current mode are removed from activity.appList, so afterwards the list holds only the apps
 * that are shown. Each row's id is its app's position in that filtered list. If activity.paused is
 * set during the build, the build stops and appList is dropped. Otherwise
 * pmw_applist.startAppListThread continues the work.
 */
package ccc71.pmw.lib;

import android.view.ViewGroup.LayoutParams;
import android.content.pm.ApplicationInfo;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.backup.PackageOps;
import ccc71.utils.android.BackgroundTask;

final class LoadAppListTask extends BackgroundTask {
	final pmw_applist activity;
	
	LoadAppListTask(pmw_applist pmw_applist1) {
		activity = pmw_applist1;
	}

	@Override
	protected final Object doInBackground(Object[] arrayOfObject) {
		// The list is fetched off the UI thread, and the table is built from it only in
		// onPostExecute.
		activity.appList = activity.packageManager.getInstalledApplications(0x200);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (!activity.isFinishing() && activity.appList != null) {
			final int textSizeOffset = 2;
			float fontSize = ccc71.pmw.lib.pmw_settings.getFontSize(activity);
			// The icon column width follows the font. For example, a font size of 12 at a density
			// of 1.5 gives (12 + 2 + 4) × 1.5 = 27 pixels.
			int iconSize = (int) ((fontSize + textSizeOffset+4)
					* activity.getResources().getDisplayMetrics().density);
			int systemColor = ccc71.pmw.lib.pmw_settings.getSystemAppColor(activity);
			int userColor = ccc71.pmw.lib.pmw_settings.getUserAppColor(activity);
			final TableLayout table = (TableLayout) activity.findViewById(ViewIds.appTable);
			table.removeAllViews();
			// Only the package-name column can shrink, so the icon and detail columns keep their
			// width.
			table.setColumnShrinkable(0, false);
			table.setColumnShrinkable(2, false);
			table.setColumnShrinkable(1, true);
			int count = activity.appList.size();
			for (int index = 0; index < count; index++) {
				// paused is checked before each row, so a cancel stops the build part way
				// through.
				if (activity.paused) {
					break;
				}
				final ApplicationInfo applicationinfo = activity.appList
						.get(index);
				final boolean isSystem = PackageOps.isSystemApp(applicationinfo);
				final boolean isOnSd = PackageOps.isOnAsec(applicationinfo);
				// Keep only the apps that belong to the list currently shown
				if ((isSystem && activity.userMode) || !isSystem && !activity.userMode) {
					// Removing the entry shifts the later entries down by one. Decrementing index
					// and count makes the next pass read the entry that moved into this slot. For
					// example, with [systemA, userB] in user mode, systemA is removed and userB is
					// then handled at index 0.
					activity.appList.remove(applicationinfo);
					index--;
					count--;
				} else {
					TableRow tablerow = new TableRow(activity);
					// The id is the position in the filtered appList, because removed entries
					// never advance index. Other classes use this id to look the app up in
					// appList.
					tablerow.setId(index);
					ImageView imageview = new ImageView(activity);
					imageview.setImageResource(DrawableIds.ic_app_default);
					imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
					tablerow.addView(imageview, new TableRow.LayoutParams(iconSize,
							LayoutParams.MATCH_PARENT));

					TextView textview = new TextView(activity);
					textview.setPadding(4, 2, 4, 2);
					textview.setTextSize(fontSize + textSizeOffset);
					textview.setText(applicationinfo.packageName);
					if (isSystem) {
						textview.setTextColor(systemColor);
					} else {
						textview.setTextColor(userColor); 
					}
					// The SD card marker is drawn only for user apps.
					if (isOnSd && !isSystem) {
						textview.setCompoundDrawablesWithIntrinsicBounds(0,
								0, DrawableIds.ic_sd_card, 0);
					}
					tablerow.addView(textview, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0F));

					TextView detailView = new TextView(activity);
					detailView.setPadding(4, 2, 4, 2);
					// The detail and extra columns are left empty here and use a font two points
					// smaller than the base size.
					detailView.setTextSize(fontSize - 2);
					detailView.setMaxLines(1);
					tablerow.addView(detailView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));

					TextView extraView = new TextView(activity);
					extraView.setPadding(4, 2, 4, 2);
					extraView.setTextSize(fontSize - 2);
					extraView.setMaxLines(1);
					tablerow.addView(extraView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));

					tablerow.setOnClickListener(activity.rowClickListener);

					table.addView(tablerow);
				}
			}
			
			if (activity.appList != null) {
				final TextView tf = (TextView) activity.findViewById(LayoutIds.app_totals);
				if (tf != null) 
					tf.setText("Totals: "+activity.appList.size());
			}
			
			// After a paused build, appList is set to null, and the next load starts again from a
			// fresh fetch.
			if (!activity.paused) {
				pmw_applist.startAppListThread(activity);
			} else
				activity.appList = null;
		}
	}

	
}
