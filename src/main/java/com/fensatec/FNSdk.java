/*
 * Gives the game static calls for login, payment, event reporting and ads. Each call becomes a
 * broadcast to the plugins through FNLifecycleBroadcast, a notifier stored in FNNotifierMgr, a
 * report queued through FNMissions, or a mix of these. Logins obey FNContext.isReadPrivacy: while
 * it is false, a login is only marked as held, and fireLogin replays it later. When FN_QUICK_KEY
 * metadata is set, login and pay use type 5, and GuestLogin and WxLogin fail with "not_support".
 * Notifiers are stored before the broadcast, so they are in place when the plugins start.
 */
package com.fensatec;

import android.text.TextUtils;
import android.util.Log;

import com.fensatec.analysis.FNActInfo;
import com.fensatec.analysis.FNGrowthInfo;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginStatusChangeNotifier;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.notifier.FnTopOnNoifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

public class FNSdk {
    public static String Tag = FNSdk.class.getSimpleName();
    /**
     * Holds the handler given to onPrivacyResult until it has been told "agree". The field is
     * public, so it stays readable from outside this class.
     */
    public static IFNCallBackHandler privacyCallBackHandler = null;

    /**
     * A login requested before the privacy agreement is remembered here and replayed by
     * fireLogin(). holdLoginType is the type doLogin sends: 0 unless a GuestLogin set it to 1.
     */
    private static boolean isHoldLogin = false;
    private static int holdLoginType = 0;

    /**
     * True when the FN_QUICK_KEY application metadata is neither null nor empty. The value is read
     * again on every call rather than cached.
     */
    public static boolean isQuick() {
        String quickKey = FNUtils.getApplicationMetaData("FN_QUICK_KEY");
        if (!TextUtils.isEmpty(quickKey)) {
            return true;
        }
        return false;
    }

    /**
     * The notifier is stored even when the login is only held, so the later replay reports to it.
     * Any Login or GuestLogin made before the replay replaces it. This method does not reset
     * holdLoginType, so after a held GuestLogin, a held plain Login still replays with type 1.
     */
    public static void Login(FNLoginNotifier loginNotifier) {
        Log.d(Tag, "Login:" + FNContext.isReadPrivacy);
        FNNotifierMgr.setLoginNoti(loginNotifier);
        if (FNContext.isReadPrivacy) {
            doLogin();
        } else {
            isHoldLogin = true;
        }
    }

    /**
     * Does nothing unless a login is held, privacy has been read and the game activity, which the
     * login screens open over, exists. A second call does not replay again, because doLogin clears
     * the hold.
     */
    public static void fireLogin() {
        if (isHoldLogin && FNContext.getInstance().getGameActivity() != null) {
            if (FNContext.isReadPrivacy) {
                doLogin();
            }
        }
    }

    /**
     * Quick mode ignores holdLoginType and sends 5. Clearing both fields afterwards stops
     * fireLogin from replaying a second time and makes the next plain Login send 0.
     */
    private static void doLogin() {
        Log.d(Tag, "doLogin");
        if (isQuick()) {
            Log.d(Tag, "isQuick");
            FNLifecycleBroadcast.getInstance().doLogin(5);
        } else {
            FNLifecycleBroadcast.getInstance().doLogin(holdLoginType);
        }
        isHoldLogin = false;
        holdLoginType = 0;
    }

    /**
     * Sets type 1 before doLogin reads it, or holds with type 1 when privacy is unread. In quick
     * mode the notifier is not stored; it only gets onFailed, and only if it is non-null.
     */
    public static void GuestLogin(FNLoginNotifier loginNotifier) {
        if (isQuick()) {
            if (loginNotifier != null) {
                loginNotifier.onFailed("not_support", "");
            }
            return;
        } else {
            FNNotifierMgr.setLoginNoti(loginNotifier);
            if (FNContext.isReadPrivacy) {
                holdLoginType = 1;
                doLogin();
            } else {
                isHoldLogin = true;
                holdLoginType = 1;
            }
        }
    }

    /**
     * Unlike Login and GuestLogin, this neither checks the privacy flag nor holds. Type 2 goes to
     * the plugins at once, and the hold fields are left as they were.
     */
    public static void WxLogin(FNLoginNotifier loginNotifier) {
        if (!isQuick()) {
            FNNotifierMgr.setLoginNoti(loginNotifier);
            FNLifecycleBroadcast.getInstance().doLogin(2);
        } else {
            if (loginNotifier != null) {
                loginNotifier.onFailed("not_support", "");
            }
        }
    }

    /**
     * When canPay is false, the call returns without storing the new notifier, so that notifier
     * gets no callback. Otherwise the notifier is stored, startNewPay receives the order, and only
     * then do the plugins get doPay.
     */
    public static void Pay(FNOrderInfo orderInfo, FnPaymentNotifier paymentNotifier) {
        if (!FNOrderResult.getInstance().canPay()) {
            Log.d("FNSdk", "can not Pay");
            return;
        }
        FNNotifierMgr.setPayNoti(paymentNotifier);
        FNOrderResult.getInstance().startNewPay(orderInfo);

        String quickKey = FNUtils.getApplicationMetaData("FN_QUICK_KEY");
        if (!TextUtils.isEmpty(quickKey)) {
            FNLifecycleBroadcast.getInstance().doPay(5);
        } else {
            FNLifecycleBroadcast.getInstance().doPay(0);
        }
    }

    /**
     * The step is sent as its decimal string; for example, 3 becomes "3".
     */
    public static void onLogEvent(int step) {
        FNMissions.addEventReportMission("" + step);
    }

    /**
     * FNUserinfo is updated first, then the plugins are told, then the level report mission is
     * queued.
     */
    public static void onLevelUp(int level) {
        FNUserinfo.getInstance().LevelUp(level);
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp(level);
        FNMissions.addPlayerLevelReportMission(level);
    }



    /**
     * The last FNActInfo argument is "1" on a new device and "0" otherwise. onCreateRole and both
     * server-selection methods follow the same pattern.
     */
    public static void onFinishGuide() {
        FNActInfo act = new FNActInfo(
            "100",
            "guide_finish",
            "guide_finish",
            FNUserinfo.getInstance().IsNewDevice ? "1" : "0"
        );
        reportActivityBehavior(act);
        FNLifecycleBroadcast.getInstance().onGuideFinish();
    }

    /**
     * roleinfo must be non-null, because its fields are read directly. The plugins get LoginType
     * as a string along with the role fields, and the UID report mission pairs FnUid with the zone
     * id, role id and IsGs.
     */
    public static void onLogin(FNRoleinfo roleinfo) {
        Log.d(Tag, "onLogin");
        FNUserinfo.getInstance().IsReportedOpenid = true;
        FNUserinfo.getInstance().initRoleInfo(roleinfo);

        FNLifecycleBroadcast.getInstance().onPlayerLogin(""+FNUserinfo.getInstance().LoginType
                , FNUserinfo.getInstance().FnUid
                , roleinfo.Level
                , roleinfo.ZoneId
                , roleinfo.RoleId
                , roleinfo.IsGs);

        FNMissions.addPlayerUIDReportMission(FNUserinfo.getInstance().FnUid
                , roleinfo.ZoneId
                , roleinfo.RoleId
                , roleinfo.IsGs);

        reportLogin(roleinfo, false);
    }

    /**
     * The plugins are told first, then a "create_role" activity is reported, then reportLogin runs
     * with isCreateRole true.
     */
    public static void onCreateRole(FNRoleinfo roleinfo) {
        Log.d(Tag, "onCreateRole");
        FNLifecycleBroadcast.getInstance().onCreateRole(""+roleinfo.RoleId, roleinfo.ZoneId, roleinfo.Name);
        FNActInfo act = new FNActInfo(
            "100",
            "create_role",
            "create_role",
            FNUserinfo.getInstance().IsNewDevice ? "1" : "0"
        );
        reportActivityBehavior(act);
        reportLogin(roleinfo, true);
    }

    public static void onSelServer(FNRoleinfo roleinfo) {
        FNLifecycleBroadcast.getInstance().onSelServer(roleinfo);
        FNActInfo act = new FNActInfo(
            "100",
            "selServer",
            "login",
            FNUserinfo.getInstance().IsNewDevice ? "1" : "0"
        );
        reportActivityBehavior(act);
    }

    /**
     * Does the same steps as onSelServer: a broadcast, then a "selServer" report with the type
     * "login".
     */
    public static void onSelectServer(FNRoleinfo roleinfo) {
        FNLifecycleBroadcast.getInstance().onSelServer(roleinfo);
        FNActInfo act = new FNActInfo(
            "100",
            "selServer",
            "login",
            FNUserinfo.getInstance().IsNewDevice ? "1" : "0"
        );
        reportActivityBehavior(act);
    }

    private static void reportLogin(FNRoleinfo roleinfo, boolean isCreateRole){
        boolean isRoleSet = FNUserinfo.getInstance().initRoleInfo(roleinfo);
        if(isRoleSet){
            Log.d(Tag, "reportLogin initRoleInfo ture");
            return;
        }

    }

    /**
     * reportGoodsFlow sends the same JSON to the same goods_flow path.
     */
    @Deprecated
    public static void onResourceChange(FNResourceChange resourceChange) {
        FNMissions.reportActivityBehavior(resourceChange.toJson(), "/stats/report/goods_flow");
    }

    /**
     * Growth data is also posted to the goods_flow path.
     */
    @Deprecated
    public static void onGrowth(FNGrowthInfo info) {
        FNMissions.reportActivityBehavior(info.toJson(), "/stats/report/goods_flow");
    }

    /**
     * Same as reportActivityBehavior: the JSON goes to the game_activity path.
     */
    @Deprecated
    public static void onActivityProgress(FNActInfo info) {
        FNMissions.reportActivityBehavior(info.toJson(), "/stats/report/game_activity");
    }

    public static void reportGoodsFlow(FNResourceChange flow) {
        FNMissions.reportActivityBehavior(flow.toJson(), "/stats/report/goods_flow");
    }

    public static void reportActivityBehavior(FNActInfo actInfo) {
        FNMissions.reportActivityBehavior(actInfo.toJson(), "/stats/report/game_activity");
    }

    public static void toCs(int checkPoint){
        FNLifecycleBroadcast.getInstance().toCs(checkPoint);
    }

    public static void toForum(){
        FNLifecycleBroadcast.getInstance().toForum();
    }

    /**
     * If FNContext.sdkCheckPrivacy and isReadPrivacy are both already true, the handler is told
     * "agree" at once and then dropped. Otherwise it stays in privacyCallBackHandler. Each call
     * replaces any handler kept before, and a null handler throws here when both flags are true.
     */
    public static void onPrivacyResult(IFNCallBackHandler handler) {

        privacyCallBackHandler = handler;
        if (FNContext.sdkCheckPrivacy && FNContext.isReadPrivacy) {
            privacyCallBackHandler.onSuccess("agree");
            privacyCallBackHandler = null;
        }
    }

    public static void onLoginStatusChange(FNLoginStatusChangeNotifier statChangeNotifier) {
        FNNotifierMgr.setStatusChangeNotifier(statChangeNotifier);
    }

    /**
     * Only stores the ad notifier; onShowAd and onLoadAd send their requests to the plugins
     * separately.
     */
    public static void setAdCallback(FnTopOnNoifier topOnNoifier){
        FNNotifierMgr.setTopOnNoti(topOnNoifier);
    }

    public static void onShowAd(){
        FNLifecycleBroadcast.getInstance().onShowAd();
    }

    public static void onLoadAd(){
        FNLifecycleBroadcast.getInstance().onLoadAd();
    }
}
