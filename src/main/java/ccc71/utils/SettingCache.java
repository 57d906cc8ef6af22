/*
 * Answers whether a boolean setting is on. While overridden is set, the answer is true. Otherwise
 * a string resource is parsed once with Boolean.parseBoolean and the result is kept in static
 * fields for the life of the process.
 */
package ccc71.utils;

import android.content.Context;

import ccc71.utils.billing.BillingHelper;

public final class SettingCache {
	static private boolean loaded = false;
	static private boolean enabled = true;
	static private boolean overridden = false;
	static private BillingHelper billing = null;

	public static boolean isEnabled(Context context) {
		if (overridden) {
			return true;
		}
		if (!loaded) {
			String value = context.getString(StringIds.boolSettingKey);
			enabled = Boolean.parseBoolean(value);
			loaded = true;
		}
		return enabled;
	}
}
