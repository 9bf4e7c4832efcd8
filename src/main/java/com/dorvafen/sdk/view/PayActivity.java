/*
 * Hosts a web payment page with a "Dorvafen" JavaScript bridge. The page can report a finished
 * order through onDorvafenPay. On code "0" that logs a purchase and posts a message with what 2 to
 * DorvaFen.mHandler. The page can also ask for a third-party payment by name, which the Google,
 * Ali and Amazon wrappers each receive. When sendOverBroadcast is called, the receiver registered
 * in onCreate reloads the page at BridgeCode.threepart_payover_url; onDestroy unregisters it.
 */
package com.dorvafen.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.appsflyer.AppsFlyerLib;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.threepart.AliPay;
import com.dorvafen.threepart.AmazonPay;
import com.dorvafen.threepart.GooglePay;
import com.dorvafen.threepart.util.BridgeCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         MOREFUN接口支付界面类
 */
public class PayActivity extends BaseWebActivity
{
	private String url;
	public Resources resource;
	public String pkgName;
	int verCode = -2;
	String triCode = "";
	private PayOverReceiver mPayOverReceiver; //支付完成监听
	/**
	 * Action string shared by sendOverBroadcast and the receiver's filter; both must use the same
	 * value for the reload to happen.
	 */
	public static String THREE_PART_PAY_OVER = "pay_over"; //第三方支付完成
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		resource = getResources();
		pkgName = getPackageName();
		layout_id = resource.getIdentifier("mf_pay", "layout", pkgName);

		super.onCreate(savedInstanceState);
		addJavascript(new JsObject(), "Dorvafen");

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		loadUrl(url);
		registerBroadcastReceiver();
	}	
	
	private void registerBroadcastReceiver() { 
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(THREE_PART_PAY_OVER); //只有持有相同的action的接受者才能接收此广播          
    
        mPayOverReceiver = new PayOverReceiver(); 
        // Must stay paired with unregisterReceiver in onDestroy, which expects this receiver to be
        // registered.
        this.registerReceiver(mPayOverReceiver, myIntentFilter);
    } 
	
	/**
	 * Static so payment wrappers can signal completion with any Context, without holding this
	 * activity.
	 */
	public static void sendOverBroadcast(Context context) {
		Intent intent=new Intent();
		intent.setAction(THREE_PART_PAY_OVER);
		context.sendBroadcast(intent);
	}
	
	private class PayOverReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(THREE_PART_PAY_OVER)){
				//三方支付完成 ，加载
				loadUrl(BridgeCode.threepart_payover_url+"?devicetype=0");
			}
			Log.e("BridgeCode.threepart_payover_url", BridgeCode.threepart_payover_url);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(mPayOverReceiver);
		super.onDestroy();
	}
	
	public void pay_close(View v)
	{
		if (mProgressBar.isShowing())
		{
			mProgressBar.dismiss();
		}
		PayActivity.this.finish();
	}
	

	/**
	 * Expects {"code":...,"errorMsg":...,"data":{"orderId":...}}; any missing key throws, and then
	 * nothing is tracked or posted.
	 */
	public void dorvaFenPayTrigger(String json){
		
		String code;
		String jsonOrderId;
		try {
			JSONObject js = new JSONObject(json);
			code = js.getString("code");
			jsonOrderId = js.getJSONObject("data").getString("orderId");
			String jsonMsg = js.getString("errorMsg");
			
			JSONObject jsValue = new JSONObject();
			jsValue.put("code", code);
			jsValue.put("eeroMsg", jsonMsg);
			jsValue.put("orderId",jsonOrderId);
			
			// The price comes from BridgeCode.payMap's "dealPrice" entry and is null if that key
			// was never put there.
			String price = BridgeCode.payMap.get("dealPrice");
			if(code.equals("0")){
				String strJsonValue = jsValue.toString();
				
				AppsFlyerLib.sendTrackingWithEvent(context, "purchase", price);
				Log.e("price", price + ",");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = strJsonValue;
				Log.d("onDorvafenPay json", strJsonValue + "");
				// Delivered to DorvaFen.mHandler after 500 ms; what 2 is the key its handler uses
				// to recognise this message.
				DorvaFen.mHandler.sendMessageDelayed(msg, 500);
				overridePendingTransition(resource.getIdentifier("push_left_in", "anim", pkgName), resource.getIdentifier("push_left_out", "anim",pkgName));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class JsObject extends BaseJsObject
	{
		@JavascriptInterface
		public void onDorvafenPay(String json) 
		{
			dorvaFenPayTrigger(json);
		}
		
		@JavascriptInterface
		public void onCallThreeParty(String name){
			Log.e("pay name", name + ",");
			// Each wrapper is handed the same name, in this order; which one acts on it depends on
			// the wrapper.
			new GooglePay().onCallThreeParty(PayActivity.this, name);
			new AliPay().onCallThreeParty(PayActivity.this, name);
			new AmazonPay().onCallThreeParty(PayActivity.this, name);
		}
	}
	
	
}
