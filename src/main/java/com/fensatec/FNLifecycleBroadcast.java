/*
 * Fans each host or game event out to every plugin that FNContext holds, so callers such as FNSdk
 * talk to one object instead of to each plugin. One lazily built instance is shared. Nearly every
 * method logs a tag line and then hands a lambda to forEachPlugin, which calls the same-named
 * IFNPlugin method on each plugin in list order, with the arguments unchanged. The plugin list is
 * fetched from FNContext on each call rather than cached here. onPrivacyAuthorization is the one
 * method that also does its own setup on FNContext before the fan-out.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.util.List;

import org.json.JSONObject;

public class FNLifecycleBroadcast implements IAnalysisProvider {
    /**
     * The single shared instance, null until the first getInstance call builds it.
     */
    private static FNLifecycleBroadcast smInstance = null;
    /**
     * Log tag for every message written here: the simple class name, "FNLifecycleBroadcast".
     */
    private  static String Tag = FNLifecycleBroadcast.class.getSimpleName();



    /**
     * The outer null test skips the lock once the instance exists. The inner test stops a second
     * object from being built when two threads both saw null before either of them took the lock.
     * The lock is on FNContext.class, not on this class.
     */
    public static FNLifecycleBroadcast getInstance(){
        if(smInstance == null){
            synchronized(FNContext.class){
                if(smInstance == null){
                    smInstance = new FNLifecycleBroadcast();
                }
            }
        }
        return FNLifecycleBroadcast.smInstance;
    }

    /**
     * Calls the handler once per plugin, by index, in the order getPlugins returns them; an empty
     * list means no calls. An exception thrown inside one plugin's handler propagates out of the
     * loop, so the plugins after it in the list do not get that event.
     */
    public void forEachPlugin(FNContext.IPluginHandler ph) {
        List<IFNPlugin> plugins = FNContext.getInstance().getPlugins();
        for (int i = 0; i < plugins.size(); ++i) {
            ph.handlePlugin(plugins.get(i));
        }
    }

    @Override
    public void onLifecycleApplicationCreate() {
        Log.d(Tag, "onLifecycleApplicationCreate");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleApplicationCreate();
        });
    }

    @Override
    public void onLifecycleActivityCreate() {
        Log.d(Tag, "onLifecycleActivityCreate");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleActivityCreate();
        });
    }

    /**
     * The only lifecycle hook that carries the Activity itself; every plugin receives the same
     * reference.
     */
    @Override
    public void onLifecycleMainActivityCreate(Activity activity) {
        Log.d(Tag, "onLifecycleMainActivityCreate");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleMainActivityCreate(activity);
        });
    }

    @Override
    public void onLifecycleActivityNewIntent(Intent intent) {
        Log.d(Tag, "onLifecycleActivityNewIntent with param");
    }

    /**
     * This form has no override and takes no parameter. It reads the Intent from FNContext's game
     * activity and forwards it to each plugin's onLifecycleActivityNewIntent(Intent), so every
     * plugin gets the same Intent object. The game activity must already be set, because getIntent
     * is called on it directly.
     */
    public void onLifecycleActivityNewIntent() {
        Log.d(Tag, "onLifecycleActivityNewIntent with no param");
        Intent intent = FNContext.getInstance().getGameActivity().getIntent();
        forEachPlugin((plugin) -> {
            plugin.onLifecycleActivityNewIntent(intent);
        });
    }

    @Override
    public void onLifecycleActivityStart() {
        Log.d(Tag, "onLifecycleActivityStart");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleActivityStart();
        });
    }

    @Override
    public void onLifecycleActivityRestart() {
        Log.d(Tag, "onLifecycleActivityRestart");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleActivityRestart();
        });
    }

    @Override
    public void onLifecycleLaunchActivityDestroy() {
        Log.d(Tag, "onLifecycleLaunchActivityDestroy");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleLaunchActivityDestroy();
        });
    }

    /**
     * Every plugin receives every activity result, whatever its requestCode, so telling its own
     * requests apart is left to each plugin.
     */
    @Override
    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(Tag, "onLifecycleActivityResult");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleActivityResult(requestCode, resultCode, intent);
        });
    }



    @Override
    public void onLifecycleActivityResume() {
        Log.d(Tag, "onLifecycleActivityResume");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleActivityResume();
        });
    }

    @Override
    public void onLifecycleActivityPause() {
        Log.d(Tag, "onLifecycleActivityPause");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleActivityPause();
        });
    }

    @Override
    public void onLifecycleActivityStop() {
        Log.d(Tag, "onLifecycleActivityStop");
        forEachPlugin((plugin) -> {
            plugin.onLifecycleActivityStop();
        });
    }

    /**
     * Builds a new empty array on each call and does not gather the plugins' own lists, so this
     * object itself asks for no permissions.
     */
    @Override
    public String[] getRequiredPermissions(){
        return new String[0];
    }

    /**
     * Same as above for optional permissions: a fresh empty array, nothing collected from plugins.
     */
    @Override
    public String[] getOptionalPermissions(){
        return new String[0];
    }

    @Override
    public void onLoadingComplete() {
        Log.d(Tag, "onLifecycleActivityStop");
        forEachPlugin((plugin) -> {
            plugin.onLoadingComplete();
        });
    }

    @Override
    public void onPlayerRegister(String loginType, String playerId) {
        Log.d(Tag, "onLifecycleActivityStop");
        forEachPlugin((plugin) -> {
            plugin.onPlayerRegister(loginType, playerId);
        });
    }

    /**
     * When called from FNSdk.onLogin, subLogin is the user's LoginType turned into a string and
     * fnUid is FnUid. The level, zone id, role id and IsGs come from the FNRoleinfo passed to
     * onLogin.
     */
    @Override
    public void onPlayerLogin(String subLogin ,String fnUid, int role_lv, int server_id, int role_id, boolean isGs) {
        Log.d(Tag, "onPlayerLogin");
        forEachPlugin((plugin) -> {
            plugin.onPlayerLogin(subLogin, fnUid, role_lv, server_id, role_id, isGs);
        });
    }


    /**
     * FNSdk.onLevelUp calls this after FNUserinfo.LevelUp has run and before it queues the level
     * report mission.
     */
    @Override
    public void onPlayerLevelUp(int level) {
        Log.d(Tag, "onPlayerLevelUp");
        forEachPlugin((plugin) -> {
            plugin.onPlayerLevelUp(level);
        });
    }

    @Override
    public void onPlayerLogout() {
        Log.d(Tag, "onPlayerLogout()");
        forEachPlugin((plugin) -> {
            plugin.onPlayerLogout();
        });
    }

    @Override
    public void onLogEvent(int subType, JSONObject jsonObject) {

    }

    @Override
    public void onADVideoButtonShow(String scene) {

    }

    @Override
    public void onADVideoPlayStart(String scene, String advId) {

    }

    @Override
    public void onADVideoPlayComplete(String scene, String advId) {

    }

    @Override
    public void onAntiAddictBan() {
        Log.d(Tag, "onAntiAddictBan()");
        forEachPlugin((plugin) -> {
            plugin.onAntiAddictBan();
        });
    }

    @Override
    public void onAntiAddict() {
        Log.d(Tag, "onAntiAddict()");
        forEachPlugin((plugin) -> {
            plugin.onAntiAddict();
        });
    }

    @Override
    public void onAntiAddictCountDown() {
        Log.d(Tag, "onAntiAddictCountDown()");
        forEachPlugin((plugin) -> {
            plugin.onAntiAddictCountDown();
        });
    }

    @Override
    public void onFcmFinished() {
        Log.d(Tag, "onFcmFinished()");
        forEachPlugin((plugin) -> {
            plugin.onFcmFinished();
        });
    }

    @Override
    public void onAccountRequestFinished() {
        Log.d(Tag, "onAccountRequestFinished()");
        forEachPlugin((plugin) -> {
            plugin.onAccountRequestFinished();
        });
    }

    @Override
    public void onDeviceActive() {
        Log.d(Tag, "onDeviceActive()");
        forEachPlugin((plugin) -> {
            plugin.onDeviceActive();
        });
    }

    @Override
    public void onRegistration() {
        Log.d(Tag, "onRegistration()");
        forEachPlugin((plugin) -> {
            plugin.onRegistration();
        });
    }

    /**
     * role_id arrives as a string; FNSdk.onCreateRole builds it from the numeric RoleId by
     * concatenating it with "", so 42 becomes "42".
     */
    @Override
    public void onCreateRole(String role_id, int server_id, String role_name) {
        Log.d(Tag, "onCreateRole()");
        forEachPlugin((plugin) -> {
            plugin.onCreateRole(role_id, server_id, role_name);
        });
    }

    /**
     * Reached from both FNSdk.onSelServer and FNSdk.onSelectServer, each passing the whole
     * FNRoleinfo.
     */
    @Override
    public void onSelServer(FNRoleinfo roleinfo) {
        Log.d(Tag, "onSelServer()");
        forEachPlugin((plugin) -> {
            plugin.onSelServer(roleinfo);
        });
    }

    @Override
    public void onReportOnlineTime(int currOnlineTime) {
        Log.d(Tag, "onReportOnlineTime()");
        forEachPlugin((plugin) -> {
            plugin.onReportOnlineTime(currOnlineTime);
        });
    }

    @Override
    public void onOrderStatusChanged(FNOrderResult result) {
        Log.d(Tag, "onOrderStatusChanged");
        forEachPlugin((plugin) -> {
            plugin.onOrderStatusChanged(result);
        });
    }

    @Override
    public void onBindAccount(String accountType, boolean isSuccess) {
        Log.d(Tag, "onBindAccount()");
        forEachPlugin((plugin) -> {
            plugin.onBindAccount(accountType, isSuccess);
        });
    }

    @Override
    public void onGuideFinish() {
        Log.d(Tag, "onGuideFinish()");
        forEachPlugin((plugin) -> {
            plugin.onGuideFinish();
        });
    }

    /**
     * Like activity results, each permission result goes to every plugin, with the same arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(Tag, "onRequestPermissionsResult()");
        forEachPlugin((plugin) -> {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        });
    }

    /**
     * loginType values sent by FNSdk are 0 by default, 1 from GuestLogin, 2 from WxLogin and 5
     * when FN_QUICK_KEY metadata is set. Every plugin receives every type, so ignoring the types
     * it does not handle is up to the plugin.
     */
    @Override
    public void doLogin(int loginType){
        Log.d(Tag, "doLogin()");
        forEachPlugin((plugin) -> {
            plugin.doLogin(loginType);
        });

    }

    /**
     * payType is 5 when FN_QUICK_KEY metadata is non-empty, otherwise 0. FNSdk.Pay calls this only
     * after FNOrderResult.startNewPay has been given the order.
     */
    @Override
    public void doPay(int payType){
        Log.d(Tag, "doPay()");
        forEachPlugin((plugin) -> {
            plugin.doPay(payType);
        });
    }

    @Override
    public void exit(FNUserinfo userinfo){
        Log.d(Tag, "doPay()");
        forEachPlugin((plugin) -> {
            plugin.exit(userinfo);
        });
    }

    /**
     * This and the three outcome calls after it forward the same FNOrderResult object to each
     * plugin unchanged.
     */
    @Override
    public void onOrder(FNOrderResult result) {
        Log.d(Tag, "doPay()");
        forEachPlugin((plugin -> {
            plugin.onOrder(result);
        }));
    }

    @Override
    public void onSettle(FNOrderResult result) {
        Log.d(Tag, "onSettle()");
        forEachPlugin((plugin -> {
            plugin.onSettle(result);
        }));
    }

    @Override
    public void onPayFail(FNOrderResult result) {
        Log.d(Tag, "onPayFail()");
        forEachPlugin((plugin -> {
            plugin.onPayFail(result);
        }));
    }

    @Override
    public void onPayCanceled(FNOrderResult result) {
        Log.d(Tag, "onPayCanceled()");
        forEachPlugin((plugin -> {
            plugin.onPayCanceled(result);
        }));
    }

    /**
     * checkPoint comes straight from FNSdk.toCs and is passed on as given.
     */
    @Override
    public void toCs(int checkPoint) {
        Log.d(Tag, "toCs()");
        forEachPlugin((plugin -> {
            plugin.toCs(checkPoint);
        }));
    }

    @Override
    public void toForum() {
        Log.d(Tag, "toForum()");
        forEachPlugin((plugin -> {
            plugin.toForum();
        }));
    }

    /**
     * On agreement, FNContext.initEmulator runs first. Next, only when the FN_CHANNEL_ID
     * application metadata equals "TAP", DeviceIdentifier is registered with the application. Then
     * both OAID lookups start. The plugins are told after this setup, and they are told on refusal
     * too, with isAgree false and no setup done.
     */
    @Override
    public void onPrivacyAuthorization(boolean isAgree){
        Log.d(Tag,"onPrivacyAuthorization");
        if(isAgree){
            FNContext.getInstance().initEmulator();
            String channelId = FNUtils.getApplicationMetaData("FN_CHANNEL_ID");
            // With the literal on the left, a missing channel id (null) simply fails the test
            // instead of throwing.
            if("TAP".equals(channelId)){
                Log.d(Tag,"onPrivacyAuthorization TAP GetOaidByCN  register");
                // The application context is cast to Application, so it must be of that type or a
                // ClassCastException is thrown here.
                DeviceIdentifier.register((Application) FNContext.getInstance().getApplicationContext());
            }

            // Both lookups run for every channel, not only TAP; in the TAP case the registration
            // above happens before them.
            FNContext.getInstance().GetOaidByCN();
            FNContext.getInstance().GetOaidByMSA();
        }
        forEachPlugin((plugin -> {
            plugin.onPrivacyAuthorization(isAgree);
        }));
    }

    @Override
    public void onFetchInsertionGameInfo(int type) {
        Log.d(Tag, "onFetchInsertionGameInfo:" + type);
        forEachPlugin((plugin -> {
            plugin.onFetchInsertionGameInfo(type);
        }));
    }

    @Override
    public void onFloatsRoundViewItemClick(int type) {
        Log.d(Tag, "onFloatsRoundViewItemClick:" + type);
        forEachPlugin((plugin -> {
            plugin.onFloatsRoundViewItemClick(type);
        }));
    }

    @Override
    public void onFoldFloatsRoundView(int type) {
        Log.d(Tag, "onFoldFloatsRoundView:" + type);
        forEachPlugin((plugin -> {
            plugin.onFoldFloatsRoundView(type);
        }));
    }

    @Override
    public void onVersionCheckUpdate() {
        Log.d(Tag, "onVersionCheckUpdate");
        forEachPlugin((plugin -> {
            plugin.onVersionCheckUpdate();
        }));
    }

    /**
     * type and visibility are forwarded as given, with no range check here.
     */
    @Override
    public void setFloatsRoundViewRedPoint(int type, int visibility) {
        Log.d(Tag, "setFloatsRoundViewRedPoint");
        forEachPlugin((plugin -> {
            plugin.setFloatsRoundViewRedPoint(type, visibility);
        }));
    }

    /**
     * FNSdk.onShowAd and FNSdk.onLoadAd reach the plugins through this method and the next one.
     */
    @Override
    public void onShowAd() {
        Log.d(Tag, "onShowAd");
        forEachPlugin((plugin -> {
            plugin.onShowAd();
        }));
    }

    @Override
    public void onLoadAd() {
        Log.d(Tag, "onLoadAd");
        forEachPlugin((plugin -> {
            plugin.onLoadAd();
        }));
    }
}
