// Stand-in for the Facebook SDK 3.x sign-in service: its login button.
package com.facebook.widget;

import android.content.Context;
import android.widget.Button;

public class LoginButton extends Button
{
	public LoginButton(Context context)
	{
		super(context);
	}
}
