package ccc71.pmw.lib;

import android.content.Context;

import java.util.ArrayList;

/**
 * Writes the ignored (excluded apps) list on a background thread, away from the UI.
 */
final class SettingsReloadThread extends Thread {
	private final Context context;
	private final ArrayList list;

	SettingsReloadThread(final Context pmw_settings, final ArrayList arrayList) {
		this.context = pmw_settings;
		this.list = arrayList;
	}

	@Override
	public final synchronized void run() {
		super.run();
		pmw_settings.saveIgnoredList(this.context, this.list);
	}
}
