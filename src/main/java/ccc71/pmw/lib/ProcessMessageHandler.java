/*
 * Handler that receives a freeze or unfreeze result as ScriptParams in msg.obj and sets the stop
 * button's icon and label to the package's current frozen state. When the package is now frozen,
 * the activity also closes.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.backup.ScriptParams;

final class ProcessMessageHandler extends Handler {
	
	final pmw_process process;
	
	ProcessMessageHandler(pmw_process process) {
		super();
		this.process = process;
	}
	/**{@inheritDoc}*/
	@Override
	public final void handleMessage(Message msg) {
		if (process.isFinishing()) return;
		ScriptParams params = (ScriptParams) msg.obj;
		// Results that are disabled or carry a suffix are ignored; only a plain enabled result
		// changes the button.
		if (params.enabled == false || params.suffix != null) return;
		
		if (PackageOps.isFrozen(process, params.packageName, null)) {
			process.stopButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.frozenIcon, 0, 0);
			process.stopButton.setText(StringIds.frozenText);
			process.finish();
		} else {
			process.stopButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.unfrozenIcon, 0, 0);
			process.stopButton.setText(StringIds.unfrozenText);
		}
	}
}
