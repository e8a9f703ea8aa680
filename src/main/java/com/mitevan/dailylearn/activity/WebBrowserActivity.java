/*
 * Shows web content in a WebView in one of two modes. A non-empty "url" extra is loaded through
 * ServerSetting.apply behind a progress overlay. Otherwise the "code" extra, an HTML fragment, is
 * wrapped in a black page and loaded with a chrome client that can swap in a full-screen custom
 * view. Type "video" forces landscape and hides the title on low-density screens. firstRun becomes
 * false only when the activity is recreated from saved state, and it gates the Flurry session
 * opened in onStart and closed in onStop. The back key first leaves any custom view before
 * closing.
 */
package com.mitevan.dailylearn.activity;

import com.mitevan.lib_basic.volley.ServerSetting;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.customUI.MyCustomTitleViewWidget;
import com.flurry.android.FlurryAgent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class WebBrowserActivity extends Activity {
	private WebView webView = null;
	
	private ProgressBar progressBar;
	protected FrameLayout progressLayout;
	
	/**
	 * Starts empty so the equals check in onStart works when no "entry" extra is passed.
	 */
	private String entry = "";
	
	private Handler handler;
	
	private LinearLayout contentLayout = null;
	
	private WebChromeClient chromeClient = null;
	
	/**
	 * Non-null while a full-screen view has replaced webView in contentLayout; onBackPressed and
	 * both chrome-client callbacks test it.
	 */
	private View customView = null;
	
	private WebChromeClient.CustomViewCallback customViewCallback = null;
	
	/**
	 * True on a fresh launch; onCreate reads false back from the "first" key that
	 * onSaveInstanceState writes.
	 */
	private boolean firstRun = true;

	private MyCustomTitleViewWidget titleWidget;

	/**
	 * HTML fragment placed inside the generated page when no url is given.
	 */
	private String code;

	@SuppressLint("SetJavaScriptEnabled")
	private void loadContent(String url) {
		// Case 1: load the url
		if (url != null && !url.isEmpty()){
			progressBar.setVisibility(View.VISIBLE);
			// The WebView stays hidden until onPageFinished, so only the progress bar shows while
			// loading.
			webView.setVisibility(View.GONE);
			
			webView.loadUrl(ServerSetting.apply(url));
			
			webView.getSettings().setJavaScriptEnabled(true);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressBar.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);

					webView.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// Case 2: load the embedded code
			webView.setWebViewClient(new PageWebViewClient());
			
			chromeClient = new CustomViewChromeClient();

			webView.getSettings().setJavaScriptEnabled(true);		
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
			webView.setWebChromeClient(chromeClient);
			
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			
			webView.getSettings().setSupportZoom(false);	
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			
			webView.getSettings().setLoadWithOverviewMode(true);
			
			// For example, code "<p>x</p>" gives a black body with a centered 300px-wide div
			// holding that paragraph; a null code is appended as the text "null".
			String page = "<html><body style=\"background:#000000;\"><div style=\"margin:20px auto; width:300px; background:#000000;\">";
			page += code;
			page += "</div><body></html>";
			
			webView.loadData(page, "text/html","UTF-8");
		}
	}
	
	@Override
	public void onBackPressed() {
		// While a full-screen view is shown, back only leaves it; a second press closes the
		// activity.
		if (customView == null) {
			super.onBackPressed();
		} else {
			chromeClient.onHideCustomView();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	try {
    		String url = this.getIntent().getExtras().getString("url");
    		String type = this.getIntent().getExtras().getString("type");

    		// If the extra is missing, entry keeps its empty default.
    		if (this.getIntent().getExtras().containsKey("entry")) {
    			entry = this.getIntent().getExtras().getString("entry");
    		}

            code = this.getIntent().getExtras().getString("code");

    		if (type != null && type.equals("video")) {
	    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    		setContentView(R.layout.activity_webbrowser);

	    		titleWidget = (MyCustomTitleViewWidget)this.findViewById(R.id.titleWebBrowser);
	    		// For example, a density of 1.5 hides the title widget, while 2.0 and above keeps
	    		// it.
	    		if (this.getResources().getDisplayMetrics().density < 2.0f) {
	    			titleWidget.setVisibility(View.GONE);
	    		}
	    		
	    		if (savedInstanceState != null) {
	    			firstRun = savedInstanceState.getBoolean("first", true);
	    		}
    		} else {
    			// requestWindowFeature must come before setContentView, or Android throws.
    			requestWindowFeature(Window.FEATURE_NO_TITLE);
    			setContentView(R.layout.activity_webbrowser);

                titleWidget = (MyCustomTitleViewWidget)this.findViewById(R.id.titleWebBrowser);
                titleWidget.setTitleText("每日一题");
                titleWidget.setOnTitleClickListener(new MyCustomTitleViewWidget.OnTitleClickListener() {
                    @Override
                    public boolean onTitleClick(View v) {
                        // Returning true consumes the title click without any other action.
                        return true;
                    }
                });
    		}
    		
    		progressLayout = (FrameLayout)findViewById(R.id.pbLayout);
    		progressBar = (ProgressBar)findViewById(R.id.progressBar);
    		webView = (WebView)findViewById(R.id.webview);
    		contentLayout = (LinearLayout)findViewById(R.id.linearLayout);

            // Any exception during setup, including missing extras, is swallowed and may leave
            // webView null, which is why onPause, onResume and the restore below check for null.
            loadContent(url);

    	} catch (Exception e) {
    		
    	}
    	
    	// PageWebViewClient posts to this handler from onPageFinished, which fires after onCreate
    	// has returned, so the handler is set by then.
    	handler = new Handler();
    	
    	if (savedInstanceState != null && webView != null) {
    		// Restores the WebView's saved state on recreation, after loadContent has already
    		// started a fresh load.
    		webView.restoreState(savedInstanceState);
    	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		TCAgent.onPause(this);
		
		try {
			
			if (webView != null) {
				// WebView.onPause is called via reflection; any reflection failure is only logged
				// and does not stop the pause.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);	
			}
			
		} catch(ClassNotFoundException cnfe) {
			Log.v("debug", "ClassNotFoundException");
		} catch(NoSuchMethodException nsme) {
			Log.v("debug", "NoSuchMethodException");
		} catch(InvocationTargetException ite) {
			Log.v("debug", "InvocationTargetException");
		} catch(IllegalAccessException iae) {
			Log.v("debug", "InvocationTargetException");
		}
		
		MobclickAgent.onPageEnd("WebBrowserActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (webView != null) {
			webView.onResume();
		}
		
		MobclickAgent.onPageStart("WebBrowserActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Any recreated instance will read "first" as false, so the Flurry session logic runs
		// after, for example, a rotation.
		outState.putBoolean("first", false);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
	    NBSApplicationStateMonitor.getInstance().activityStarted();
		super.onStart();
		// The Flurry session and the timed "Study" event start only on recreated instances, with a
		// 60000 ms window for continuing the session.
		if (!firstRun)
		{
			FlurryAgent.setContinueSessionMillis(1000 * 60);
			FlurryAgent.onStartSession(this, this.getString(R.string.flurry_apikey));	
			
			try {
				if (DailyLearnApp.eventParams.get("Study") != null)
				{
					Map<String, String> map = new HashMap<String, String>();
					// Copies the shared "Study" parameters into a new map; the cast is unchecked,
					// and any failure is swallowed.
					map.putAll((Map) DailyLearnApp.eventParams.get("Study"));
					FlurryAgent.logEvent("Study", map, true);
				}
			} catch (Exception e) {
				
			}
		}
		
		
		// A launch from a push logs a timed ReadNews event tagged Entry=Push and Type=Hot.
		if (entry.equals("push")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Entry", "Push");
			map.put("Type", "Hot");
			FlurryAgent.logEvent("ReadNews", map, true);
		}
		
		
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped();
		super.onStop();
		// Matches onStart: the session and the "Study" timed event are ended only when firstRun
		// allowed them to start.
		if (!firstRun)
		{
			FlurryAgent.onEndSession(this);
			FlurryAgent.endTimedEvent("Study");
		}
	}

	@SuppressLint("NewApi")
	public class PageWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, final String url)
		{
			// The overlay is hidden 300 ms after the page finishes, not at once.
			handler.postDelayed(new Runnable() {	  
			    @Override
			    public void run() {
			    	progressBar.setVisibility(View.GONE);
			    	progressLayout.setVisibility(View.GONE);
			    }	
			}, 300);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	public class CustomViewChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
		
		@Override
		public void onHideCustomView() {
			// Puts webView back where the custom view was and tells the saved callback; it does
			// nothing when no custom view is shown.
			if (customView != null) {
				contentLayout.removeView(customView);
				customView = null;
				contentLayout.addView(webView); 
				customViewCallback.onCustomViewHidden();
			}
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A request to show a second custom view while one is shown is declined at once
			// through its own callback.
			if (customView != null) {
				callback.onCustomViewHidden();
			} else {
				contentLayout.removeView(webView);
				contentLayout.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}
	}
}
