/*
 * Contract for each plugin in FNContext's list. FNLifecycleBroadcast calls each method on every
 * plugin with the arguments it received, so a plugin gets every event, including ones that concern
 * other plugins. The methods cover host lifecycle hooks, requests such as doLogin, doPay and exit,
 * and notifications about the player, orders, anti-addiction and the floating UI.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

public interface IFNPlugin {
    void onLifecycleApplicationCreate();
    void onLifecycleActivityCreate();
    void onLifecycleMainActivityCreate(Activity activity);
    void onLifecycleActivityNewIntent(Intent intent);
    void onLifecycleActivityStart();
    void onLifecycleActivityRestart();
    void onLifecycleLaunchActivityDestroy();
    void onLifecycleActivityResult(int requestCode, int resultCode, Intent intent);
    void onLifecycleActivityResume();
    void onLifecycleActivityPause();
    void onLifecycleActivityStop();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Values sent are 0 by default, 1 from GuestLogin, 2 from WxLogin and 5 in quick mode.
     */
    void doLogin(int loginType);
    /**
     * payType is 5 in quick mode, otherwise 0.
     */
    void doPay(int payType);
    void exit(FNUserinfo userinfo);
    void onOrder(FNOrderResult result);
    void onSettle(FNOrderResult result);
    void onPayFail(FNOrderResult result);
    void onPayCanceled(FNOrderResult result);
    void toCs(int checkPoint);
    void toForum();
    void onPrivacyAuthorization(boolean isAgree);


    /**
     * FNLifecycleBroadcast's own implementations of these two methods return empty arrays.
     */
    String[] getRequiredPermissions();
    String[] getOptionalPermissions();

    void onLoadingComplete();
    void onPlayerRegister(String sub_login, String player_id);
    void onPlayerLogin(String sub_login ,String openId, int role_lv, int server_id, int role_id, boolean isGs);
    void onPlayerLevelUp(int level);
    void onPlayerLogout();
    void onAntiAddictBan();
    void onAntiAddict();
    void onAntiAddictCountDown();
    void onFcmFinished();
    void onAccountRequestFinished();
    void onDeviceActive();
    void onRegistration();
    void onCreateRole(String role_id, int server_id, String role_name);
    void onSelServer(FNRoleinfo roleinfo);
    void onReportOnlineTime(int currOnlineTime);
    void onOrderStatusChanged(FNOrderResult result);
    void onBindAccount(String accountType, boolean isSuccess);
    void onGuideFinish();
    void onFetchInsertionGameInfo(int type);
    void onFloatsRoundViewItemClick(int type);
    void onFoldFloatsRoundView(int type);
    void onVersionCheckUpdate();
    void setFloatsRoundViewRedPoint(int type, int visibility);
    void onShowAd();
    void onLoadAd();
}
