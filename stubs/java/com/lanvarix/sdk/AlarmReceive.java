// Stand-in for the ad SDK's alarm receiver: it hands the alarm's extras on to AService.
package com.lanvarix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceive extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AService.class);
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			service.putExtras(extras);
		}
		AService.start(context, service);
	}
}
