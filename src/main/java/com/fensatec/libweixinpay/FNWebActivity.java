/*
 * Displays the URL from the "url" extra in a WebView with JavaScript on, keeping navigation inside
 * it. The close button finishes the screen. Back steps through page history and returns to the
 * login screen at the start page. A static instance field is set on create and cleared on finish.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fensatec.util.ResourceUtil;

public class FNWebActivity extends Activity {
	private static String Tag = FNWebActivity.class.getSimpleName();
	static FNWebActivity instance = null;
	private String urlStr = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The starting URL is kept so onBackPressed can tell when the user is back at the first
		// page.
		urlStr = getIntent().getStringExtra("url");
		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_web"));		
		final WebView webview = (WebView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_privacy_webview"));
	
	    webview.getSettings().setJavaScriptEnabled(true);
	    // A plain WebViewClient makes links load inside this WebView rather than in an external
	    // browser.
	    webview.setWebViewClient(new WebViewClient());
	    webview.loadUrl(urlStr);
		ImageView close = (ImageView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_privacy_btn_back"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	

	@Override
	public void finish() {
		instance = null;	
		super.finish();
		overridePendingTransition(0, 0);
	}
	@Override
	public void onBackPressed() {
		Log.d(Tag , "onBackPressed");
		WebView webview = (WebView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_privacy_webview"));
		// Back steps through WebView history. With no history left, or on the starting URL, it
		// re-enables the login screen's buttons and closes.
		if (!webview.canGoBack() || webview.getUrl().equals(urlStr)) {
			FNLoginActivity.enableBtn();
			super.onBackPressed();
		} else {
			webview.goBack();
		}
	}
}
