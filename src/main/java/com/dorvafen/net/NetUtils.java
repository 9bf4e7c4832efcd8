/*
 * Sends form fields as a URL-encoded POST with HttpURLConnection and reads the whole response as
 * UTF-8 text, turning any failure into an empty string.
 */
package com.dorvafen.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetUtils
{
	//表单POST，返回响应内容，失败返回""
	public static String httpPost(String url, List<NameValuePair> params)
	{
		try {
			StringBuilder body = new StringBuilder();
			// Joins name=value pairs with '&' and encodes each side in UTF-8, so account "a b" and
			// appid 1001 give "account=a+b&appid=1001".
			for (NameValuePair param : params) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws for an HTTP status of 400 or above, so error responses end up
			// in the catch.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies the response in 1024-byte chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) != -1;) result.write(buffer, 0, n);
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			// Every exception is logged and turned into "", so callers cannot tell a failure from
			// an empty body.
			Log.e("httpPost", e + ",");
			return "";
		}
	}
}
