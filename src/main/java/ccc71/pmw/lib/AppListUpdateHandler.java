/*
 * Main-thread handler that refreshes pmw_applist after a package operation reports back through a
 * ScriptParams message. When the params are enabled, it reads the package's frozen state again and
 * finds the table row for that app, then updates the row label's frozen tag and colour. If that
 * app is also the selected one, it sets the action button icon and text, and the enabled state of
 * the refresh and filter views, to match.
 */
package ccc71.pmw.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.backup.ScriptParams;

final class AppListUpdateHandler extends Handler {

	final pmw_applist applist;

	AppListUpdateHandler(pmw_applist list) {
		applist = list;
	}

	@Override
	public final void handleMessage(Message message) {
		// Does nothing while the activity has no app list loaded.
		if (this.applist.appList != null) {
			ScriptParams params = (ScriptParams) message.obj;
			// Used only when the app is unfrozen: with no launch intent, refresh and filter are
			// left as they were rather than enabled.
			Intent intent = this.applist.packageManager.getLaunchIntentForPackage(params.packageName);
			if (params.enabled) {
				boolean frozen = PackageOps.isFrozen((Activity) this.applist, params.packageName, null);
				// Rows carry the app's position in appList as their id, so this index is what gets
				// matched below. It is -1 when the app is no longer in the list, and then no row
				// matches.
				int index = this.applist.appList.indexOf(params.appInfo);
				String unfrozen = " " + this.applist.getString(ResourceIds.label_unfrozen);
				String frz = " " + this.applist.getString(ResourceIds.label_frozen);
				TableLayout layout = (TableLayout) this.applist.findViewById(ViewIds.appTable);
				int nb = layout.getChildCount();
				// Only even child indices are examined, and a null row from getRow is skipped.
				for (int i = 0; i < nb; i += 2) {
					TableRow row = pmw_applist.getRow(layout, i);
					if (row != null) {
						if (row.getId() == index) {
							TextView txt = (TextView) row.getChildAt(pmw_applist.sortByName);
							String label = txt.getText().toString();
							if (frozen) {
								if (!label.contains(frz)) {
									if (label.contains(unfrozen)) {
										txt.setTextColor(0xffff0000);
										label = label.replace(unfrozen, "") + frz;
									} else {
										txt.setTextColor(0xffff0000);
										label = label + unfrozen;
									}
								}
							} else {
								if (this.applist.userMode) {
									txt.setTextColor(pmw_settings.getUserAppColor(this.applist));
								} else {
									txt.setTextColor(pmw_settings.getSystemAppColor(this.applist));
								}
								// Both the unfrozen and the frozen tags are removed here.
								label = label.replace(unfrozen, "").replace(frz, "");
							}
							txt.setText(label);
							break;
						}
					}
				}
				if (this.applist.selectedApp == params.appInfo) {
					if (frozen) {
						this.applist.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_frozen, 0, 0);
						this.applist.actionButton.setText(ResourceIds.status_frozen);
						this.applist.refreshView.setEnabled(false);
						this.applist.filterView.setEnabled(false);
					} else {
						this.applist.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_unfrozen, 0, 0);
						this.applist.actionButton.setText(ResourceIds.status_unfrozen);
						if (intent != null) {
							this.applist.refreshView.setEnabled(true);
							this.applist.filterView.setEnabled(true);
						}
					}
				}
			}
		}
	}
}
