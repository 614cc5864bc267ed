package com.m123.chat.android.library.billing;

import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.business.Manager;

/**
 * Subscription helpers of the store billing.
 */
public class BillingUtils {

	/**
	 * Marks the sku subscribed or not in the Manager from the last store notification state: the
	 * subscription gives access when recovered (1), renewed (2), canceled but not yet expired (3),
	 * purchased (4), in grace period (6) or restarted (7); not when on hold (5), paused (10),
	 * revoked (12) or expired (13).
	 */
	public static void updateSubscribed(Manager manager, AppPreferences appPreferences, String sku, int state) {
		boolean subscribed = state == 1 || state == 2 || state == 3 || state == 4 || state == 6 || state == 7;
		manager.setSubscribed(sku, subscribed);
	}
}
