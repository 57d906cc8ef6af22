/*
 * Reacts to system boot by starting the booter service. At shutdown it deletes temporary files and
 * unregisters the recorder if one is registered; any other broadcast action is only logged.
 */
package ccc71.pmw.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class pmw_booter extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Log.d("process_monitor_widget", "pmw_booter got intent: " + action);

		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			pmw_booter_service.startBooterService(context);
		} else
			if (Intent.ACTION_SHUTDOWN.equals(action)) {
				pmw_booter_service.deleteTempFiles();

				if (pmw_recorder.isRegistered())
					pmw_recorder.unregister();

			}
	}
}
