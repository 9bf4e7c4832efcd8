// Stand-in for the Facebook SDK 3.x sign-in service: a helper with no session to pass results to.
package com.facebook;

import android.content.Intent;

public class UiLifecycleHelper
{
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
