/*
 * Keeps a single, eagerly created instance that stores a caller's appid, uid and token through
 * setters.
 */
package com.dorvafen.sdk.util;

public class MF_App_Info
{
	private static MF_App_Info instance = new MF_App_Info();
	private String callAppid;
	private String callUid;
	private String callToken;

	public static MF_App_Info getInstance()
	{
		return instance;
	}

	public void setCallAppid(String callAppid)
	{
		this.callAppid = callAppid;
	}

	public void setCallUid(String callUid)
	{
		this.callUid = callUid;
	}

	public void setCallToken(String callToken)
	{
		this.callToken = callToken;
	}
}
