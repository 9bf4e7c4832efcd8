// Stand-in for the Facebook SDK 3.x app-events service (not rebuilt here): events are only logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger
{
	private final String applicationId;

	private AppEventsLogger(String applicationId)
	{
		this.applicationId = applicationId;
	}

	public static AppEventsLogger newLogger(Context context, String applicationId)
	{
		return new AppEventsLogger(applicationId);
	}

	public void logEvent(String eventName)
	{
		Log.d("AppEventsLogger", applicationId + ": " + eventName);
	}
}
