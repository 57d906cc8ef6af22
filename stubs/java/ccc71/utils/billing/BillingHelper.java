// Stand-in for the in-app billing helper: it answers unpaid. Building one makes it the
// current instance; a purchase that is started never completes, so nothing is ever paid.
package ccc71.utils.billing;

import android.app.Activity;
import android.os.Handler;

public class BillingHelper {
	public static BillingHelper instance = null;

	public BillingHelper(Activity activity, Handler handler) {
		instance = this;
	}

	public void startPurchase(String itemId) {
	}

	public static void release() {
		instance = null;
	}
}
