// Stand-in for the portal's auto-login API, a game's server (not rebuilt here): a loopback HTTP
// server that takes the POST (account, password, appid) and answers {"code":"0","data":{"uid":..,"token":..}}
// computed from what was posted when account and password are not empty, else {"code":"1"} with no data.
package com.dorvafen.portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PortalServer
{
	private final HttpServer server;

	public PortalServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			String account = form.getOrDefault("account", "");
			String password = form.getOrDefault("password", "");
			boolean ok = !account.isEmpty() && !password.isEmpty();
			String uid = String.valueOf(account.hashCode() & 0x7fffffff);
			String token = Integer.toHexString((account + ":" + password + ":" + form.get("appid")).hashCode());
			String data = ok ? String.format(",\"data\":{\"uid\":\"%s\",\"token\":\"%s\"}", uid, token) : "";
			byte[] body = String.format("{\"code\":\"%s\"%s}", ok ? "0" : "1", data).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/phone/app/autologin";
	}

	public void stop()
	{
		server.stop(0);
	}
}
