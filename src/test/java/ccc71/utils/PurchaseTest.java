/*
 * Starts ccc71_purchase with the item extra "pro" and checks three things: it finishes during
 * create, leaves no BillingHelper instance behind, and SettingCache still reports enabled.
 */
package ccc71.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ccc71.pmw.lib.AppState;
import ccc71.utils.billing.BillingHelper;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Rule
	public final AppState fresh = new AppState();

	@Test
	public void purchaseScreenRunsAndStaysUnpaid() {
		Intent intent = new Intent().putExtra("ccc71_extra_id", "pro");
		// Only create runs before the checks; the activity is never started or resumed.
		Activity purchase = Robolectric.buildActivity(ccc71_purchase.class, intent).create().get();
		assertTrue(purchase.isFinishing());
		// Null means either no billing helper was built or it was released before the check.
		assertNull(BillingHelper.instance);
		assertTrue(SettingCache.isEnabled(RuntimeEnvironment.getApplication()));
	}
}
