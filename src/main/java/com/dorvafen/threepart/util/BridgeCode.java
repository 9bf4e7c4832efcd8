/*
 * Static pay-flow state shared by the payment classes, which each read payMap's "dealPrice" entry.
 */
package com.dorvafen.threepart.util;

import java.util.HashMap;

public class BridgeCode
{
	//支付页打开的订单，游戏打开支付页前填好（如"dealPrice"）
	public static HashMap<String, String> payMap = new HashMap<String, String>();
	//三方支付完成后加载的页面
	public static String threepart_payover_url = "http://portal.example/v1/phone/app/pay_over.html";
}
