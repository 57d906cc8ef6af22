/*
 * Calls LicenseChecker.checkLicense twice on the application and expects false both times, so a
 * repeated check after a refusal is refused again.
 */
package com.jalvivex.license;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ccc71.pmw.lib.AppState;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
	@Rule
	public final AppState fresh = new AppState();

	@Test
	public void licenceCheckRunsAndIsRefused() {
		assertFalse(LicenseChecker.checkLicense(RuntimeEnvironment.getApplication()));
		assertFalse(LicenseChecker.checkLicense(RuntimeEnvironment.getApplication()));
	}
}
