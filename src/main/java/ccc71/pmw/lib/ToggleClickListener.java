package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

final class ToggleClickListener implements android.view.View.OnClickListener {
	final pmw_backuplist backupList;

	ToggleClickListener(pmw_backuplist pmw_backuplist1) {
		backupList = pmw_backuplist1;
	}

	@Override
	public final void onClick(View view) {
		// While actions are locked only a toast shows. Otherwise ascending flips before
		// updateToggleButton runs.
		if (SettingCache.isEnabled(backupList))
			Toast.makeText(backupList,
					backupList.getString(StringIds.actionLocked), Toast.LENGTH_SHORT).show();
		else {
			backupList.ascending = !backupList.ascending;
			backupList.updateToggleButton();
		}
	}
}
