package ccc71.utils.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.io.File;

import ccc71.utils.SdkVersion;

/**
 * Base class for performs which has platform-dependent implementations.
 *
 * At creation of this class it is automatically determined which android-version is installed and
 * an inherited class will be provided with the correct subclass for this version.
 */
public abstract class PlatformCompat {
	/** Instance of the right implementation for this device. */
	private static PlatformCompat instance = null;

	/**
	 * Returns an instance of the right implementation, creating new instance if necessary.
	 *
	 * @return A correctly initialized instance of an inherited class of {@code PlatformCompat}.
	 */
	public static PlatformCompat getInstance() {
		// The implementation is picked on the first call and kept in a static field. Later calls
		// return that instance.
		if (instance != null) {
			return instance;
		}
		// Levels are tested from highest to lowest and the first match wins. Each class extends
		// the one below it and overrides only what its level adds. The chain runs BaseCompat,
		// IntentSenderCompat (4), MemoryCompat (5), RemoteViewsCompat (7), EditorCompat (9),
		// HoneycombCompat (11). A new level must subclass the current top class and be tested
		// before it here.
		if (SdkVersion.isSdkAtLeast(16)) {
			instance = new JellyBeanCompat();
		} else if (SdkVersion.isSdkAtLeast(11)) {
			instance = new HoneycombCompat();
		} else if (SdkVersion.isSdkAtLeast(9)) {
			instance = new EditorCompat();
		} else if (SdkVersion.isSdkAtLeast(7)) {
			instance = new RemoteViewsCompat();
		} else if (SdkVersion.isSdkAtLeast(5)) {
			instance = new MemoryCompat();
		} else if (SdkVersion.isSdkAtLeast(4)) {
			instance = new IntentSenderCompat();
		} else {
			// Below SDK 4 every method uses the BaseCompat fallbacks. Screens are never large and
			// the size is always small. Files are never executable and private dirty memory is 0.
			// The screen state is read by reflection.
			instance = new BaseCompat();
		}
		// Never null: one of the branches above always assigns an instance.
		return instance;
	}

	/**
	 * Copies {@code text} to the device clipboard.
	 *
	 * @param context The context.
	 * @param text The text to copy.
	 */
	public abstract void copyToClipboard(Context context, String text);

	/**
	 * Saves an editor, version specified.
	 *
	 * @param editor The editor to save.
	 */
	public abstract void saveEditor(SharedPreferences.Editor editor);

	/**
	 * Removes all {@code RemoteViews} from a view.
	 *
	 * @param remoteViews The {@code RemotesViews} instance.
	 * @param viewId The id of the view.
	 */
	public abstract void removeRemoteViews(RemoteViews remoteViews, int viewId);

	/**
	 * Adds a {@code RemoteViews} object into another.
	 *
	 * @param remoteViews The parent {@code RemotesViews} instance.
	 * @param viewId Id of the {@code RemoteView} to add to.
	 * @param childRemoteViews The {@code RemoteViews} instance which has to be added to the
	 *            {@code remoteViews} instance.
	 */
	public abstract void addRemoteView(RemoteViews remoteViews, int viewId, RemoteViews childRemoteViews);

	/**
	 * States whether this device has a large-sized screen or not.
	 *
	 * @param context The context to get the screen size attribute.
	 * @return Whether the device has a large screen.
	 */
	public abstract boolean isLargeScreen(Context context);

	/**
	 * States whether {@code file} is executable; always false where {@code File#canExecute()}
	 * is not available.
	 *
	 * @param file The {@code File} which has to be checked.
	 * @return Whether the file is executable.
	 */
	public abstract boolean isExecutable(File file);

	/**
	 * Returns the screen size of this device.
	 *
	 * @param context The context to get the screen size attribute.
	 * @return The screen size.
	 */
	public abstract int getScreenSize(Context context);

	/**
	 * Returns the directory where all app-specified data is saved.
	 *
	 * @param context The context.
	 * @return The absolute path of the data directory of this app.
	 */
	public abstract String getDataDir(Context context);

	/**
	 * States whether the screen is currently turned on or off.
	 *
	 * @param context The context to get the power-manager instance.
	 * @return Whether the screen is turned on or not.
	 */
	public abstract boolean isScreenOn(Context context);

	/**
	 * Returns the state flags of a {@code RunningServiceInfo}.
	 *
	 * @param service The {@code RunningServiceInfo}.
	 * @return The state flags of {@code service}.
	 */
	public abstract int getServiceState(ActivityManager.RunningServiceInfo service);

	/**
	 * Returns the kB-size of the private-dirty-memory of the service with the PID {@code pid}.
	 *
	 * @param context The context regarding the process.
	 * @param pid The PID of the service/process.
	 * @return The kb-size of the private-dirty-memory.
	 */
	public abstract int getPrivateDirtyMemory(Context context, int pid);

	/**
	 * Invalidates the options menu if possible.
	 *
	 * @param activity The activity to refresh the options menu of.
	 */
	public abstract void refreshOptionsMenu(Activity activity);

	/**
	 * Send a pending-intent with the versions-own-method if possible.
	 *
	 * @param activity Context to start the intent from.
	 * @param pendingIntent The pending-intent to send.
	 * @param intent The fill-in intent.
	 */
	public abstract void sendPendingIntent(Activity activity, PendingIntent pendingIntent, Intent intent);
}
