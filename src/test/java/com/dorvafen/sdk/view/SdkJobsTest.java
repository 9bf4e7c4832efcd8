/*
 * Robolectric tests for the SDK's web pages: each test starts LoginActivity or PayActivity with
 * PAGE, calls the "Dorvafen" JavaScript bridge by reflection as page script would, and drains the
 * main looper. It then checks broadcasts, the "info" preferences, toasts, loaded URLs and whether
 * the activity is finishing. setUp re-initializes DorvaFen against a fresh local portal, clears
 * the version and the three payment clients' paid flags, and records LOGIN and PAY broadcasts in
 * order.
 */
package com.dorvafen.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.backend.PollingService;
import com.dorvafen.portal.PortalServer;
import com.dorvafen.sdk.DorvaFen;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.threepart.util.BridgeCode;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest
{
	/**
	 * URL every started activity gets as its "url" extra; several tests check it is still the last
	 * load to show nothing else was loaded.
	 */
	static final String PAGE = "http://portal.example/v1/phone/app/login.html";
	/**
	 * A successful portal answer; tests derive failure and Facebook variants from it with
	 * String.replace.
	 */
	static final String OK_JSON = "{\"code\":\"0\",\"data\":{\"uid\":\"7\",\"token\":\"t7\"}}";
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the receiver registered in setUp, in arrival order; last() reads its final entry.
	 */
	List<Intent> received = new ArrayList<Intent>();
	PortalServer portal;

	@Before
	public void setUp() throws Exception
	{
		portal = new PortalServer();
		// Runs before each test so DorvaFen.context points at this test's application and
		// autoLoginUrl at this test's portal.
		DorvaFen.init(app, "1001", "1.0", "fb-1", portal.url());
		// An empty version never equals gVersion "1.0", so Facebook hiding stays off unless a test
		// sets the version.
		PollingService.version = "";
		// Paid flags are static and outlive a test, so each one is cleared here.
		BillingClient.setPaid(false);
		PayTask.setPaid(false);
		PurchasingService.setPaid(false);
		IntentFilter filter = new IntentFilter(Config.PACKAGE_NAME + "_LOGIN");
		filter.addAction(Config.PACKAGE_NAME + "_PAY");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown()
	{
		portal.stop();
	}

	/**
	 * setup() creates, starts and resumes the activity, with PAGE as the "url" extra.
	 */
	static <T extends Activity> ActivityController<T> start(Class<T> type)
	{
		return Robolectric.buildActivity(type, new Intent().putExtra("url", PAGE)).setup();
	}

	static WebView webView(Activity activity)
	{
		return activity.findViewById(activity.getResources().getIdentifier("web_view", "id", activity.getPackageName()));
	}

	/** Calls the Dorvafen bridge as the page's script does. */
	static void call(Activity activity, String name, Object... args) throws Exception
	{
		// Invokes every public bridge method with the given name, so a name that matches nothing
		// does nothing; draining the looper afterwards handles posted work such as ProgressHandler
		// messages before the caller asserts.
		Object bridge = shadowOf(webView(activity)).getJavascriptInterface("Dorvafen");
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(bridge, args);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View button(Activity activity, int index)
	{
		// Returns the index-th child of the first child of the WebView's parent, so it depends on
		// the layout's view order.
		return ((ViewGroup) ((ViewGroup) webView(activity).getParent()).getChildAt(0)).getChildAt(index);
	}

	JSONObject last(String suffix) throws Exception
	{
		// Throws when nothing was received, checks the action is PACKAGE_NAME plus suffix such as
		// "_LOGIN", and parses the json extra.
		Intent intent = received.get(received.size() - 1);
		assertEquals(Config.PACKAGE_NAME + suffix, intent.getAction());
		return new JSONObject(intent.getStringExtra(MsgReceiver.EXTRA_JSON));
	}

	SharedPreferences info()
	{
		return app.getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	/**
	 * Checks that PAGE reaches the WebView, the bridge is registered, and progress 40 shows the
	 * dialog while 100 hides it.
	 */
	@Test
	public void loginPageLoadsWithBridgeAndProgress()
	{
		LoginActivity activity = start(LoginActivity.class).get();
		WebView view = webView(activity);
		assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
		assertNotNull(shadowOf(view).getJavascriptInterface("Dorvafen"));
		WebChromeClient client = shadowOf(view).getWebChromeClient();
		client.onProgressChanged(view, 40);
		assertTrue(activity.mProgressBar.isShowing());
		client.onProgressChanged(view, 100);
		assertFalse(activity.mProgressBar.isShowing());
	}

	@Test
	public void loginSuccessSavesBroadcastsAndCloses() throws Exception
	{
		LoginActivity activity = start(LoginActivity.class).get();
		// An unparseable answer is ignored: there is no broadcast and the page stays open.
		call(activity, "onLoginSuccess", "not json", "alice", "pw");
		assertTrue(received.isEmpty());
		assertFalse(activity.isFinishing());

		// A code "0" answer is flattened into the broadcast, with uid and token taken out of
		// "data" and errorMsg set to "". It is also saved with the account but without a password,
		// and the page closes.
		call(activity, "onLoginSuccess", OK_JSON, "alice", "pw");
		JSONObject sent = last("_LOGIN");
		assertEquals("0", sent.getString("code"));
		assertEquals("7", sent.getString("uid"));
		assertEquals("t7", sent.getString("token"));
		assertEquals("", sent.getString("errorMsg"));
		assertEquals("0", info().getString("code", null));
		assertEquals("7", info().getString("uid", null));
		assertEquals("t7", info().getString("token", null));
		assertEquals("alice", info().getString("account", null));
		assertFalse(info().contains("password"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginFailureToastsAndBroadcastsItsCode() throws Exception
	{
		LoginActivity activity = start(LoginActivity.class).get();
		// Replacing "\"0\"" changes only the code, since uid and token are "7" and "t7". The page
		// then shows a toast, still broadcasts code "2", saves no account and closes.
		call(activity, "onLoginSuccess", OK_JSON.replace("\"0\"", "\"2\""), "alice", "bad");
		assertEquals("账号或密码不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("2", last("_LOGIN").getString("code"));
		assertFalse(info().contains("account"));
		assertTrue(activity.isFinishing());
		// An answer with only {"code":"1"} and no data is broadcast too, and that page also
		// closes.
		LoginActivity noData = start(LoginActivity.class).get();
		call(noData, "onLoginSuccess", "{\"code\":\"1\"}", "alice", "bad");
		assertEquals("1", last("_LOGIN").getString("code"));
		assertTrue(noData.isFinishing());
	}

	@Test
	public void tryPlaySavesAndBroadcastsJsonAsItCame() throws Exception
	{
		LoginActivity activity = start(LoginActivity.class).get();
		// onTryPlay broadcasts the answer text exactly as received, unlike onLoginSuccess, while
		// still saving uid and token.
		call(activity, "onTryPlay", OK_JSON);
		assertEquals(OK_JSON, received.get(0).getStringExtra(MsgReceiver.EXTRA_JSON));
		assertEquals("7", info().getString("uid", null));
		assertEquals("t7", info().getString("token", null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void facebookLoginTakesAccountFromJson() throws Exception
	{
		LoginActivity activity = start(LoginActivity.class).get();
		// Puts account and password at the front of the JSON: the account is stored from it and
		// the password is not.
		call(activity, "onFacebookLogin", OK_JSON.replace("{\"code\"", "{\"account\":\"fb7\",\"password\":\"x\",\"code\""));
		assertEquals("7", last("_LOGIN").getString("uid"));
		assertEquals("fb7", info().getString("account", null));
		assertFalse(info().contains("password"));
	}

	@Test
	public void registerSuccessAutoLogsInThroughThePortal() throws Exception
	{
		LoginActivity activity = start(LoginActivity.class).get();
		call(activity, "onRegisterSuccess", "{}", "bob", "secret");
		// The auto-login finishes asynchronously, so the loop sleeps 50 ms and drains the looper
		// up to 100 times, about 5 seconds, until a broadcast arrives.
		for (int i = 0; i < 100 && received.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		JSONObject sent = last("_LOGIN");
		assertEquals("0", sent.getString("code"));
		assertEquals(sent.getString("uid"), info().getString("uid", null));
		assertEquals("bob", info().getString("account", null));
		assertFalse(info().contains("password"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void payDeliversOnlyCodeZeroAfterHalfASecond() throws Exception
	{
		// payMap is static and is not cleared in setUp, so this entry stays for later tests in the
		// same JVM.
		BridgeCode.payMap.put("dealPrice", "6");
		PayActivity activity = start(PayActivity.class).get();
		assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
		// A non-zero code produces no broadcast, even after a full second.
		call(activity, "onDorvafenPay", "{\"code\":\"1\",\"errorMsg\":\"no\",\"data\":{\"orderId\":\"o1\"}}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(received.isEmpty());

		call(activity, "onDorvafenPay", "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"orderId\":\"o2\"}}");
		// A code 0 answer is broadcast only after 500 ms: nothing at 400 ms, then the PAY
		// broadcast 100 ms later, with errorMsg under the key "eeroMsg" and orderId taken from
		// data.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(received.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		JSONObject sent = last("_PAY");
		assertEquals("0", sent.getString("code"));
		assertEquals("", sent.getString("eeroMsg"));
		assertEquals("o2", sent.getString("orderId"));
	}

	@Test
	public void threePartyPaidLoadsPayOverPage() throws Exception
	{
		ActivityController<PayActivity> controller = start(PayActivity.class);
		PayActivity activity = controller.get();
		// With all three clients unpaid, no name loads anything new, so PAGE stays the last URL.
		String[] names = { "google", "alipay", "amazon" };
		for (String name : names) {
			call(activity, "onCallThreeParty", name);
			assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
		}
		// Once paid, each name loads the pay-over page with "?devicetype=0"; PAGE is reloaded
		// before each call so every check sees a fresh load.
		BillingClient.setPaid(true);
		PayTask.setPaid(true);
		PurchasingService.setPaid(true);
		for (String name : names) {
			activity.loadUrl(PAGE);
			call(activity, "onCallThreeParty", name);
			assertEquals(BridgeCode.threepart_payover_url + "?devicetype=0", shadowOf(webView(activity)).getLastLoadedUrl());
		}
		// Destroying the activity must leave no receiver registered for THREE_PART_PAY_OVER.
		controller.destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(PayActivity.THREE_PART_PAY_OVER)).isEmpty());
	}

	@Test
	public void reviewModeHidesFacebookOnIndexPage()
	{
		WebView view = webView(start(LoginActivity.class).get());
		WebViewClient client = shadowOf(view).getWebViewClient();
		String index = "http://portal.example/v1/phone/index.html?devicetype=0";
		// With version "" neither callback injects a script, so PAGE stays the last load.
		client.onPageStarted(view, index, null);
		client.onPageFinished(view, index);
		assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());

		// A matching "1.0" makes onPageStarted inject a javascript: URL; reloading PAGE first
		// proves that onPageFinished injects the facebooklogout hide itself.
		PollingService.version = "1.0";
		client.onPageStarted(view, index, null);
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
		view.loadUrl(PAGE);
		client.onPageFinished(view, index);
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("'facebooklogout').style.display='none'"));
	}

	@Test
	public void popupWindowOpensAndCloses()
	{
		WebView view = webView(start(PayActivity.class).get());
		WebChromeClient client = shadowOf(view).getWebChromeClient();
		// A WebViewTransport inside a Message aimed at a main-looper Handler is what
		// onCreateWindow expects in resultMsg.
		Handler handler = new Handler(Looper.getMainLooper());
		WebView.WebViewTransport transport = view.new WebViewTransport();
		assertTrue(client.onCreateWindow(view, false, true, Message.obtain(handler, 0, transport)));
		// The popup container is the WebView's first child, and the transport's WebView sits
		// inside it.
		View popup = view.getChildAt(0);
		assertSame(popup, transport.getWebView().getParent());
		client.onCloseWindow(transport.getWebView());
		assertEquals(View.GONE, popup.getVisibility());

		client.onCreateWindow(view, false, true, Message.obtain(handler, 0, view.new WebViewTransport()));
		// The second popup is the WebView's last child; clicking the first child of its first
		// child group must detach it.
		View second = view.getChildAt(view.getChildCount() - 1);
		((ViewGroup) ((ViewGroup) second).getChildAt(0)).getChildAt(0).performClick();
		assertEquals(-1, view.indexOfChild(second));
	}

	@Test
	public void bridgeBasicsAndBackKey() throws Exception
	{
		PayActivity activity = start(PayActivity.class).get();
		// Show and hide go through ProgressHandler, and call() drains the looper so the dialog
		// state is settled for the asserts.
		call(activity, "showProgressDialog");
		assertTrue(activity.mProgressBar.isShowing());
		call(activity, "hideProgressDialog");
		assertFalse(activity.mProgressBar.isShowing());
		call(activity, "toast", "hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		WebView view = webView(activity);
		// Any load error, here -2, shows the retry toast.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", PAGE);
		assertEquals("同步失败，请重试...", ShadowToast.getTextOfLatestToast());
		// The back key is reported as not handled and leaves the page open, while the bridge's
		// onClose finishes it.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		call(activity, "onClose");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonsClosePages()
	{
		PayActivity pay = start(PayActivity.class).get();
		// On PayActivity, index 1 closes and index 0 goes back; on LoginActivity, index 1 closes.
		button(pay, 1).performClick();
		assertTrue(pay.isFinishing());
		PayActivity back = start(PayActivity.class).get();
		button(back, 0).performClick();
		assertTrue(back.isFinishing());
		LoginActivity login = start(LoginActivity.class).get();
		button(login, 1).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void activityResultResetsAccountAndCloses()
	{
		LoginActivity activity = start(LoginActivity.class).get();
		info().edit().putString("account", "alice").putString("password", "pw").commit();
		// A null Intent is passed, and the stored credentials are still replaced and the page
		// closed.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("00000000", info().getString("account", null));
		assertEquals("00000000", info().getString("password", null));
		assertTrue(activity.isFinishing());
	}
}
