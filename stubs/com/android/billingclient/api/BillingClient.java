// Stand-in for Google Play Billing's client (no store here): every purchase answers unpaid
// (USER_CANCELED); only a test's own setPaid(true) makes it answer OK.
package com.android.billingclient.api;

import android.app.Activity;

public class BillingClient
{
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	private static boolean paid;

	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public int launchBillingFlow(Activity activity, String price)
	{
		return paid ? OK : USER_CANCELED;
	}
}
