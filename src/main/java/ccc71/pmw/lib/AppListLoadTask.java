/*
 * Lists, under one title per event action, the apps whose broadcast receivers handle that action.
 * doInBackground queries the package manager once for each entry of activity.values and groups the
 * receivers by package into AppEntry objects. onPostExecute runs on the UI thread and turns each
 * group into a title row and one table row per app. Each row carries its AppEntry as the tag, and
 * activity.items collects the entries, so the click and long-press listeners and AppStateHandler
 * can find an app later.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.AppInfoCache;
import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds, for each event action of the list, the apps whose receivers handle it, then fills the
 * table: a title row per event followed by one row per app, sorted by label. A tap on an app row
 * expands its receivers, a long press opens its process details.
 */
final class AppListLoadTask extends BackgroundTask {
	final pmw_event_apps activity;

	AppListLoadTask(pmw_event_apps activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		AppInfoCache appCache = new AppInfoCache(activity, activity.packageManager);
		// One list of AppEntry per action, in the order of the action list.
		ArrayList events = new ArrayList();
		// A cancelled task stops between actions, so events can hold fewer lists than values has
		// entries. onPostExecute loops over events, not titles, so it still works.
		for (int i = 0; i < activity.values.length && !isCancelled(); i++) {
			ArrayList apps = new ArrayList();
			// GET_DISABLED_COMPONENTS keeps frozen receivers in the result, so they stay listed
			// and can be unfrozen.
			List receivers = activity.packageManager.queryBroadcastReceivers(new Intent(activity.values[i]), PackageManager.GET_DISABLED_COMPONENTS);
			// A null result counts as no receivers. The action still gets an empty list, which
			// keeps events aligned with the action indices.
			int count = receivers == null ? 0 : receivers.size();
			for (int j = 0; j < count; j++) {
				ActivityInfo info = ((ResolveInfo) receivers.get(j)).activityInfo;
				if (info == null)
					continue;
				// A package with several receivers for the same action is listed once.
				AppEntry app = null;
				for (int k = 0; k < apps.size(); k++) {
					if (((AppEntry) apps.get(k)).packageName.equals(info.packageName)) {
						app = (AppEntry) apps.get(k);
						break;
					}
				}
				if (app == null) {
					app = new AppEntry();
					app.appInfo = info.applicationInfo;
					app.packageName = info.packageName;
					app.label = appCache.getAppName(app.appInfo);
					app.icon = appCache.getIcon(app.appInfo);
					// The new app goes after every label that sorts at or before it, so equal
					// labels keep their discovery order. For example, with labels A and C listed
					// and B arriving, k stops at 1 and B goes between them.
					int k = 0;
					while (k < apps.size() && pmw_event_apps.collator.compare(((AppEntry) apps.get(k)).label, app.label) <= 0)
						k++;
					apps.add(k, app);
				}
				// Both component and description hold the receiver class name. description is what
				// freezing and AppStateHandler match on.
				ComponentItem item = new ComponentItem();
				item.component = info.name;
				item.description = info.name;
				// position records the action index i, so each receiver is tied to its event.
				item.position = i;
				app.items.add(item);
			}
			events.add(apps);
		}
		return events;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A finishing activity gets no new views.
		if (activity.isFinishing())
			return;
		ArrayList events = (ArrayList) result;
		TableLayout table = (TableLayout) activity.findViewById(R.id.list_table);
		float textSize = pmw_settings.getFontSize(activity);
		// The icon column is about as wide as the text is tall. For example, a text size of 14 at
		// density 2 gives (14 + 6) * 2 = 40 px.
		int cwidth = (int) ((textSize + 6) * activity.getResources().getDisplayMetrics().density);
		int systemcolor = pmw_settings.getSystemAppColor(activity);
		int usercolor = pmw_settings.getUserAppColor(activity);
		for (int i = 0; i < events.size(); i++) {
			TextView title = new TextView(activity);
			title.setPadding(4, 6, 4, 2);
			title.setTextSize(textSize + 2);
			// The title index i equals the action index, because doInBackground added one list per
			// action in order.
			title.setText(activity.titles[i]);
			table.addView(title);

			ArrayList apps = (ArrayList) events.get(i);
			for (int j = 0; j < apps.size(); j++) {
				AppEntry app = (AppEntry) apps.get(j);
				// The duplicate check runs per action only, so an app that handles two events is
				// added here twice, once for each event.
				activity.items.add(app);
				TableRow row = new TableRow(activity);
				row.setTag(app);
				row.setOnClickListener(activity.itemClickListener);
				row.setOnLongClickListener(activity.itemLongClickListener);

				ImageView icon = new ImageView(activity);
				icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				icon.setImageDrawable(app.icon);
				row.addView(icon, new TableRow.LayoutParams(cwidth, LayoutParams.FILL_PARENT));

				TextView name = new TextView(activity);
				name.setPadding(4, 2, 4, 2);
				name.setTextSize(textSize + 2);
				name.setText(app.label);
				// PackageOps.isSystemApp decides the label color: the system app color or the user
				// app color from settings.
				name.setTextColor(PackageOps.isSystemApp(app.appInfo) ? systemcolor : usercolor);
				row.addView(name, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
				table.addView(row);
			}
		}
	}
}
