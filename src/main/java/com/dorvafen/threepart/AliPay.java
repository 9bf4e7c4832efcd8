/*
 * For the name "alipay" only, this waits on PayTask.payV2 with the stored dealPrice as
 * total_amount (price "6" gives "total_amount=6") and sends the pay-over broadcast only when
 * resultStatus is "9000".
 */
package com.dorvafen.threepart;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;

public class AliPay
{
	public void onCallThreeParty(Activity activity, String name)
	{
		if (!"alipay".equals(name)) {
			return;
		}
		String resultStatus = new PayTask(activity).payV2("total_amount=" + BridgeCode.payMap.get("dealPrice"), true).get("resultStatus");
		if ("9000".equals(resultStatus)) {
			PayActivity.sendOverBroadcast(activity);
		}
	}
}
