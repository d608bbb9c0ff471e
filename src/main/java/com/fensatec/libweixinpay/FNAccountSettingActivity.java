/*
 * Account settings screen that offers to bind WeChat or a phone number to the current user. A
 * WeChat bind first gets an auth code through FNLogin.onBindWx, then queues a bind mission with
 * the role's Uid; on success it marks the user as bound and closes this screen. The phone option
 * opens FNBindTelLoginActivity over the game activity. The static instance, set in onCreate and
 * cleared in finish, lets hide() close the screen from callbacks that hold no reference to it.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.IFNHandler;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import org.json.JSONObject;

//账号设置
public class FNAccountSettingActivity extends Activity {

    //单例模式
    static FNAccountSettingActivity instance = null;

    //logTag
    private static String Tag = FNAccountSettingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_account_setting"));
    }

    //访问微信绑定界面
    public void onWXBind(View v){
        // Checks only the locally cached flag, which the bind callback below sets to true.
        if(FNUserinfo.getInstance().IsBindWx){
            ToastUtil.toast("已绑定微信");
        } else {
            FNLogin.onBindWx(new IFNHandler() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        // A missing auth_code or role is only logged; no bind is attempted and the
                        // user sees nothing.
                        String code = res.getString("auth_code");
                        FNRoleinfo roleinfo = FNUserinfo.getRoleinfo();
                        BindWXMission(code, roleinfo.Uid);
                    } catch (Exception e){
                        Log.d(Tag, e.getMessage());
                    }
                }

                @Override
                public void onFail(int ret, String msg, JSONObject res) {
                    Log.d(Tag, msg);
                    ToastUtil.toast("微信绑定失败 " + ret + "," + msg);
                }
            });
        }
    }

    //访问手机绑定界面
    public void onTelBind(View v){
        if(FNUserinfo.getInstance().IsBindTel) {
            ToastUtil.toast("已绑定手机号");
        } else {
            // Started from the game activity rather than from this one, with BROUGHT_TO_FRONT.
            Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNBindTelLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            FNContext.getInstance().getGameActivity().startActivity(intent);
        }
    }

    //绑定微信
    public static void BindWXMission(String code, String roleID){
        FNMissions.addBindWXMission(code, roleID, new FNResponseHandler() {
            @Override
            public void onResponse(final boolean isSuccess, final String response) {
                Log.d(Tag, response);
                // The reply is handled on the UI thread because it shows toasts and finishes the
                // activity.
                FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            int ret = json.getInt("ret");
                            // Both the transport result and ret 0 are required. Otherwise the
                            // server's msg is still shown, but the bound flag stays false.
                            if (isSuccess && ret == 0) {
                                FNUserinfo.getInstance().IsBindWx = true;
                                FNAccountSettingActivity.hide();
                            }
                            // Shown on success and on failure alike; a reply that is not JSON or
                            // lacks ret or msg only writes a log line.
                            ToastUtil.toast(json.getString("msg"));
                        } catch (Exception e) {
                            Log.d(Tag, e.getMessage());
                        }
                    }
                });
            }
        });
    }

    //关闭界面
    public static void hide() {
        if(instance != null){
            instance.finish();
        }
    }

    //返回按钮
    public void onBackBtn(View v){
        // Goes through the static instance, like hide().
        if(instance != null){
            instance.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key does nothing; the screen closes only through
        // the back button or hide().
        Log.d(Tag, "onBackPressed");
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(Tag, "onResume");
    }

    @Override
    public void finish() {
        // Clearing instance first means a later hide() finds nothing to finish; the floating round
        // view is then asked to fold.
        instance = null;
        FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(3);
        super.finish();
        // Zero animation ids turn off the closing transition.
        overridePendingTransition(0, 0);
    }
}
