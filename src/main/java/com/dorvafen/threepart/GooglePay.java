/*
 * For the name "google" only, this launches a billing flow with the stored dealPrice and sends the
 * pay-over broadcast when the returned code equals BillingClient.OK.
 */
package com.dorvafen.threepart;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

public class GooglePay
{
	public void onCallThreeParty(Activity activity, String name)
	{
		if (!"google".equals(name)) {
			return;
		}
		int code = new BillingClient().launchBillingFlow(activity, BridgeCode.payMap.get("dealPrice"));
		if (code == BillingClient.OK) {
			PayActivity.sendOverBroadcast(activity);
		}
	}
}
