/*
 * For the name "amazon" only, this registers a listener that sends the pay-over broadcast on a
 * "SUCCESSFUL" response, then requests a purchase with the stored dealPrice as the SKU.
 * Registration must come first, because the response is delivered to that listener.
 */
package com.dorvafen.threepart;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

public class AmazonPay
{
	public void onCallThreeParty(final Activity activity, String name)
	{
		if (!"amazon".equals(name)) {
			return;
		}
		PurchasingService.registerListener(activity, new PurchasingService.PurchasingListener() {
			@Override
			public void onPurchaseResponse(String requestStatus) {
				if ("SUCCESSFUL".equals(requestStatus)) {
					PayActivity.sendOverBroadcast(activity);
				}
			}
		});
		PurchasingService.purchase(BridgeCode.payMap.get("dealPrice"));
	}
}
