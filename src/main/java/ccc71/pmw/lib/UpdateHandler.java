/*
 * Shows the activity's confirm dialog for every message it receives, whatever its content, and
 * swallows any exception raised while showing it.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler
{
    final pmw_cpu cpu;
    
    UpdateHandler(pmw_cpu activity) {
    	
    	cpu = activity;
    }
    
	@Override
	public final void handleMessage(Message msg) {
    	
		super.handleMessage(msg);
		try {
			cpu.showConfirmDialog();
		} catch (Exception ex) {}
    }
}
