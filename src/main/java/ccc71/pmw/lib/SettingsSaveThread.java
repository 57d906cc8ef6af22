package ccc71.pmw.lib;

import android.content.Context;

import java.util.ArrayList;

/**
 * Writes the tweak (known apps) list on a background thread so the UI is not blocked.
 */
final class SettingsSaveThread extends Thread {
	private final Context context;
	private final ArrayList list;

	SettingsSaveThread(final Context pmw_settings, final ArrayList arrayList) {
		this.context = pmw_settings;
		this.list = arrayList;
	}

	@Override
	public final synchronized void run() {
		super.run();
		pmw_settings.saveTweakList(context, list);
	}
}
