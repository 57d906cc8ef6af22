/*
 * Each callback sets the flags allowed and checked that LicenseChecker shares, then calls
 * notifyResult. The waiting checker is told once, and the shared reference is cleared after that.
 */
package com.jalvivex.license;

import com.android.vending.licensing.r;

import de.androidpit.a.f;

final class LicenseCallback implements f {
    @Override
    public void a() {
        LicenseChecker.allowed = true;
        notifyResult();
    }

    @Override
    public void b() {
        // allowed becomes true only when licenseManager.a equals r.RETRY. Clearing checked makes
        // the next checkLicense call run the whole check again.
        if (LicenseChecker.licenseManager.a == r.RETRY) {
            LicenseChecker.allowed = true;
        } else {
            LicenseChecker.allowed = false;
        }
        LicenseChecker.checked = false;
        notifyResult();
    }

    @Override
    public void a(de.androidpit.a.a success) {
        // Two named codes and the RETRY state set allowed true, and any other code sets it false.
        // Both branches clear checked.
        if (success == de.androidpit.a.a.ERROR_SERVER_FAILURE
                || success == de.androidpit.a.a.ERROR_NOT_CONNECTED
                || LicenseChecker.licenseManager.a == r.RETRY) {
            LicenseChecker.allowed = true;
            LicenseChecker.checked = false;
        } else {
            LicenseChecker.allowed = false;
            LicenseChecker.checked = false;
        }
        notifyResult();
    }

    /**
     * Calls b on the checker and then nulls the field, so later callbacks skip it.
     */
    private static void notifyResult() {
        if (LicenseChecker.checker != null) {
            LicenseChecker.checker.b();
            LicenseChecker.checker = null;
        }
    }
}
