/*
 * Shows the name and id passed in the intent extras for confirmation, then either reopens the
 * entry dialog or sends them to AntiAddiction.query for verification. A successful reply is
 * applied to GameConf, which decides whether this screen closes, whether the ban dialog opens, and
 * then the count timer starts and completion is broadcast. The static instance lets hide() close
 * the open screen from elsewhere, and finish() clears it and resets AntiAddiction.isBanShow.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.conf.GameConf;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmConfirmActivity extends Activity
{
	private static String Tag = FcmConfirmActivity.class.getSimpleName();
	private String name;
	private String id;
	private static FcmConfirmActivity instance;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_confirm"));
		// This holds the most recently created screen. It is cleared in finish().
		instance = this;
		
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		// A missing or empty extra leaves that field with the layout's own text.
		if (!TextUtils.isEmpty(name))
		{
			TextView inputName = (TextView)findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_name"));
			inputName.setText(name);
		}
		if (!TextUtils.isEmpty(id))
		{
			TextView inputId = (TextView)findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_id"));
			inputId.setText(id);
		}
		FcmReport.report("fcm_confirm", "show", 0);
	}
	public void onFillAgain(View view)
	{
		Log.d(Tag, "fcm_con_img_fill_again clicked");
		FcmReport.report("fcm_confirm", "modify", 0);
		// finish() runs first, so isBanShow is reset and instance cleared before the entry dialog
		// opens with the current name and id.
		finish();
		AntiAddiction.showFcmDailog(name, id);
	}
	public void onConfirm(View view)
	{
		Log.d(Tag, "fcm_con_img_submit clicked");
		FcmReport.report("fcm_confirm", "submit", 0);
		// The submit report below is sent unconditionally, whatever the verification result turns
		// out to be.
		submit(name, id);
		// The last field is "1" for a new device and "0" otherwise, as in every report in this
		// class.
		FNSdk.reportActivityBehavior(new FNActInfo("100", 
				"realname", 
								   "submit", 
								   (FNUserinfo.getInstance().IsNewDevice) ? "1" : "0"));
	}
	@Override
	public void finish()
	{
		AntiAddiction.isBanShow = false;
		instance = null;
		super.finish();
		// Passing 0 and 0 closes the screen without a transition animation.
		overridePendingTransition(0, 0);
	}
	/**
	 * Static, so other code can close the screen without a reference; it only logs when none is
	 * open.
	 */
	public static void hide()
	{
		Log.d(Tag, "hide");
		if(instance != null) {
			instance.finish();
		} else {
			Log.d(Tag, "hide instance null");
		}
	}
	public void submit(String name, String id) {

		AntiAddiction _anti = new AntiAddiction();
		JSONObject params = new JSONObject();
		try {
			params.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
			params.put("name", name);
			params.put("os", Build.VERSION.RELEASE);
			params.put("id", id);
		} catch (JSONException e)
		{
			// A put failure is only printed, and the query still runs with whatever fields were
			// added.
			e.printStackTrace();
		}
		
		_anti.query(params, new AntiAddiction.VerifyCallback() {
			@Override
			public void verifyResult(JSONObject response) {
				Log.d(Tag, "verifyResult: " + response.toString());
				try {
					// A missing "ret" or "data" throws JSONException, caught at the end, so the
					// user gets no toast and no result report.
					int ret = response.getInt("ret");
					if (ret == 0) {
						JSONObject data = response.getJSONObject("data");
						// The reply is applied before the GameConf flags below are read.
						GameConf.initFcmCnf(data);

						int minor_level = data.getInt("minor_level");

						FcmReport.report("fcm_confirm", "result_suc", minor_level);
						FNSdk.reportActivityBehavior(new FNActInfo("100",
								"realname",
								"suc", (FNUserinfo.getInstance().IsNewDevice) ? "1" : "0"));

						// The screen closes only when the user is real-named or real-name is not
						// required; otherwise it stays open although success was reported.
						if (GameConf.isRealNamed || !GameConf.needRealName) {
							ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "string", "fcm_suc")));
							Log.d(Tag, "\u5b9e\u540d\u8ba4\u8bc1\u6210\u529f");
							hide();
						}

						// Checked separately from the close above, so the ban dialog can open
						// whether or not the screen was hidden.
						if (!GameConf.canLogin) {
							AntiAddiction.showFcmBanDialog();
						}
						// Posting to the UI thread handler runs the timer start on the main thread
						// whatever thread delivers this callback.
						FNContext.getInstance().getUiThreadHandler().post(AntiAddiction::startCountTimer);

						FNLifecycleBroadcast.getInstance().onFcmFinished();

						Log.d(Tag, "verify Success");
					} else {
						// On a non-zero ret the server's msg is shown and the screen stays open
						// for another try.
						ToastUtil.toast(response.getString("msg"));
						FcmReport.report("fcm_confirm", "result_fail", 0);
						FNSdk.reportActivityBehavior(new FNActInfo("100",
								"realname",
								"fail",
								(FNUserinfo.getInstance().IsNewDevice) ? "1" : "0"));
						Log.d(Tag, "verify fail");
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
}
