/*
 * Hosts a web login page and gives its script a JavaScript bridge named "Dorvafen" for reporting a
 * login, a trial play, a Facebook login or a registration. Login, Facebook login and the server
 * reply to a registration's follow-up POST all go through triggerVerification. That method reduces
 * the server JSON to uid, code, errorMsg and token and saves the session in the "info"
 * preferences. Each path then broadcasts on the Config.PACKAGE_NAME + "_LOGIN" action through
 * MsgReceiver and finishes the activity with a slide animation.
 */
package com.dorvafen.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.backend.PollingService;
import com.dorvafen.net.AsynDeal;
import com.dorvafen.net.IAsynDealDo;
import com.dorvafen.net.IAsynDealRun;
import com.dorvafen.net.NetUtils;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.util.MF_App_Info;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         MOREFUN接口用户登陆页面类
 */
public class LoginActivity extends BaseWebActivity
{
	
	private String url;
	public Context context;
	public Resources resource;
	public String pkgName;
	public static LoginActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		resource = getResources();
		pkgName = getPackageName();
		// The layout is looked up by name at runtime (getIdentifier yields 0 if it is absent) and
		// assigned before super.onCreate, so the value is already set when the base class's
		// creation runs.
		layout_id = resource.getIdentifier("activity_base", "layout", pkgName);
		super.onCreate(savedInstanceState);
		instance = this;
		// This is the SDK-wide DorvaFen.context, not this activity; toasts, analytics and the
		// AsynDeal below use it.
		context = DorvaFen.context;
		// Page script reaches the JsObject methods as window.Dorvafen.onLoginSuccess(...) and so
		// on.
		addJavascript(new JsObject(), "Dorvafen");

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// The page address comes from the launching intent's "url" extra and is null if the caller
		// did not set one.
		loadUrl(url);
	}

	private class JsObject extends BaseJsObject
	{
		@JavascriptInterface
		public void onLoginSuccess(String json, String account, String password)
		{
			Log.e("登陆", "登陆");
			
			triggerVerification(json, account, password);
		}


		@JavascriptInterface 
		public void onTryPlay(String json)
		{
			Log.e("试玩儿", "试玩儿");
			// Expects {"data":{"uid":...,"token":...}}; if "data" or "uid" is missing, nothing is
			// saved, and if only "token" is missing, uid alone is saved. The broadcast below is
			// sent either way.
			SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
			JSONObject data;
			try {
				data = new JSONObject(json);
				info.edit().putString("uid", data.getJSONObject("data").getString("uid")).commit();
				info.edit().putString("token", data.getJSONObject("data").getString("token")).commit();
			} catch (JSONException e1) {
			}

			// Unlike triggerVerification, the page's JSON is broadcast unchanged.
			MsgReceiver.sendBroadcast(LoginActivity.this, Config.PACKAGE_NAME + "_LOGIN", json);
			Log.e("json try play", json + ",");
			LoginActivity.this.finish();
			overridePendingTransition(resource.getIdentifier("push_left_in", "anim", pkgName), resource.getIdentifier("push_left_out", "anim",pkgName));
		}
		
		//facebook登录
		@JavascriptInterface
		public void onFacebookLogin(String json) {
			//回调并执行返回正确的账号和密码;
			Log.e("onFacebookLogin json", json);
			PollingService.version.equals(DorvaFen.gVersion);
			try {
				// Account and password are read from the top level of the page's JSON; a missing
				// key throws, so nothing is broadcast and the activity stays open.
				JSONObject data = new JSONObject(json);
				String account = data.getString("account");
				String password = data.getString("password");
				
				triggerVerification(json, account, password);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void onRegisterSuccess(String json, final String account, final String password) {
			Log.d("onRegisterSuccess :", "注册成功" + json);
			
			// Logs the standard Facebook registration-complete event under the app id
			// DorvaFen.FB_ID.
			AppEventsLogger logger = AppEventsLogger.newLogger(context, DorvaFen.FB_ID);
			logger.logEvent("fb_mobile_complete_registration");
			
			SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
			// Only the account is persisted; any stored password is removed.
			info.edit().putString("account", account).commit();
			info.edit().remove("password").commit();
			
			//调用自动登录接口
			
			DorvaFen.context.getSharedPreferences("info", MODE_PRIVATE);
			final String loginAccount = info.getString("account", "");
			// appid and autoLoginUrl must already have been written to "info" elsewhere; otherwise
			// empty strings are posted and used as the URL.
			final String appid = info.getString("appid", "");
			final String autoLoginUrl = info.getString("autoLoginUrl","");
			
			Log.d("注册 json:", json);
			// AsynDeal runs run() and passes its return value to dealDo; the POST reply string is
			// then verified as if the page had sent it, with the password from the page.
			AsynDeal deal = new AsynDeal(context, new IAsynDealRun() {
                @Override
                public Object run() {
                	List<NameValuePair> params = new ArrayList<NameValuePair>();
	           		params.add(new BasicNameValuePair("account", loginAccount));
	                params.add(new BasicNameValuePair("password", password));
	           		params.add(new BasicNameValuePair("appid", appid));
	           		return NetUtils.httpPost(autoLoginUrl, params);
                }
            }, new IAsynDealDo() {
                @Override
                public void dealDo(Object result) {
        			triggerVerification((String) result, loginAccount, password);
                }
            });
            deal.execute();
		}
		
	}
	
	

	
	
	public String jsonTriggle;
	public String accountTriggle;
	public String passwordTriggle;
	/**
	 * Keeps the arguments of the latest call in the three fields above, which NetAccessRequest
	 * reads.
	 */
	public void triggerVerification(String json, String account, String password) {
		jsonTriggle = json;
		accountTriggle = account;
		passwordTriggle = password;
		try {
			JSONObject jsonStr = new JSONObject(json);
			String code = jsonStr.getString("code");
			JSONObject data = jsonStr.optJSONObject("data");
			// With no "data" object, uid and token become "", but a "data" object lacking "uid" or
			// "token" throws and nothing is broadcast.
			String uid = data == null ? "" : data.getString("uid");
			String token = data == null ? "" : data.getString("token");
			Log.e("登陆 json ", json + ",");
			// Success is the string "0"; org.json's getString turns a numeric code 0 into "0", so
			// both forms match.
			if (code.equals("0")) {
				AppsFlyerLib.sendTrackingWithEvent(context, "registration", uid);
				Log.d("FB登陆统计被调用", "成功!!!");
				SharedPreferences sp = this.getSharedPreferences("info", MODE_PRIVATE);
				sp.edit().putString("code", code).commit();
				sp.edit().putString("uid", uid).commit();
				sp.edit().putString("token", token).commit();
				sp.edit().putString("account", accountTriggle).commit();
				sp.edit().remove("password").commit();
			}else {
				// On failure the broadcast and finish below still run, carrying the failure code.
				Toast.makeText(context, "账号或密码不正确", Toast.LENGTH_SHORT).show();
			}
			
			// For example, a failed reply {"code":"1"} yields
			// {"uid":"","code":"1","errorMsg":"","token":""}.
			JSONObject jstr = new JSONObject();
			jstr.put("uid", uid);
			jstr.put("code", code);
			jstr.put("errorMsg", "");
			jstr.put("token", token);
			String reJsDataString = jstr.toString();
			MsgReceiver.sendBroadcast(LoginActivity.this, Config.PACKAGE_NAME + "_LOGIN", reJsDataString);
			this.finish();
			overridePendingTransition(resource.getIdentifier("push_left_in", "anim", pkgName), resource.getIdentifier("push_left_out", "anim",pkgName));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads "token" and "uid" from the top level of jsonTriggle, not from a nested "data" object,
	 * and copies appid, uid and token into MF_App_Info before saving and broadcasting.
	 */
	class NetAccessRequest implements Runnable {

		@Override
		public void run() {
			
			try {
				SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
				JSONObject data = new JSONObject(jsonTriggle);
				Log.d("jsonTriggle", jsonTriggle);
				String jsToken = data.getString("token");
				String jsUid = data.getString("uid");
				String appid = info.getString("appid", "");
				MF_App_Info.getInstance().setCallAppid(appid);
				MF_App_Info.getInstance().setCallUid(jsUid);
				MF_App_Info.getInstance().setCallToken(jsToken);
				
				//数据分析
				AppsFlyerLib.sendTrackingWithEvent(context, "registration", jsUid);
				Log.d("jsUid", jsUid + ",");
				Log.d("FB登陆统计被调用", "成功!!!");
				SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
				sp.edit().putString("uid", jsUid).commit();
				sp.edit().putString("token", jsToken).commit();
				sp.edit().putString("account", accountTriggle).commit();
				sp.edit().remove("password").commit();
				MsgReceiver.sendBroadcast(LoginActivity.this, Config.PACKAGE_NAME + "_LOGIN", jsonTriggle);
				LoginActivity.this.finish();
				overridePendingTransition(resource.getIdentifier("push_left_in", "anim", pkgName), resource.getIdentifier("push_left_out", "anim",pkgName));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
	}
	
	}
	
	@Override
	public void event_close(View v)
	{
		// The progress dialog is dismissed first so it does not outlive the activity's window.
		if (mProgressBar.isShowing())
		{
			mProgressBar.dismiss();
		}
		// Closing this way sends no "_LOGIN" broadcast, so listeners get no login result.
		this.finish();
		Log.e("login_close", "login_close");
	}
}
