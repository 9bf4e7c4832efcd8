// Stand-in for the Facebook SDK 3.x sign-in service: the states a session can be in.
package com.facebook;

public enum SessionState
{
	CREATED, OPENED, CLOSED
}
