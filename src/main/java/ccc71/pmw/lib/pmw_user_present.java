package ccc71.pmw.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by pmw_user_present_service.applyUserPresent while the background service is needed:
 * on unlock it launches pmw_user_present_service, which restarts the service when it is down.
 */
public class pmw_user_present extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			pmw_user_present_service.launch(context);
		}
	}
}
