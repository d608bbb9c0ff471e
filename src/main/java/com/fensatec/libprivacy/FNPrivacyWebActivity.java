/*
 * Gates the game behind the privacy policy. If FNContext.isReadPrivacy is already set, onCreate
 * goes straight to onYes(false) without building the page; otherwise the FN_PRIVACY_URL meta-data
 * page is loaded in a WebView with agree and reject buttons. Agreeing records acceptance, notifies
 * the lifecycle broadcast and the one-shot FNSdk.privacyCallBackHandler, starts the game activity,
 * closes this screen and fires login. Rejecting opens FNPrivacyConfirmActivity, whose refuse path
 * reaches exitGame through the static instance.
 */
package com.fensatec.libprivacy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;

public class FNPrivacyWebActivity extends Activity
{
	private static String Tag = FNPrivacyWebActivity.class.getSimpleName();

	private WebView mWebView;
	
	/**
	 * Package-visible so FNPrivacyConfirmActivity can call exitGame; cleared in finish().
	 */
	static FNPrivacyWebActivity instance = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		Log.d(Tag, "FNPrivacyWebActivity onCreate");

		super.onCreate(savedInstanceState);
		
		instance = this;
		
		// Set on every creation, including when the policy was already accepted.
		FNContext.sdkCheckPrivacy = true;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_privacy"));

		setScreenOrientation();
		
		// 检查是否同意协议
		if(isReadPrivacy())
		{
			Log.d(Tag, "onCreate is read privacy");
			// Passing false skips the agree report, the mission and the preference write, but
			// still notifies, starts the game, finishes and fires login.
			onYes(false);
		}
		else
		{
			FNSdk.reportActivityBehavior(new FNActInfo("100", 
					"privacy", 
									   "show", 
									   (FNUserinfo.getInstance().IsNewDevice) ? "1" : "0"));

			mWebView = (WebView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_webview"));

			final ImageView back = (ImageView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_back"));
			back.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Goes back one page and hides itself; onPageStarted shows it again whenever a
					// page other than the policy URL loads.
					mWebView.goBack();
					back.setVisibility(View.INVISIBLE);
				}
			});

			WebSettings webSettings = mWebView.getSettings();
			//设置WebView属性，能够执行Javascript脚本
			webSettings.setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				//重写shouldOverrideUrlLoading方法
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Every link is loaded inside this WebView instead of being handed to another
					// app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					Log.d(Tag, "onPageStarted:" + url);
					// The comparison is exact, so any URL differing from the meta-data string,
					// redirects included, shows the back button.
					if (!url.equals(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"))) {
						back.setVisibility(View.VISIBLE);
					} else {
						back.setVisibility(View.INVISIBLE);
					}
				}

			});

			//调用loadUrl方法为WebView加载链接
			String privacyUrl = FNUtils.getApplicationMetaData("FN_PRIVACY_URL");
			mWebView.loadUrl(privacyUrl);
			// The WebView's user agent is kept in FNContext for other code to use.
			FNContext.UserAgent = mWebView.getSettings().getUserAgentString();

			// Each choice has an image and a text view with the same handler, so tapping either
			// works.
			ImageView noImg_bg = (ImageView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_no_bg"));
			noImg_bg.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onNo();
				}
			});
			TextView noImg_text = (TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_no_text"));
			noImg_text.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onNo();
				}
			});

			ImageView yesImg_bg = (ImageView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_yes_bg"));
			yesImg_bg.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onYes(true);
				}
			});
			TextView yesImg_text = (TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_privacy_btn_yes_text"));
			yesImg_text.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onYes(true);
				}
			});
		}
	}

	private void setScreenOrientation()
	{
		// On API 26 with a translucent or floating screen, ActivityCore.fixOrientation is used
		// instead. Otherwise FN_ORIENTATION equal to exactly "LANDSCAPE" requests landscape, any
		// other non-empty value requests portrait, and an empty value leaves the default.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityCore.isTranslucentOrFloating(this)) {
			boolean result = ActivityCore.fixOrientation(this);
			Log.d(Tag, "onCreate fixOrientation when Oreo, result = " + result);
		}
		else
		{
			String fnOrientation = FNUtils.getApplicationMetaData("FN_ORIENTATION");
			Log.d(Tag, "onCreate setRequestedOrientation:" + fnOrientation);
			// 横屏产品，设置一下.
			if (!TextUtils.isEmpty(fnOrientation)) {
				boolean isLandscape = fnOrientation.equals("LANDSCAPE");
				setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Applies to every caller, so on API 26 with a translucent or floating screen all
		// orientation requests are dropped.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityCore.isTranslucentOrFloating(this)) {
			Log.d(Tag, "avoid calling setRequestedOrientation when Oreo.");
		} else {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	/**
	 * The refusal callback runs before the screens close and the process ends.
	 */
	public void exitGame() {
		handlerPrivacyCallBack(false);
		finish();
		finishAffinity();
		System.exit(0);
	}
	
	public void onNo()
	{
		FNSdk.reportActivityBehavior(new FNActInfo("100",
				"privacy",
				"reject",
				(FNUserinfo.getInstance().IsNewDevice) ? "1" : "0"));

		// Prevents stacking a second confirmation dialog while one is open.
		if (FNPrivacyConfirmActivity.instance != null)
		{
			return;
		}
		Intent dlgIntent = new Intent(this, FNPrivacyConfirmActivity.class);
		dlgIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(dlgIntent);
	}
	
	public void onYes(boolean shouldAddYesMission)
	{
		Log.d(Tag, "onYes");
		
		// Only a tap on agree records acceptance: the report, the mission, the FNContext flag and
		// the stored "true" preference.
		if(shouldAddYesMission) {
			FNSdk.reportActivityBehavior(new FNActInfo("100",
					"privacy",
					"agree",
					(FNUserinfo.getInstance().IsNewDevice) ? "1" : "0"));

			FNMissions.addReadPrivacyMission();
			FNContext.isReadPrivacy = true;
			FNUtils.write2SharedPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_PRIVACY, "true");
		}
		
		// The callback runs before the game starts, and it is nulled inside, so a later exitGame
		// does not call it again.
		FNLifecycleBroadcast.getInstance().onPrivacyAuthorization(true);
		
		handlerPrivacyCallBack(true);
		
		FNUtils.getAuthorizationParam();
		goToGame();
		finish();

		FNSdk.fireLogin();
	}
	
	public void goToGame() {
		// The action is the package name plus ".START_GAME"; for package a.b it is
		// "a.b.START_GAME".
		String startGameAction = String.format(FNUtils.getPackageName() + ".START_GAME");

		Log.d(Tag,"goToGame:" + startGameAction);
		
		Intent intent = new Intent(startGameAction);
		startActivity(intent);
	}
	
	public void onBack()
	{
		String url = mWebView.getUrl();
		String privacyUrl = FNUtils.getApplicationMetaData("FN_PRIVACY_URL");
		// On the policy page itself, or when no URL is loaded, the back key does nothing.
		if (url != null && !url.equals(privacyUrl))
			mWebView.goBack();
	}
	
	public static boolean isReadPrivacy()
	{
		return FNContext.isReadPrivacy;
	}
	
	/**
	 * One-shot: after the first agree or refuse the handler is set to null, so later calls do
	 * nothing.
	 */
	private void handlerPrivacyCallBack (Boolean isAgree) {
		
		if (FNSdk.privacyCallBackHandler != null) {
			
			if (isAgree) {
				FNSdk.privacyCallBackHandler.onSuccess("agree");
			} else {
				FNSdk.privacyCallBackHandler.onFail("refuse");
			}
			
			FNSdk.privacyCallBackHandler = null;
		}
	}

	@Override
	public void finish() {
		instance = null;
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so the back key never closes this screen; it only navigates the
		// WebView.
		Log.d(Tag, "onBackPressed");
		onBack();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(Tag, "onResume");
	}
}
