/*
 * Entry points for the SDK's login flows: guest, WeChat and QQ login, WeChat binding, and opening
 * the login, phone-login and privacy screens from the game activity. Login() sends a login type
 * code to its flow. Guest login goes straight to FNMissions. WeChat first gets an auth code
 * through WeiXinPlugin and then submits it as a login mission. QQ starts Tencent's login from the
 * open FNLoginActivity, whose onActivityResult passes the reply back to onActivityResult here and
 * on to the shared loginListener. A single Tencent instance is created on first use and reused.
 */
package com.fensatec.libweixinpay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.IFNHandler;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FNLogin {

    /**
     * Login type codes used as the mission type in FNMissions.addLoginMission.
     */
    public final static int GuestLogin = 1;
    public final static int WxLogin = 2;
    public final static int QqLogin = 3;
    public final static int TelLogin = 4;
    public final static int QuickSdkLogin = 5;

    final static String TAG = FNLogin.class.getSimpleName();

    /**
     * Created on first use by getTencentInstance and reused after that.
     */
    static public Tencent mTencent;

    public static Tencent getTencentInstance() {
        if (mTencent == null) {
            Tencent.setIsPermissionGranted(true);
            // Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯提供的OpenAPI。
            Log.d(TAG, "QQ_APP_ID:" + FNUtils.getApplicationMetaData("FN_QQ_APP_ID") + ",package:" + FNUtils.getPackageName() + ".com.tencent.sample.fileprovider,activity:" + FNContext.getInstance().getGameActivity());

            // The app id comes from the FN_QQ_APP_ID meta-data, the same key that isQQLoginEnabled
            // tests; the third argument is a file provider authority built from the package name.
            mTencent = Tencent.createInstance(
                FNUtils.getApplicationMetaData("FN_QQ_APP_ID"),
                FNContext.getInstance().getGameActivity(),
                FNUtils.getPackageName() + ".com.tencent.sample.fileprovider");
        }
        return mTencent;
    }

    /**
     * One listener serves both the QQ login call and onActivityResult, so the reply reaches the
     * same object that started the request.
     */
    static IUiListener loginListener = new BaseUiListener() {
    };

    public static void Login(int login_type, FNLoginHandler pHandler) {
        // FNLoginActivity disables its buttons before calling this; if the account request has not
        // finished, they are re-enabled and no login starts.
        if (!FNMissions.isAccountRequestFinished) {
            Log.d(TAG, "isAccountRequestFinished false");
            FNLoginActivity.enableBtn();
            return;
        } else {
            switch (login_type) {
                case GuestLogin:
                    FNMissions.addLoginMission(login_type, new HashMap(), new FNLoginCallback());
                    break;
                case WxLogin:
                    WeiXinPlugin.getInstance().init(FNContext.getInstance().getApplicationContext());
                    // Registered before the auth code request below; a successful reply carries
                    // auth_code, which is submitted as a WxLogin mission with the default
                    // callback.
                    WeiXinPlugin.getInstance().setGetAuthCodeCallback(new WXGetAuthCodeHandler() {
                        @Override
                        public void onGetAuthCodeResult(JSONObject resp) {
                            boolean isSuc = false;
                            Log.d(TAG, "onGetAuthCodeResult: " + resp.toString());
                            try {
                                // A missing isSuccess key throws before isSuc is set, so it ends
                                // in the -110 branch, the same as a false value.
                                if(resp.getBoolean("isSuccess")) {
                                    isSuc = true;
                                    Map paraMap = new HashMap();
                                    paraMap.put("auth_code", resp.getString("auth_code"));
                                    FNMissions.addLoginMission(WxLogin, paraMap, new FNLoginCallback());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(!isSuc) {
                                // The caller's handler, if any, and the default handler receive
                                // -110 with the raw response text.
                                if (pHandler != null) pHandler.onLoginResult(-110,resp.toString());
                                new FNLoginHandlerImpl().onLoginResult(-110,resp.toString());
                            }
                        }
                    });
                    WeiXinPlugin.getAuthCode("snsapi_userinfo", "");
                    break;
                case QqLogin:
                    Log.d(TAG,"login by qq");
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    // Tencent is asked to restore landscape only when the game activity requests
                    // sensor landscape.
                    if (FNContext.getInstance().getGameActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        param.put(Constants.KEY_RESTORE_LANDSCAPE, true);
                    }
                    param.put(Constants.KEY_SCOPE, "all");
                    param.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);

                    Log.d("FNLogin","login:"+param.toString());
                    Log.d(TAG,"login:"+param.toString());
                    Tencent tencent = getTencentInstance();
                    // Both branches make the same login call; the valid-session branch only logs
                    // the current openid and tokens first.
                    if(!tencent.isSessionValid()) {
                        //登录
                        Log.d(TAG,"session_invalid:"+FNLoginActivity.getInstance().getLocalClassName());
                        // The login is started from FNLoginActivity so that its onActivityResult
                        // gets the reply and forwards it here.
                        getTencentInstance().login(FNLoginActivity.getInstance(), loginListener, param);
                    }else {
                        Log.d(TAG,"session_valid openid:"+tencent.getOpenId()+", token:"+tencent.getAccessToken()+", qqToken:" + tencent.getQQToken());
                        tencent.login(FNLoginActivity.getInstance(), loginListener, param);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static void onBindWx(IFNHandler handler) {
        WeiXinPlugin.getInstance().init(FNContext.getInstance().getApplicationContext());
        WeiXinPlugin.getInstance().setGetAuthCodeCallback(new WXGetAuthCodeHandler() {
            @Override
            public void onGetAuthCodeResult(JSONObject resp) throws JSONException{
                boolean isSuc = false;
                Log.d(TAG, "onGetAuthCodeResult: " + resp.toString());
                try {
                    if (resp.getBoolean("isSuccess")) {
                        isSuc = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(handler != null) {
                    if (!isSuc) {
                        handler.onFail(-110, resp.toString(), resp);
                    }else {
                        handler.onSuccess(resp);
                    }
                }
            }
        });
        WeiXinPlugin.getAuthCode("snsapi_userinfo","");
    }

    /**
     * 在调用Login的Activity的onActivityResults中必须调用Tencent.onActivityResultData
     * 该方法才能正确返回数据
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG,"onActivityResult:"+requestCode+",resultCode:"+resultCode);

        // Every result is passed to Tencent together with loginListener, so the QQ reply reaches
        // the listener used in Login.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    public static void showLogin(FNLoginHandler handler) {

        // The handler is only checked for logging and is not stored; the login dialog opens either
        // way.
        if (handler == null) {
            Log.d(TAG,"set_login_handler null");
        } else {
            Log.d(TAG,"set_login_handler not null");
        }

        showLoginDailog();

    }

    public static void showLoginDailog() {

        Log.d(TAG,"showLoginDailog");

        Intent it = new Intent(FNContext.getInstance().getGameActivity(), FNLoginActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(it);
    }

    public static void showTelLoginDailog() {

        Intent it = new Intent(FNContext.getInstance().getGameActivity(), FNTelLoginActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(it);
    }

    public static void openPrivacyUrl(String url) {

        if (FNWebActivity.instance != null) {
            //上一个还没关上 会打开两个协议网页
            return;
        }

        Intent it = new Intent(FNContext.getInstance().getGameActivity(), FNWebActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        it.putExtra("url", url);
        FNContext.getInstance().getGameActivity().startActivity(it);
    }


    public static boolean isQQLoginEnabled() {
        // QQ login counts as enabled only when the FN_QQ_APP_ID meta-data is non-empty.
        return !TextUtils.isEmpty(FNUtils.getApplicationMetaData("FN_QQ_APP_ID"));
    }
}
