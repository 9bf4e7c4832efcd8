/*
 * Holds one process-wide version string that BaseWebActivity compares with DorvaFen.gVersion.
 */
package com.dorvafen.backend;

public class PollingService
{
	//后台报告的版本，与DorvaFen.gVersion相同时隐藏facebook按钮
	public static String version = "";
}
