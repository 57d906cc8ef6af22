package ccc71.pmw.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the requests of the shortcuts pmw_tweaker_kill_all and pmw_tweaker_recorder (also sent
 * from the widget clicks) and carries them out.
 */
public class pmw_tweaker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("process_monitor_widget", "pmw_tweaker got intent: " + action);

		if ("ccc71.pmw.KILLALL".equals(action)) {
			at_auto_kill_service.start(context, false);
		} else if ("ccc71.pmw.KILLORSTART".equals(action)) {
			// the same set killed twice opens the monitor instead
			at_auto_kill_service.start(context, true);
		} else if ("ccc71.pmw.UPDATE_WIDGET".equals(action)) {
			pmw_widget.updateWidgets(context);
		} else if ("ccc71.pmw.RECORDER".equals(action)) {
			if (pmw_recorder.isRegistered()) {
				pmw_recorder.unregister();
				pmw_recorder_service.stop(context);
			} else {
				pmw_recorder_service.start(context);
			}
		}
	}
}
