/*
 * Runs in the background for the user-present service. If applyUserPresent returns false the
 * service just stops. Otherwise, when pmw_service isn't running, the saved CPU governor and max
 * frequency are put back, the current CPU script may be reapplied, and pmw_service is started
 * again. The user-present service is stopped on both paths.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.util.Log;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.android.BackgroundTask;

// Restores the boot CPU settings and restarts the service when it is not running
final class ServiceRestartTask extends BackgroundTask {
    final pmw_user_present_service service;
    private final Context context;

    ServiceRestartTask(pmw_user_present_service pmw_user_present_service, Context context) {
        service = pmw_user_present_service;
        this.context = context;

    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return restartIfNeeded();

    }

    private Void restartIfNeeded() {
        // A false result skips all restore and restart work.
        if (!pmw_user_present_service.applyUserPresent(context, true))
        {
            pmw_user_present_service.stop(context);
        } else
        {
            boolean flag;
            int i;
            String s;
            flag = pmw_service.isRunning(context);
            CpuManager cpumanager = new CpuManager(context, false);
            if (!flag)
            {
                i = pmw_settings.getSavedMaxFreq(context);
                s = pmw_settings.getSavedGovernor(context);
                // A frequency of 0 and a null governor mean nothing saved; with both missing this
                // block and postStatus are skipped. E.g. a saved frequency of 1200000 with no
                // governor sets only the frequency.
                if (i != 0 || s != null)
                {
                    // Values are written only while pmw_watcher.screenOn is true; holding
                    // stateLock keeps that flag from changing mid-check for code that also locks
                    // it.
                    synchronized (pmw_watcher.stateLock) {
                        if (pmw_watcher.screenOn)
                        {
                            if (s != null)
                            {
                                Log.i("process_monitor_widget", "Setting CPU governor back to " + s);
                                CpuManager.applyGovernor(s);
                            } else
                            {    Log.i("process_monitor_widget", "Cannot set CPU governor");
                            }
                            if (i != 0)
                            {
                                Log.i("process_monitor_widget", "Settings CPU max frequency back to " + i);
                                CpuManager.applyMaxFreq(i);
                            } else
                            {
                                Log.i("process_monitor_widget", "Cannot set CPU max frequency");
                            }
                        }
                    }
                    // Posted whenever something was saved, even when the screen was off and
                    // nothing was written; s may be null here.
                    pmw_cpu.postStatus(s);
                }
                // When getBootCpuMode returns 1 the current CpuManager script is applied as well.
                if (pmw_settings.getBootCpuMode(context) == 1)
                    cpumanager.applyCurrentScript(false);

                Log.w("process_monitor_widget", "Service not running - restarting...");
                pmw_service.start(context);
            }

            pmw_user_present_service.stop(context);
        }
        return null;
    }
}
