/*
 * Phone-binding screen. The user enters a number, requests a verification code, then submits the
 * six-digit code to bind the phone to the account. The get-code button stays disabled while its
 * request runs and, once a code is sent, through a 60-second CountDownTimerUtil that re-enables
 * it. The bind button is disabled during the bind request. Success stores the number locally,
 * marks the user as bound, closes the screen and runs FNLoginHandlerImpl with ret 0. Network
 * replies are posted to the UI thread before any view is touched.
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
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;
import com.fensatec.util.device_id.TelUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//绑定手机登陆界面
public class FNBindTelLoginActivity extends Activity {

    //logTag
    private static String Tag = FNBindTelLoginActivity.class.getSimpleName();

    /** 单例模式 **/
    static FNBindTelLoginActivity instance = null;

    //手机号登录控件
    private EditText telInput;
    private ImageView bindBtn;
    private TextView getCodeBtn;
    private EditText codeInput;
    /**
     * Static so finish() can cancel a running countdown; it is replaced on each successful code
     * request.
     */
    private static CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState){
        Log.d(Tag, "onCreate");
        // Lets the static hide() finish this screen; finish() clears it again.
        instance = this;
        super.onCreate(savedInstanceState);
        //初始化主界面
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_bind_tel_login"));
        //初始化手机号登录逻辑
        telInput = (EditText) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_phone"));
        // View ids are looked up by name at runtime through ResourceUtil.
        bindBtn = (ImageView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_submit"));

        getCodeBtn = (TextView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_get_code_txt"));
        codeInput = (EditText) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_bind_tel_verification_code"));
    }

    //返回按钮
    public void OnBackBtnClick(View v) {
        Log.d(Tag, "back clicked");
        instance.finish();
    }

    //获取验证码按钮
    public void OnGetCodeBtnClick(View v) {
        Log.d(Tag, "get code clicked");
        String tel = telInput.getText().toString();
        // Invalid numbers are rejected before the button is disabled, so it stays clickable.
        if(!TelUtil.isTel(tel)){
            ToastUtil.toast("手机号格式不正确");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put( "tel", tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabled before the request, so further taps send no second request until a result
        // arrives.
        getCodeBtn.setClickable(false);
        //发送给验证码
        FNMissions.getVerifyCodeMission(param, new FNLoginHandler() {
            @Override
            public void onLoginResult(final int ret, String msg) {
                FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(ret == 0){
                            // 60,000 ms with 1,000 ms ticks: the button counts down in whole
                            // seconds, then shows the get-code text and becomes clickable again.
                            countDownTimer = new CountDownTimerUtil(getCodeBtn, 60000, 1000, "获取验证码");
                            countDownTimer.start();//开始计时
                        } else {
                            ToastUtil.toast("验证码发送失败");
                            getCodeBtn.setClickable(true);
                            Log.d(Tag, "set getCodeBtn true");
                        }
                    }
                });
            }
        });
    }

    //绑定按钮
    public void OnBindBtnClick(View v){
        Log.d(Tag, "tel login clicked");
        // An empty code is ignored with no message; any length other than 6 gets an error toast.
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            return;
        }
        //非6位验证码
        if(codeInput.getText().toString().length() != 6){
            ToastUtil.toast("验证码不正确");
            return;
        }
        // Disabled while the request is in flight. It is re-enabled when the bind fails.
        bindBtn.setClickable(false);
        // Posts to /app/bind_tel; onPrepareParam puts only the typed code into the parameter map.
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/app/bind_tel", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("code", codeInput.getText().toString());
                Log.d(Tag, paraMap.toString());
            }
            @Override
            protected void onResult(boolean isSuccess, String response) {
                // Calls the base onResult first, then posts the UI work, since this callback may
                // run off the UI thread.
                super.onResult(isSuccess, response);
                FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(Tag, response);
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.getInt("ret");
                            if(ret == 0) {
                                // The screen is finished first; then the typed number is saved
                                // under LOCAL_CACHE_LOGIN_TEL, the bound flag is set, and the
                                // login handler runs with ret 0.
                                FNBindTelLoginActivity.hide();
                                FNUtils.write2SharedPreferences(FNContext.getInstance().getApplicationContext(), FNUtils.LOCAL_CACHE_LOGIN_TEL, telInput.getText().toString());
                                FNUserinfo.getInstance().IsBindTel = true;
                                ToastUtil.toast("成功绑定手机号");
                                new FNLoginHandlerImpl().onLoginResult(ret, "");
                            } else {
                                ToastUtil.toast("绑定手机号失败");
                                // Re-enabled so the user can correct the code and try again.
                                bindBtn.setClickable(true);
                            }
                        } catch (Exception e) {
                            // No reply after a network error, or one that is not JSON or lacks ret.
                            e.printStackTrace();
                            ToastUtil.toast("绑定手机号失败");
                            bindBtn.setClickable(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * 隐藏并退出
     */
    public static void hide() {
        if(null != instance) {
            instance.finish();
        }
    }

    @Override
    public void finish() {
        instance = null;
        // Cancelling stops further onTick and onFinish calls from touching this screen's view
        // after it closes.
        if(null != countDownTimer){
            countDownTimer.cancel();
        }
        super.finish();
        // Zero animation ids turn off the closing transition.
        overridePendingTransition(0, 0);
    }
}
