/*
 * Supplies the oldest fallback for each PlatformCompat operation, and PlatformCompat.getInstance
 * picks it below SDK 4. Subclasses further down the chain override single methods for newer levels
 * and inherit the rest. Preferences are committed directly, the clipboard goes through the older
 * text ClipboardManager, and screen size, executability and memory get fixed answers. The
 * remote-view and menu methods do nothing. The static PowerManager is fetched on the first
 * isScreenOn call and reused for every later context.
 */
package ccc71.utils.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Class which provides basic platform-specific implementations for older android-versions in
 * several methods.
 *
 * @see PlatformCompat
 */
public class BaseCompat extends PlatformCompat {
	/** A {@code PowerManager} reference which is shared for all contexts. */
	private static PowerManager powerManager = null;

	@SuppressWarnings("deprecation")
	@Override
	public void copyToClipboard(final Context context, final String text) {
		try {
			// Any failure, such as a missing clipboard service, is swallowed, so the copy silently
			// does not happen.
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} catch (Exception e) {
		}
	}

	@Override
	public void saveEditor(final SharedPreferences.Editor editor) {
		// commit writes synchronously and its boolean result is dropped; EditorCompat switches to
		// apply.
		editor.commit();
	}

	@Override
	public boolean isLargeScreen(final Context unused) {
		return false;
	}

	@Override
	public int getScreenSize(final Context unused) {
		// Every device reports small here, whatever its real layout.
		return Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	@Override
	public String getDataDir(final Context context) {
		final PackageManager manager = context.getPackageManager();
		String dir = null;
		try {
			dir = manager.getApplicationInfo(context.getPackageName(), 0).dataDir;
		} catch (final PackageManager.NameNotFoundException e) {
			// Used only when the package manager cannot find this app's own package name, by
			// building the path from the package name.
			dir = "/data/data/" + context.getPackageName();
		}
		return dir;
	}

	@Override
	public boolean isExecutable(final File file) {
		return false;
	}

	@Override
	public int getPrivateDirtyMemory(final Context unused, final int unused2) {
		return 0;
	}

	@Override
	public boolean isScreenOn(final Context context) {
		if (powerManager == null) {
			// The context of the first call supplies the manager; later contexts are ignored.
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		}
		// Starting at true means any reflection failure, including a null service object, reports
		// the screen as on.
		boolean screenOn = true;
		try {
			final Field mServiceField = PowerManager.class.getDeclaredField("mService");
			mServiceField.setAccessible(true);
			final Object mService = mServiceField.get(powerManager);
			final Method isScreenOnMethod = mService.getClass().getMethod("getScreenOnTime");
			// A positive screen-on time counts as on, while 0 or less counts as off.
			screenOn = (((Long) isScreenOnMethod.invoke(mService)) > 0);
		} catch (final Exception e) {
		}
		return screenOn;
	}

	@Override
	public int getServiceState(final ActivityManager.RunningServiceInfo service) {
		int state = 0;
		if (service.foreground) {
			// These bit values match RunningServiceInfo.FLAG_FOREGROUND (2) and FLAG_STARTED (1),
			// so a started foreground service yields 3.
			state |= 2;
		}
		if (service.started) {
			state |= 1;
		}
		return state;
	}

	@Override
	public void removeRemoteViews(final RemoteViews unused1, final int unused2) {
	}

	@Override
	public void addRemoteView(final RemoteViews unused1, final int unused2, final RemoteViews unused3) {
	}

	@Override
	public void refreshOptionsMenu(final Activity unused) {
	}

	@Override
	public void sendPendingIntent(final Activity activity, final PendingIntent pendingIntent, final Intent intent) {
		try {
			// A cancelled PendingIntent is ignored, so the caller gets no sign that nothing was
			// sent.
			pendingIntent.send(activity, 0, intent);
		} catch (final PendingIntent.CanceledException e) {
		}
	}
}
