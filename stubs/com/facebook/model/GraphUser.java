// Stand-in for the Facebook SDK 3.x sign-in service: a signed-in user.
package com.facebook.model;

public interface GraphUser
{
}
