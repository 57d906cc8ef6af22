/*
 * Passes ShellCommand a shell script that remounts /system writable, renames virtuous_oc to
 * virtuous_oc_disabled and remounts /system read-only. OverclockFlagChangeListener starts it when
 * overclocking is disabled.
 */
package ccc71.pmw.lib;

import ccc71.pmw.process.ShellCommand;

final class DisableOverclockScriptThread extends Thread {
	final OverclockFlagChangeListener parent;

	DisableOverclockScriptThread(final OverclockFlagChangeListener overclockFlagChangeListener) {
		parent = overclockFlagChangeListener;
	}

	@Override
	public final void run() {
		super.run();
		String script = "";
		script += "mount -o remount,rw /dev/block/mtdblock3 /system\n";
		script += "mv /system/xbin/virtuous_oc /system/xbin/virtuous_oc_disabled\n";
		script += "mount -o remount,ro /dev/block/mtdblock3 /system\n";
		new ShellCommand(script, null, true, null, false, false);
	}
}
