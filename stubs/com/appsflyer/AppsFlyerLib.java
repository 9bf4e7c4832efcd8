// Stand-in for AppsFlyer, an attribution service (not rebuilt here): events are only logged.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib
{
	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue)
	{
		Log.d("AppsFlyerLib", eventName + ": " + eventValue);
	}
}
