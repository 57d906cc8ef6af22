package com.jalvivex.license;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

	@Test
	public void licenceCheckRunsAndIsRefused() {
		assertFalse(LicenseChecker.checkLicense(RuntimeEnvironment.getApplication()));
		assertFalse(LicenseChecker.checkLicense(RuntimeEnvironment.getApplication()));
	}
}
