package ccc71.utils.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

/**
 * Class providing specified helper methods for old devices.
 *
 * @see IntentSenderCompat
 */
public class MemoryCompat extends IntentSenderCompat {
	/** Reference to the android system {@code ActivityManager}. */
	private static ActivityManager activityManager = null;

	@Override
	public final int getPrivateDirtyMemory(final Context context, final int pid) {
		// Cached from the first context and reused afterwards.
		if (activityManager == null) {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		final Debug.MemoryInfo[] myMemory = activityManager.getProcessMemoryInfo(new int[] { pid });
		// Returns 0 unless exactly one entry comes back for the single requested pid.
		return (myMemory == null || myMemory.length != 1 ? 0 : myMemory[0].getTotalPrivateDirty());
	}

	@Override
	public final int getServiceState(final ActivityManager.RunningServiceInfo service) {
		// flags already holds the started and foreground bits that BaseCompat assembles by hand.
		return service.flags;
	}
}
