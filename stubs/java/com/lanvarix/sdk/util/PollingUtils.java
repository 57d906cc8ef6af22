// Stand-in for the ad SDK's alarm helper: it sets a one-off AlarmManager alarm at the given
// time, for the given class (a broadcast to a receiver, else a service), carrying the extras.
package com.lanvarix.sdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class PollingUtils {
	public static void startPollingService(Context context, long triggerAtMillis, Class<?> cls,
			int requestCode, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent operation;
		if (BroadcastReceiver.class.isAssignableFrom(cls)) {
			operation = PendingIntent.getBroadcast(context, requestCode, intent, flags);
		} else {
			operation = PendingIntent.getService(context, requestCode, intent, flags);
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
	}
}
