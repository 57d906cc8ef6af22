/*
 * Advances the backup list's app filter on each click, then updates the action button's icon and
 * text. It clears the selection and starts a FilterRowsThread that shows or hides the rows for the
 * new filter. While SettingCache reports actions as locked, a click only shows a toast and changes
 * nothing.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

final class FilterClickListener implements android.view.View.OnClickListener {
	final pmw_backuplist backupList;

	FilterClickListener(pmw_backuplist pmw_backuplist1) {
		backupList = pmw_backuplist1;
	}

	/**
	 * Builds, once, a table that maps each AppFilter ordinal to a switch case: All to 1, User to
	 * 2, System to 3. The NoSuchFieldError catches let a missing constant leave its slot at 0,
	 * which matches no case and so leaves the filter unchanged.
	 */
	private static int[] getOrdinalMap() {
		int ai[] = ordinalMap;
		if (ai != null) return ai;
		int ai1[] = new int[AppFilter.values().length];
		try {
			ai1[AppFilter.All.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) { }
		try {
			ai1[AppFilter.System.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) { }
		try {
			ai1[AppFilter.User.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) { }
		return ordinalMap = ai1;
	}

	@Override
	public final void onClick(View view) {
		if (SettingCache.isEnabled(backupList)) {
			Toast.makeText(backupList,
					backupList.getString(StringIds.actionLocked), Toast.LENGTH_SHORT).show();
			return;
		}
		// cycles All -> User -> System -> All
		switch (getOrdinalMap()[backupList.filter.ordinal()]) {
		case 1:
			backupList.filter = AppFilter.User;
			backupList.actionButton.setCompoundDrawablesWithIntrinsicBounds(0,
					DrawableIds.filterUserIcon, 0, 0);
			backupList.actionButton
					.setText(StringIds.filterUser);
			break;

		case 2:
			backupList.filter = AppFilter.System;
			backupList.actionButton.setCompoundDrawablesWithIntrinsicBounds(0,
					DrawableIds.filterSystemIcon, 0, 0);
			backupList.actionButton
					.setText(StringIds.filterSystem);
			break;

		case 3:
			backupList.filter = AppFilter.All;
			backupList.actionButton.setCompoundDrawablesWithIntrinsicBounds(0,
					DrawableIds.filterAllIcon, 0, 0);
			backupList.actionButton
					.setText(StringIds.filterAll);
			break;
		}
		// The selection is cleared before rows are refiltered, so hidden rows cannot stay
		// selected.
		backupList.selectedViews.clear();
		String as[] = backupList.labels;
		// The thread is given the label array, which it uses to tell system apps from user apps.
		Thread thread = new FilterRowsThread(this, as);
		// The lowest priority, so the scan runs below the UI thread.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Filled lazily by getOrdinalMap and shared by all instances.
	 */
	private static int ordinalMap[];
}
