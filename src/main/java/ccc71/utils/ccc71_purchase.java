/*
 * Starts a purchase through BillingHelper of the item whose id arrives in the "ccc71_extra_id"
 * intent extra, then releases the helper and finishes at once, showing no screen.
 */
package ccc71.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import ccc71.utils.billing.BillingHelper;

/* 
 * This class calls BillingHelper.java
 */
public class ccc71_purchase extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Start purchase */

		new BillingHelper(this, new Handler());

		/* Ask for purchase */
		if (BillingHelper.instance != null) {
			String itemId = getIntent().getStringExtra("ccc71_extra_id");
			BillingHelper.instance.startPurchase(itemId);
		}
		
		BillingHelper.release();
		
		/* Continue */
		finish();
	}
}
