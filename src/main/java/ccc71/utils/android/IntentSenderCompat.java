/*
 * Serves SDK 4 and up by reading the data directory and screen size from the configuration. It
 * sends pending intents through startIntentSender, found by reflection, and falls back to
 * PendingIntent.send when that lookup fails.
 */
package ccc71.utils.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;

import java.lang.reflect.Method;

/**
 * Class providing specified helper methods for old devices.
 *
 * @see BaseCompat
 */
public class IntentSenderCompat extends BaseCompat {
	@Override
	public final String getDataDir(final Context context) {
		// A null context or null ApplicationInfo yields null instead of the constructed path
		// BaseCompat falls back to.
		return (context == null || context.getApplicationInfo() == null ? null : context.getApplicationInfo().dataDir);
	}

	@Override
	public final int getScreenSize(final Context context) {
		// Returns the raw size bits, for example 3 for large, and 0 when the size is undefined.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	@Override
	public final void sendPendingIntent(final Activity activity, final PendingIntent pendingIntent, final Intent intent) {
		try {
			final Method method = activity.getClass().getMethod("startIntentSender", IntentSender.class, Intent.class, int.class, int.class, int.class);
			if (method != null) {
				try {
					method.invoke(activity, pendingIntent.getIntentSender(), intent, 0, 0, 0);
				} catch (final Exception e) {
				}
				// Returning here even after a failed invoke keeps the fallback send below from
				// firing a second time.
				return;
			}
		} catch (final SecurityException e) {
		} catch (final NoSuchMethodException e) {
		}
		try {
			pendingIntent.send(activity, 0, intent);
		} catch (final PendingIntent.CanceledException e1) {
		}
	}
}
