/*
 * Checks the license and caches the outcome in static flags. When checked and allowed are both
 * true, a call returns at once. Otherwise it builds u and b from the context and hands a
 * LicenseCallback to b.a. That callback later rewrites the flags. The value returned is what
 * allowed holds at return time, which can be before any callback has run.
 */
package com.jalvivex.license;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.u;

public final class LicenseChecker {
    private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };
    private static final String APP_KEY = "YOUR_LICENSE_PUBLIC_KEY";

    static u licenseManager;
    static de.androidpit.a.b checker;

    static boolean checked = false;
    /**
     * Starts true, so calls return true until a callback sets it false.
     */
    static boolean allowed = true;

    public static boolean checkLicense(Context context) {
        try {
            if (checked && allowed) return allowed;

            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            LicenseCallback callback = new LicenseCallback();
            // Both fields are assigned before checker.a is called, because LicenseCallback reads
            // them through LicenseChecker.
            licenseManager = new u(context, new AESObfuscator(salt, context.getPackageName(), deviceId));
            checker = new de.androidpit.a.b(context, context.getPackageName(), "YOUR_ANDROIDPIT_KEY", licenseManager, APP_KEY);
            checker.a(callback);
            checked = true;
        }
        catch (Exception e) {
            // A failed setup still marks the check done, and allowed keeps its earlier value.
            checked = true;
        }
        return allowed;
    }
}
