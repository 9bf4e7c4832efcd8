/*
 * Holds the prefix that broadcast actions such as "_PAY" are appended to.
 */
package com.dorvafen.sdk.util;

public class Config
{
	//广播action前缀
	public static final String PACKAGE_NAME = "com.dorvafen.sdk";
}
