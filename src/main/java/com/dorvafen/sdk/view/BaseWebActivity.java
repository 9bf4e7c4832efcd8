/*
 * Base activity for the SDK's web pages: onCreate inflates layout_id, finds the WebView named
 * "web_view" by identifier lookup, and configures JavaScript, storage, popups and a progress
 * dialog. WrapWebClient hides the page's Facebook elements when PollingService.version equals
 * DorvaFen.gVersion. WebChromeClient drives the progress dialog and hosts window.open popups
 * inside an inflated "mf_login" layout. BaseJsObject gives page scripts progress, toast and close
 * calls, sending show and hide through ProgressHandler so they run on the UI thread. Subclasses
 * register a bridge with addJavascript and open a page with loadUrl.
 */
package com.dorvafen.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.dorvafen.backend.PollingService;
import com.dorvafen.sdk.DorvaFen;

/**
 * 
 *         MOREFUN接口公共类
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public abstract class BaseWebActivity extends Activity
{

	private WebView mWebView = null;
	
	// Created in initView, then shown and dismissed by WebChromeClient, ProgressHandler,
	// BaseJsObject and login_close.
	protected WebProgressDialog mProgressBar = null;
	// Layout passed to setContentView; it must be set before onCreate runs and must contain a view
	// with the id name "web_view".
	public int layout_id;
	// Resources and pkgName are kept for the by-name identifier lookups of "web_view" and
	// "mf_login".
	private Resources resource;
	private String pkgName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A window feature must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resource = getResources();
		pkgName = getPackageName();
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(layout_id);
		
		// initView needs the content view already set, because it looks up "web_view" inside it.
		initView();
	}

	public void initView()
	{
		mProgressBar = WebProgressDialog.createDialog(this);

		// The id is resolved by name in this package, so any layout with a view id named
		// "web_view" works.
		mWebView = findViewById(resource.getIdentifier("web_view", "id", pkgName));
		mWebView.setInitialScale(100);
		mWebView.getSettings().setUseWideViewPort(true);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WrapWebClient());

		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Multiple-window support together with automatic window opening makes window.open reach
		// WebChromeClient.onCreateWindow instead of loading in this view.
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLightTouchEnabled(true);
		
		mWebView.getSettings().setDomStorageEnabled(true);
		// LOAD_NO_CACHE fetches every resource from the network, while the app cache below is
		// limited to 8 * 1024 * 1024 = 8388608 bytes in the app's cache directory.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		
		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();  
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
	}
  
    
    // Runs when a started activity returns: passes the result to the active Facebook session, and
    // to uiHelper when set, then overwrites the stored account and password with "00000000" and
    // closes the page, whatever the request or result code.
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", requestCode + ",");
        Log.e("resultCode", resultCode + ",");
        Log.e("data", data + ",");
        
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        
        if (uiHelper != null) {
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }
        
        // Reads DorvaFen.context, so DorvaFen.init must have run; each value is committed in its
        // own edit.
        SharedPreferences info = DorvaFen.context.getSharedPreferences("info", MODE_PRIVATE);
		info.edit().putString("account", "00000000").commit();
		info.edit().putString("password", "00000000").commit();
        this.finish();
	 }

    // Takes a View so a layout can bind it as a click handler, and calls onBackPressed directly
    // because dispatchKeyEvent blocks the hardware back key.
    public void function_goBack(View v){
    	onBackPressed();
    }
    
    
	// Callable only after onCreate, since mWebView is set in initView; page script reaches js
	// under the given name.
	public void addJavascript(Object js, String name)
	{
		mWebView.addJavascriptInterface(js, name);
	}

	// Like addJavascript, this needs initView to have run first.
	public void loadUrl(String url)
	{
		mWebView.loadUrl(url);
	}
	
	private UiLifecycleHelper uiHelper;
	private GraphUser user;
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    private LoginButton loginButton;
	// Built on the thread that constructs the activity, so its messages are handled there; bridge
	// calls post to it instead of touching the dialog themselves.
	private Handler progressHandler = new ProgressHandler();
	// Latest popup container added by onCreateWindow; event_close and onCloseWindow act on it, and
	// a newer popup replaces it here.
	View newView;
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    }	
	
	// Returning false for every back-key event skips Activity's own dispatch, so neither key down
	// nor key up reaches onBackPressed and the page stays open.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    return (event.getKeyCode() == KeyEvent.KEYCODE_BACK) ? false : super.dispatchKeyEvent(event);
	}
	
	// Message codes: 0 dismisses the progress dialog, 1 shows it, and any other code is ignored.
	public class ProgressHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mProgressBar.dismiss();
				break;
			case 1:
				mProgressBar.show();
				break;
			default:
				break;
			}
		}
		
	}
	
	// Set to this activity in onCreate and used as the context of the load-error toast.
	Context context;
	int height;
	int width;
	
	// Matches pages on the URL part before '?', so the index page with "?devicetype=0" still
	// counts as the index page.
	public class WrapWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			//隐藏按钮
			String urlString = url.split("[?]")[0];
			// Split on the regex "[?]", a literal question mark; a URL without '?' is compared
			// whole.
			if (urlString.equals("http://portal.example/v1/phone/index.html") ) {
				// When the reported version equals gVersion, javascript: URLs hide the Facebook
				// elements as the page starts, and onPageFinished hides them again once the page
				// has loaded.
				if (PollingService.version.equals(DorvaFen.gVersion)) {
					view.loadUrl("javascript:(function() {document.getElementById('facebook').style.display='none';" +
							"document.getElementsById('facebooklogout').style.display='none';})()");
					view.loadUrl("javascript:(function() {document.getElementById('facebooklogout').style.display='none';})()");
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Network images are re-enabled on every finished page.
			mWebView.getSettings().setBlockNetworkImage(false);
			String urlString = url.split("[?]")[0];
			Log.e("urlString", urlString + ",");
			
			Log.e("version", PollingService.version + ",");
			Log.e("DorvaFen.gVersion", DorvaFen.gVersion + ",");
			
			// The version check comes first, so with unequal versions no page changes; with
			// version "" and gVersion "1.0" the index page stays as loaded.
			if (PollingService.version.equals(DorvaFen.gVersion)) {
				if (urlString.equals("http://portal.example/v1/phone/index.html")) {
					if (loginButton != null) {
						loginButton.setVisibility(View.VISIBLE);
					}
					view.loadUrl("javascript:(function() {document.getElementById('facebook').style.display='none';})()");
					view.loadUrl("javascript:(function() {document.getElementById('facebooklogout').style.display='none';})()");
				}else if (urlString.equals("http://portal.example/v1/phone/app/login_play_now.html") 
						|| urlString.equals("http://portal.example/v1/phone/app/login.html") ) {
					// On the two login pages the native loginButton is hidden instead, when one
					// exists.
					if (loginButton != null) {
						loginButton.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Every load error reported here shows the same short retry toast and leaves the page
			// as it is.
			Toast.makeText(context, "同步失败，请重试...", Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The default result lets the WebView load every navigation itself.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	// Shares the platform class's simple name, so inside this activity WebChromeClient means this
	// subclass; initView installs it.
	public class WebChromeClient extends android.webkit.WebChromeClient
	{

		public WebView newWebView = null;
		
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// 100 means the load is complete; a lower value such as 40 shows the dialog, and the
			// isShowing check stops repeated updates from showing it again.
			if (newProgress == 100)
			{
				mProgressBar.dismiss();
			} else
			{
				if (!mProgressBar.isShowing())
				{
					mProgressBar.show();
				}
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
		 // Hosts a popup: inflates "mf_login", adds it over the calling WebView at full size, and
		 // gives that layout's "web_view" to the requester.
		 newView = View.inflate(BaseWebActivity.this,resource.getIdentifier("mf_login", "layout", pkgName) , null);
		 newWebView = newView.findViewById(resource.getIdentifier("web_view", "id", pkgName));
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.addView(newView, lp);
		Log.e("login view", "login view");
		WebSettings settings = newWebView.getSettings();
		 settings.setJavaScriptEnabled(true);
		 // The popup gets a plain WebViewClient, so no version checks apply there, but it shares
		 // this chrome client, so its progress, popups and close go through these methods.
		 newWebView.setWebViewClient(new WebViewClient());
		 newWebView.setWebChromeClient(this);
		 // resultMsg.obj must be the WebViewTransport; sending the message after setWebView lets
		 // the WebView load the new window, and returning true accepts it.
		 WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		 transport.setWebView(newWebView);
		 resultMsg.sendToTarget();

		 return true; 
		}
		 
		@Override 
		public void onCloseWindow(WebView window) {
			 // Acts only on the latest popup held in newView, hiding it; when no popup was
			 // created, nothing happens.
			 if(newView != null){
			 newView.setVisibility(View.GONE);
			 window.removeView(newView);
		  }
	 	}
	}
	
	// Methods marked @JavascriptInterface can be called by page script once a subclass registers
	// an instance with addJavascript, and they run on a WebView thread rather than the UI thread.
	public class BaseJsObject
	{
		@JavascriptInterface
		public void showProgressDialog()
		{
			if (!mProgressBar.isShowing())
			{
				// Posts to ProgressHandler so the dialog is shown on the UI thread; skipped when
				// the dialog is already showing.
				progressHandler.sendEmptyMessage(1);
			}
		}
		
		@JavascriptInterface
		public void hideProgressDialog()
		{
			progressHandler.sendEmptyMessage(0);
		}

		@JavascriptInterface
		public void onClose()
		{
			if (mProgressBar.isShowing())
				mProgressBar.dismiss();
			
			BaseWebActivity.this.finish();
			Log.e("baseWebActicity onclose", "onclose");
		}

		@JavascriptInterface
		public void toast(String msg)
		{
			Toast.makeText(BaseWebActivity.this, msg, Toast.LENGTH_SHORT).show();
			Log.e("Toast.makeText(BaseWebActivity.this, msg", msg);
		}
	}
	
	// Takes a View for use as a layout click handler and removes the latest popup from mWebView,
	// the parent onCreateWindow added it to.
	public void event_close(View v)
	{
		if(newView != null){
		newView.setVisibility(View.GONE);
		mWebView.removeView(newView);
	  }
	}
	
	// Click handler that dismisses a visible progress dialog and then closes the page.
	public void login_close(View v)
	{
		if (mProgressBar.isShowing())
		{
			mProgressBar.dismiss();
		}
		this.finish();
	}

}
