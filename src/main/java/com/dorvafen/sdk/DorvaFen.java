/*
 * Stores the host context, game version and Facebook ID in static fields, saves the app id and
 * auto-login URL to the "info" preferences, and builds a main-thread Handler. init must run before
 * other code reads these statics.
 */
package com.dorvafen.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.sdk.util.Config;

/**
 * 
 *         MOREFUN接口入口类，游戏启动时调用一次init
 */
public class DorvaFen
{
	public static Context context;
	public static String gVersion;
	public static String FB_ID;
	public static Handler mHandler;

	public static void init(Context ctx, String appid, String gameVersion, String fbId, String autoLoginUrl)
	{
		context = ctx;
		gVersion = gameVersion;
		FB_ID = fbId;
		context.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("appid", appid).putString("autoLoginUrl", autoLoginUrl).commit();
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 2 is handled: msg.obj must be a String, and it becomes the json
				// extra of the PACKAGE_NAME + "_PAY" broadcast.
				if (msg.what == 2) {
					MsgReceiver.sendBroadcast(context, Config.PACKAGE_NAME + "_PAY", (String) msg.obj);
				}
			}
		};
	}
}
