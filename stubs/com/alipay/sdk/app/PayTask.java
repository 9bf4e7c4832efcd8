// Stand-in for Alipay's payment client (no wallet here): every payment answers unpaid
// (resultStatus 6001, cancelled); only a test's own setPaid(true) makes it answer 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask
{
	private static boolean paid;

	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public PayTask(Activity activity)
	{
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading)
	{
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paid ? "9000" : "6001");
		return result;
	}
}
