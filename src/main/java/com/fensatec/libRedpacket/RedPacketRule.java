/*
 * Shows the activity rules page in a WebView with JavaScript enabled. While it is open, the
 * in-game screen's back button is hidden. The button is shown again when the page is closed by its
 * back button or by the system back key.
 */
package com.fensatec.libRedpacket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensatec.util.ResourceUtil;

public class RedPacketRule extends Activity {
	/**
	 * Refers to the rule screen that is open; it is cleared on back, and in onDestroy only if it
	 * still points to this instance.
	 */
	static RedPacketRule instance = null;
	private static String Tag = RedPacketRule.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_rule"));

        WebView webview  = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketRuleWebView"));
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // outside browser.
        webview.setWebViewClient(new WebViewClient());
        // 加载需要显示的网页
        webview.loadUrl("https://mprogram.studio.example/html/agreement/activity.html");

        RedPacketInGameState.instance.setBackBtnVisible(false);
    }

    public void onBackBtnClick(View v) {
    	instance = null;
        RedPacketInGameState.instance.setBackBtnVisible(true);
        super.finish();
        // Zero for both animations closes the screen without a transition.
        overridePendingTransition (0, 0);
    }

    @Override
    public void onBackPressed() {
        onBackBtnClick(null);
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
