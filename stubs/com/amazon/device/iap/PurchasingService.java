// Stand-in for Amazon's in-app purchasing client (no store here): every purchase answers unpaid
// (FAILED); only a test's own setPaid(true) makes it answer SUCCESSFUL.
package com.amazon.device.iap;

import android.content.Context;

public class PurchasingService
{
	public interface PurchasingListener
	{
		void onPurchaseResponse(String requestStatus);
	}

	private static boolean paid;
	private static PurchasingListener listener;

	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener)
	{
		listener = purchasingListener;
	}

	public static void purchase(String sku)
	{
		listener.onPurchaseResponse(paid ? "SUCCESSFUL" : "FAILED");
	}
}
