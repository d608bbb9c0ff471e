/*
 * Phone-number login screen where the user requests a verification code and then submits it. The
 * get-code button validates the number, disables itself and calls FNMissions.getVerifyCodeMission.
 * On success it starts a 60-second countdown; on failure it re-enables. The login button sends the
 * code through addLoginMission. On success the screen closes and the number is cached. The result
 * is then delivered, or withheld for real-name checks until FNPayProvider.onFcmFinished releases
 * it. Static instance and timer fields let hide() close the screen from elsewhere and let finish()
 * stop the countdown.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;
import com.fensatec.util.device_id.TelUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FNTelLoginActivity extends Activity {
	private static String Tag = FNTelLoginActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in finish, so hide() only acts on a live screen.
	 */
	static FNTelLoginActivity instance = null;
	/**
	 * Static so finish can cancel a countdown started from the mission callback; only the latest
	 * timer is kept.
	 */
	private static CountDownTimer countDownTimer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(Tag, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_tel_login"));
		instance = this;
		final EditText telInput = (EditText) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_tel_phone"));
		final EditText codeInput = (EditText) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_tel_verification_code"));
		ImageView backBtn = (ImageView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_tel_back"));
		backBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Log.d(Tag,"back clicked");
				// Going back also reopens the login chooser dialog.
				finish();
				FNLogin.showLoginDailog();
			}
		});
		
		final TextView getCodeBtn = (TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_login_tel_get_code_txt"));
		getCodeBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Log.d(Tag,"get code clicked");
				String tel = telInput.getText().toString();
			    // An invalid number shows a toast and sends nothing; the button stays clickable.
			    if (!TelUtil.isTel(tel)) {
					ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this, "string", "fn_tel_invalid")));	
					return;
			    }	
		    	JSONObject param = new JSONObject();
		 		// A JSONException is only printed; the request is still sent.
		 		try {
		 			param.put("tel", tel);
		 		} catch (JSONException e) {
		 			e.printStackTrace();
		 		}
				// Disabled before the request so repeated taps cannot send duplicate code requests
				// while one is pending.
				getCodeBtn.setClickable(false);
				FNMissions.getVerifyCodeMission(param, new FNLoginHandler() {
					@Override
					public void onLoginResult(final int ret, String msg) {
						// The result is posted to the UI thread handler so the button and toast
						// changes run there.
						FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
							public void run() {
								if (ret == 0) {								
									// 60000 ms total with 1000 ms ticks gives 60 ticks; the timer
									// is stored so finish can cancel it.
									countDownTimer = new CountDownTimerUtil(getCodeBtn, 60000, 1000,"获取验证码").start();
								} else {
									ToastUtil.toast("验证码发送失败");							
									getCodeBtn.setClickable(true);
									Log.d(Tag , "set getCodeBtn true");
								}
							}
						});
					}
				});
			}
		});	
		
		final TextView loginBtn = (TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel_login_txt"));
		loginBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Log.d(Tag,"tel login clicked");
				// An empty code is ignored silently, while a code shorter than 6 characters, e.g.
				// "12345", shows a toast; longer codes pass.
				if(TextUtils.isEmpty(codeInput.getText().toString())) {
					return;
				}	
				if(codeInput.getText().toString().length() <6){
					ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this, "string", "fn_code_invalid")));	
					return;
				}
				// The button stays disabled after success and is re-enabled only on failure.
				loginBtn.setClickable(false);
				Map<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("code", codeInput.getText().toString());
				// The phone login mission receives only the code; the phone number is not in the map.
				FNMissions.addLoginMission(FNLogin.TelLogin, paraMap, new FNLoginHandler() {	
					@Override
					public void onLoginResult(int ret, String msg) {	
						Log.d(Tag , "TelLoginMission result,:"+ret+",msg:"+msg);
						if (ret == 0) {
							hide();
							// telInput is a captured final reference, so the number is still
							// readable after hide() has finished the activity.
							FNUtils.write2SharedPreferences(FNContext.getInstance().getApplicationContext(),
									FNUtils.LOCAL_CACHE_LOGIN_TEL,telInput.getText().toString());		
							// When real-name is required, the flag is set and anti-addiction
							// starts, and the result is delivered later by onFcmFinished;
							// otherwise it is delivered now.
							if(FNContext.isNeedShowRealName()){
								Log.d(Tag ,"need realname holded");
								FNContext.isLoginCbHolded = true;
								FNLifecycleBroadcast.getInstance().onAntiAddict();
							} else	{
								new FNLoginHandlerImpl().onLoginResult(ret, msg);	
							}
						} else {
							ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this, "string", "fn_login_failed")));
							loginBtn.setClickable(true);
						}
					}
				});
			}
		});
		
	
		
	}
	/**
	 * Does nothing when no screen is showing.
	 */
	public static void hide(){
		if(instance != null){
			instance.finish();
		}
	}
	
	@Override
	public void finish() {
		instance = null;
		// The timer is cancelled before finishing so a running countdown stops touching the closed
		// screen's button.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		super.finish();
		// Passing 0, 0 disables the close animation.
		overridePendingTransition(0, 0);
	}

}
