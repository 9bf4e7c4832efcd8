// Stand-in for the Facebook SDK 3.x sign-in service (not rebuilt here): only the members the SDK calls.
// The active session is never opened, so onActivityResult has nothing to finish.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session
{
	private static final Session activeSession = new Session();

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
