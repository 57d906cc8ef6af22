package ccc71.utils;

import android.os.Build;

/**
 * Checks the running SDK level.
 */
public final class SdkVersion {
    private static int sdkLevel = -1;

    /**
     * Check if sdk at least argument value
     * @param value Value to check against
     * @return Sdk at least value
     */
    public static boolean isSdkAtLeast(int value) {
        // Parsed once and cached. If SDK is null, sdkLevel stays -1 and every check for a value of
        // 0 or more returns false.
        if (sdkLevel == -1 && Build.VERSION.SDK != null) {
            sdkLevel = Integer.parseInt(Build.VERSION.SDK); 
        }
        return sdkLevel >= value;
    }
}
