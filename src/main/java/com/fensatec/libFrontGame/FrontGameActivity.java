/*
 * Shows the H5 game in a web view. onCreate stores the running activity in a static field and
 * looks up the layout and the web view by resource name. It then configures the web view, loads
 * the URL last fetched by FrontGameManager and exposes a HybridAPI object to page scripts. Page
 * calls reach onBack and Copy through that static field, and finish clears it so the game can be
 * started again.
 */
package com.fensatec.libFrontGame;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

public class FrontGameActivity extends Activity {
	private static String Tag = FrontGameActivity.class.getSimpleName();

	/**
	 * Set in onCreate and cleared in finish. A non-null value means the game is open, and the
	 * manager and provider check it before opening the game again.
	 */
	public static FrontGameActivity instance = null;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "activity_front_game"));

		mWebView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_front_game_web_view"));

		setWebView();
	}

	public void onBack() {
		if (mWebView == null) return;

		// Steps back first, then compares the current URL with the start URL. On a match the
		// activity closes and the floating menu entry for type 5 is folded.
		mWebView.goBack();

		if (mWebView.getUrl().equals(FrontGameManager.H5GameUrl)) {
			finish();

			FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(5);
		}
	}

	public void Copy(String message) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("Label", message);
		cm.setPrimaryClip(clipData);
		ToastUtil.toast("复制成功");
	}

	@Override
	public void finish() {
		instance = null;
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		Log.d(Tag, "onBackPressed");
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(Tag, "onResume");
	}

	private void setWebView() {
		WebSettings settings = mWebView.getSettings();

		settings.setJavaScriptEnabled(true);

		settings.setDomStorageEnabled(true);

		String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
		settings.setAllowFileAccess(true);

		// 设置缓存模式
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same web view and returns true, so the system does not
				// hand it to another app.
				Log.d(Tag, "url:" + url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(Tag, "onPageStarted:" + url);
			}

		});
		mWebView.loadUrl(FrontGameManager.H5GameUrl);

		HybridAPI hybridAPI = new HybridAPI();
		mWebView.addJavascriptInterface(hybridAPI,"HybridAPI");
	}
}
