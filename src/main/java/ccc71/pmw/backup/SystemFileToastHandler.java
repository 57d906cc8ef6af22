/*
 * Shows the script_failed toast for a CpuManager that has a context when the code is non-zero or
 * the alternate init script file still exists, so only a zero code with the file gone stays quiet.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.lib.ResourceIds;

import java.io.File;

final class SystemFileToastHandler extends Handler {
	final CpuManager owner;

	SystemFileToastHandler(CpuManager m) {
		super();
		owner = m;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (owner.context != null) {
			File f = new File(CpuManager.altInitScriptPath);
			if (msg.what != 0 || f.exists()) {
				Toast.makeText(owner.context, owner.context.getString(ResourceIds.script_failed), Toast.LENGTH_SHORT).show();
			}
		}
		super.handleMessage(msg);
	}
}
