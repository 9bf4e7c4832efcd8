/*
 * Plays the game's side end to end against a local PortalServer: it initializes DorvaFen, prints
 * every LOGIN and PAY broadcast it receives, and posts credentials to the portal as the login page
 * would. It then drives LoginActivity and PayActivity through their Dorvafen bridge and prints
 * what the "info" preferences hold.
 */
package com.dorvafen.sdk.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.net.NetUtils;
import com.dorvafen.portal.PortalServer;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.threepart.util.BridgeCode;

import java.time.Duration;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's part, with Robolectric as its Android host: mvn -q test -Dtest=GameExample -Daccount=.. -Dpassword=.. */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		PortalServer portal = new PortalServer();
		// init must come first, because it sets DorvaFen.context and saves this portal's URL as
		// autoLoginUrl in the preferences.
		DorvaFen.init(app, "1001", "1.0", "fb-1", portal.url());
		IntentFilter filter = new IntentFilter(Config.PACKAGE_NAME + "_LOGIN");
		filter.addAction(Config.PACKAGE_NAME + "_PAY");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("game received " + intent.getAction() + ": " + intent.getStringExtra(MsgReceiver.EXTRA_JSON));
			}
		}, filter);
		// System properties let a run use other credentials without editing the test.
		String account = System.getProperty("account", "player1");
		String password = System.getProperty("password", "secret");

		// the login page posts to the portal and hands its answer to the bridge
		String answer = NetUtils.httpPost(portal.url(), Arrays.<NameValuePair>asList(new BasicNameValuePair("account", account),
				new BasicNameValuePair("password", password), new BasicNameValuePair("appid", "1001")));
		// A fresh LoginActivity is started for each call because a handled login finishes its
		// activity; the registration result arrives asynchronously, so the test sleeps a second
		// and then drains the main looper.
		SdkJobsTest.call(SdkJobsTest.start(LoginActivity.class).get(), "onLoginSuccess", answer, account, password);
		SdkJobsTest.call(SdkJobsTest.start(LoginActivity.class).get(), "onRegisterSuccess", "{}", account, password);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("info holds " + app.getSharedPreferences("info", Context.MODE_PRIVATE).getAll());

		// The payment classes read "dealPrice" from payMap, so it is filled before the pay page
		// opens.
		BridgeCode.payMap.put("dealPrice", "6");
		SdkJobsTest.call(SdkJobsTest.start(PayActivity.class).get(), "onDorvafenPay", "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"orderId\":\"A1\"}}");
		// A code 0 answer is broadcast about 500 ms later, so the looper is advanced that far
		// before the portal stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		portal.stop();
	}
}
