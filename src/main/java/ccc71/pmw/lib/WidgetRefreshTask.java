/*
 * Wraps a pmw_widget.updateWidgets call for the stored context so it can be posted or run as a
 * Runnable.
 */
package ccc71.pmw.lib;

import android.content.Context;

/**
 * Widget refresh thread
 */
final class WidgetRefreshTask implements Runnable {
    private final Context context;

    WidgetRefreshTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        pmw_widget.updateWidgets(context);
    }
}
