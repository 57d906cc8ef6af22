/*
 * Restores saved CPU settings on a separate thread at maximum priority, then runs the start-up
 * registrations. The constructor stores the watcher and context and starts the thread itself, so
 * creating an instance is enough to run it. The restore holds the watcher's state lock and runs
 * only while the screen is flagged on. In that case it reapplies the saved governor, then the
 * saved maximum frequency, then the current script when the boot CPU mode setting is 1, and
 * finally posts the governor it used.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.util.Log;

import ccc71.pmw.backup.CpuManager;

final class CpuSettingsRestoreTask extends Thread {
    private final Context context;
    final pmw_watcher watcher;

    CpuSettingsRestoreTask(final pmw_watcher watcher, final Context context) {
        // started only once the fields are set: a PriorityThread would start before them
        this.watcher = watcher;
        this.context = context;
        setPriority(Thread.MAX_PRIORITY);
        start();
    }

	@Override
	public void run() {

        CpuManager cpuManager = new CpuManager(context,false);
		
		//restore to saved speed&governor
        if (pmw_watcher.interval != 0 || pmw_watcher.lastMessage != null)
        	synchronized (pmw_watcher.stateLock) {
		        if (pmw_watcher.screenOn) {
		            String old_gov = null;
		            // The saved governor is read and applied only when a last message exists;
		            // otherwise old_gov stays null, and postStatus receives null.
		            if (pmw_watcher.lastMessage != null) {
		                old_gov = pmw_settings.getSavedGovernor(context);
		                
		                if (old_gov != null) {
		                    Log.i("process_monitor_widget", "Setting CPU governor back to "+old_gov);
		                    CpuManager.applyGovernor(old_gov);
		                }
		            }
		            int new_speed = pmw_settings.getSavedMaxFreq(context);
		            // A saved maximum frequency of 0 is treated as none and is only logged.
		            if (new_speed != 0) {
		                Log.i("process_monitor_widget", "Settings CPU max frequency back to "+new_speed);
		                CpuManager.applyMaxFreq(new_speed);
		            } else {
		                Log.i("process_monitor_widget", "Cannot set CPU max frequency");        
		            }
		            
		            if (pmw_settings.getBootCpuMode(context) == 1) {
		                cpuManager.applyCurrentScript(false);
		            }
		            pmw_cpu.postStatus(old_gov);
		        }
	        }
        if (pmw_watcher.optionB) {
        	at_auto_kill_service.findProcessesToKill(context);
        }
        pmw_widget_scheduler.register(context);
        pmw_notif_scheduler.start(context);
	}

}
