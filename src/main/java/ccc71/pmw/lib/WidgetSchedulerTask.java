package ccc71.pmw.lib;

import android.content.Context;
import android.util.Log;

import ccc71.utils.android.BackgroundTask;

/**
 * Widget scheduler background task
 */
final class WidgetSchedulerTask extends BackgroundTask {
    final pmw_widget_scheduler scheduler;
    private final Context context;

    WidgetSchedulerTask(pmw_widget_scheduler scheduler, Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    /**
     * Order is widget update, then auto kill, then the service check. The result is always null.
     */
    @Override
    protected final Object doInBackground(Object... args) {
        //update the widgets
        pmw_widget.updateWidgets(context);

        // Auto kill runs only when a scheduler instance exists and has preciseAlarms set. A null
        // instance skips it.
        if (pmw_widget_scheduler.instance != null) {
            if (pmw_widget_scheduler.instance.preciseAlarms) {
                //run the auto kill task if enabled
                at_auto_kill_service.findProcessesToKill(context);
            }
        }

        //restart the service if it is not running
        if (!pmw_service.isRunning(context)) {
            Log.w("process_monitor_widget", "Service not running - restarting...");
            // The service is checked on every run, so a stopped service is started again on the
            // next scheduled update.
            pmw_service.start(context);
        }

        return null;
    }
}
