/*
 * Handles the tauth SDK's login callbacks and turns them into the game's login flow. A successful
 * reply with ret 0 has its tokens and timing fields copied into a string map and queued as a QQ
 * login mission. A failure is broadcast through FNNotiBroadcast with a code and a message, and a
 * cancel is broadcast as a cancel.
 */
package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNNotiBroadcast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener{

    //日志tag
    static final String TAG = BaseUiListener.class.getSimpleName();

    @Override
    public void onComplete(Object response) {
        Log.d(TAG, response.toString() + "onComplete--FN");
        JSONObject jsonObj;
        try {
            Map<String, String> paraMap = new HashMap<>();
            // The response is cast to JSONObject; a ret other than 0 becomes the failure code,
            // with the whole reply as the message.
            jsonObj = (JSONObject)response;
            if(jsonObj.getInt("ret") != 0){
                FNNotiBroadcast.onLoginFail(jsonObj.getInt("ret") + "", jsonObj.toString());
                return;
            }
            // If any of these fields is missing or not an integer where one is read, JSONException
            // ends the method before the login mission is queued, and the login fails.
            paraMap.put("qq_openid", jsonObj.getString("openid"));
            paraMap.put("qq_access_token",jsonObj.getString("access_token"));
            paraMap.put("pay_token",jsonObj.getString("pay_token"));
            // Integer fields are read with getInt and sent on as decimal text.
            paraMap.put("expires_in",jsonObj.getInt("expires_in")+"");
            paraMap.put("pf",jsonObj.getString("pf"));
            paraMap.put("pfkey",jsonObj.getString("pfkey"));
            paraMap.put("login_cost",jsonObj.getInt("login_cost")+"");
            paraMap.put("query_authority_cost",jsonObj.getInt("query_authority_cost")+"");
            paraMap.put("authority_cost",jsonObj.getInt("authority_cost")+"");
            paraMap.put("expires_time",jsonObj.getInt("expires_time")+"");
            // 3: QQ登录
            FNMissions.addLoginMission(FNLogin.QqLogin, paraMap, new FNLoginCallback());
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors are reported with code -1 and the raw response.
            FNNotiBroadcast.onLoginFail("-1", response.toString());
        }
    }

    @Override
    public void onError(UiError e) {
        // The SDK's errorCode and errorMessage become the failure code and message sent to
        // FNNotiBroadcast.
        Log.d(TAG, "errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail +"onError--");
        JSONObject res = new JSONObject();
        try {
            res.put("msg", e.errorMessage);
            res.put("ret", e.errorCode);
            res.put("detail", e.errorDetail);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        //通知登录失败
        FNNotiBroadcast.onLoginFail(e.errorCode + "", e.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.d(TAG,"onCancel--");
        //通知取消登录
        FNNotiBroadcast.onLoginCancel();
    }

    @Override
    public void onWarning(int code) {
        // Warnings are only logged; the login is neither failed nor continued here.
        Log.d(TAG,"onWarning--");
    }
}
