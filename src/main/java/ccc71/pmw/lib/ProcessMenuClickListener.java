package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;

import ccc71.pmw.backup.PackageOps;

/**
 * With ADB enabled, opens a context menu of options. Otherwise asks directly whether to enable or
 * disable.
 */
final class ProcessMenuClickListener implements android.view.View.OnClickListener {
	final pmw_process activity;

	ProcessMenuClickListener(pmw_process owner) {
		activity = owner;
	}
	
	@Override public final void onClick(View view) {
		if (PackageOps.isAdbEnabled(activity)) {
			activity.registerForContextMenu(view);
			activity.openContextMenu(view);
		} else {
			// This flag chooses both the dialog message and the action run on Yes: a frozen package is
			// offered enable, any other disable.
			boolean enable = PackageOps.isFrozen(activity, activity.processInfo.packageName, null);
			new AlertDialog.Builder(activity)
				.setMessage(enable ? StringIds.confirmEnable : StringIds.confirmDisable)
				.setPositiveButton(android.R.string.yes, new ContextMenuDialogListener(this, enable))
				.setNegativeButton(android.R.string.no, null)
				.show();
		}
	}
}
