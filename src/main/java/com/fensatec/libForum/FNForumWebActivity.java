/*
 * Shows the forum home page in a WebView, with the page address built from the app's FN_APP_ID
 * metadata. The on-screen back button and the system back key both go through onBack. onBack
 * closes the page once navigation returns to that home address. The static instance field marks
 * that a page is showing, and ForumProvider reads it before it starts another.
 */
package com.fensatec.libForum;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;

public class FNForumWebActivity extends Activity {

	private WebView mWebView;
	private Button mBtnBack;
	private String Url;
	private static String Tag = FNForumWebActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in finish or onDestroy. ForumProvider checks it so a second forum page is
	 * never started while this one is set.
	 */
	static FNForumWebActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "activity_web_forum"));
		mBtnBack = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_forum_btn_back"));
		mWebView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_forum_web_view"));
		setOnClickListener();
		setWebView();

	}

	/**
	 * Steps the WebView back, then finishes if the reported URL equals the home URL from
	 * setWebView. It also asks the broadcast hub to fold the floating view for type 2, the type
	 * ForumProvider opens this page for.
	 */
	public void onBack() {
		if (mWebView == null)
			return;

		mWebView.goBack();

		if (mWebView.getUrl().equals(this.Url)) {
			finish();
			FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(2);
		}

	}

	@Override
	public void finish() {
		// Clearing this before super.finish lets ForumProvider open a new page at once, without
		// waiting for onDestroy.
		instance = null;
		super.finish();
		// Zero for both animations drops the exit transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// The check keeps an older page's destroy from clearing an instance set by a newer
		// onCreate.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.d(Tag, "onBackPressed");
		onBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(Tag, "onResume");
	}

	private void setOnClickListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

	}

	/**
	 * Must run after mWebView is found in onCreate. It stores the home URL in Url, which onBack
	 * compares against.
	 */
	private void setWebView() {
		String fn_app_id = FNUtils.getApplicationMetaData("FN_APP_ID");
		Url = "https://forum-host.example/html/forum/#/home?appid=" + fn_app_id;
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Both branches return true, so the WebView never navigates on its own; other links are
		// loaded here explicitly.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(Tag, "url:"+url);
				// This scheme and .apk links go to another app via ACTION_VIEW. All other URLs
				// load in this WebView. With no app to take the link, it is only logged.
				if (url.startsWith("mqqopensdkapi://") || url.endsWith(".apk")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.d(Tag, "no app for url:" + url);
					}
					return true;
				} else {
					view.loadUrl(url);
					return true;
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				Log.d(Tag, "onPageStarted:" + url);
			}
		});
		// Starts on the home page, which is the address onBack treats as the point to close.
		mWebView.loadUrl(Url);
	};

}
