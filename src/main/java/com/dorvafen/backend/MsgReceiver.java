/*
 * Sends a JSON string as a broadcast under a caller-chosen action, and receivers read it back from
 * the EXTRA_JSON extra.
 */
package com.dorvafen.backend;

import android.content.Context;
import android.content.Intent;

public class MsgReceiver
{
	public static final String EXTRA_JSON = "json";

	public static void sendBroadcast(Context context, String action, String json)
	{
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_JSON, json);
		context.sendBroadcast(intent);
	}
}
