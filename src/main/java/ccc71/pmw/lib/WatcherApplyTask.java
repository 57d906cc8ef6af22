package ccc71.pmw.lib;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import ccc71.pmw.backup.CpuManager;

/**
 * Watcher thread
 */
final class WatcherApplyTask extends Thread {
    final pmw_watcher watcher;
    private final Context context;

    WatcherApplyTask(pmw_watcher watcher, Context context) {
        // started only once the fields are set: a PriorityThread would start before them
        this.watcher = watcher;
        this.context = context;
        setPriority(Thread.MAX_PRIORITY);
        start();
    }

    /**
     * Stops widget and notification scheduling first. If the screen is still off, it applies the
     * saved governor and the sleep maximum frequency. Auto kill runs either way.
     */
    @Override
    public final void run() {
        //initialize CPU manager
        new CpuManager(context, true);
        pmw_widget_scheduler.unregister();
        pmw_notif_scheduler.stop();

        //check if setting max frequency and/or governor
        if (pmw_watcher.interval != 0 || pmw_watcher.lastMessage != null) { 
            // Holding stateLock keeps screenOn from changing between this check and the governor
            // and frequency writes, for any code that takes the same lock.
            synchronized(pmw_watcher.stateLock) {
                //check if the screen is still off
                if (!pmw_watcher.screenOn) {
                    //grab the telephony manager from the context
                    TelephonyManager telephony = (TelephonyManager) context
                                                 .getSystemService(Context.TELEPHONY_SERVICE);

                    //apply saved scaling governor on sleep
                    if (pmw_watcher.lastMessage != null) {
                        Log.i("process_monitor_widget",
                               "Setting CPU governor to " + pmw_watcher.lastMessage);
                        // The governor is applied whenever lastMessage is set, even when interval
                        // is 0.
                        CpuManager.applyGovernor(pmw_watcher.lastMessage);
                    }

                    //apply pre-sleep max frequency only if enabled
                    if (pmw_watcher.interval != 0) {
                        // While a call is off-hook, savedInterval is applied instead of the sleep
                        // maximum in interval.
                        if (telephony.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
                            Log.i("process_monitor_widget",
                                   "NO CALL - Setting CPU max frequency to " +
                                   pmw_watcher.interval);
                            CpuManager.applyMaxFreq(pmw_watcher.interval);
                        } else {
                            Log.i("process_monitor_widget",
                                   "IN CALL - Setting CPU max frequency to " +
                                   pmw_watcher.savedInterval);
                            CpuManager.applyMaxFreq(pmw_watcher.savedInterval);
                        }
                    }
                }
            }
        }

        //if auto kill is on, find which processes to kill
        if (pmw_watcher.optionA) {
            // This runs outside the lock and whatever the screen state is.
            at_auto_kill_service.findProcessesToKill(context);
        }
    }
}
