/*
 * Handles a switch change by freezing or unfreezing a package through PackageOps, reading the
 * package name and base command from the switch's tag.
 */
package ccc71.pmw.lib;

import android.widget.CompoundButton;

import ccc71.pmw.backup.PackageOps;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final pmw_process process;
	CheckChangeListener(pmw_process process) {
		this.process = process;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onCheckedChanged(CompoundButton sender, boolean checked) {
		// The tag must be an Object array with at least three entries: index 1 is the package name
		// and index 2 the base command.
		Object[] params = (Object[]) sender.getTag();
    	String packageName = (String) params[1];
    	String baseCommand = (String) params[2];
		// Checked means unfreeze and unchecked means freeze; both report their result through the
		// activity's messageHandler.
		if (checked)
			PackageOps.unfreezePackage(process, packageName, baseCommand, process.messageHandler);
		else
			PackageOps.freezePackage(process, packageName, baseCommand, process.messageHandler);
	}
 
}
