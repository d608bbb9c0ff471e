/*
 * Supplies empty bodies for IAnalysisProvider callbacks so that concrete analytics providers can
 * extend this class and override only the events they report. The constructor keeps the FNContext
 * and its application context for subclasses. The lifecycle, login, payment, ad, anti-addiction
 * and role hooks do nothing here, and both permission queries return empty arrays, so a subclass
 * that overrides nothing asks for no permissions.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;

/**
 * 分析上报
 */
public abstract class BaseAnalysisProvider implements IAnalysisProvider {

    /**
     * Both fields are protected for subclasses; appCtx is read once from fnCtx in the constructor,
     * so a null fnCtx fails at construction with a NullPointerException.
     */
    protected FNContext fnCtx;
    protected Context appCtx;

    public BaseAnalysisProvider(FNContext fnCtx) {
        this.fnCtx = fnCtx;
        this.appCtx = fnCtx.getApplicationContext();
    }

    /**
     * Among the lifecycle hooks here, only this one receives the Activity itself; the others take
     * nothing, an Intent or result codes, so a subclass that needs the activity later has to keep
     * it from this call.
     */
    @Override
    public void onLifecycleMainActivityCreate(Activity activity) {

    }

    @Override
    public void onLifecycleApplicationCreate() {

    }

    @Override
    public void onLifecycleActivityCreate() {

    }

    @Override
    public void onLifecycleActivityNewIntent(Intent intent) {

    }

    @Override
    public void onLifecycleActivityStart() {

    }

    @Override
    public void onLifecycleActivityRestart() {

    }

    @Override
    public void onLifecycleLaunchActivityDestroy() {

    }

    @Override
    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onLifecycleActivityResume() {

    }

    @Override
    public void onLifecycleActivityPause() {

    }

    @Override
    public void onLifecycleActivityStop() {

    }

    @Override
    public void onLoadingComplete() {

    }

    @Override
    public void onPlayerRegister(String registrationMethod, String openid) {

    }

    /**
     * The default ignores every login detail; a subclass that reports logins gets level, zone id
     * and role id as ints here, not as an FNRoleinfo.
     */
    @Override
    public void onPlayerLogin(String loginMethod, String openid, int level, int zoneid, int roleId, boolean isGs) {

    }

    @Override
    public void onPlayerLevelUp(int lvl) {

    }

    @Override
    public void onPlayerLogout() {

    }

    /**
     * Generic event hook; with this empty default, events logged through it reach nothing unless a
     * subclass overrides it.
     */
    @Override
    public void onLogEvent(int eventType, JSONObject eventData) {

    }

    @Override
    public void doLogin(int loginID) {

    }


    @Override
    public void doPay(int payID) {

    }

    @Override
    public void exit(FNUserinfo userinfo) {

    }

    /**
     * Each order outcome (ordered, settled, failed, canceled) has its own hook carrying an
     * FNOrderResult, and onOrderStatusChanged below takes the same type; a subclass overrides the
     * outcomes it reports.
     */
    @Override
    public void onOrder(FNOrderResult result) {

    }

    @Override
    public void onSettle(FNOrderResult result) {

    }

    @Override
    public void onPayFail(FNOrderResult result) {

    }

    @Override
    public void onPayCanceled(FNOrderResult result) {

    }

    @Override
    public void toCs(int cs) {

    }

    @Override
    public void toForum() {

    }

    @Override
    public void onShowAd() {

    }

    @Override
    public void onLoadAd() {

    }

    @Override
    public void setFloatsRoundViewRedPoint(int gameType, int visibility) {

    }

    @Override
    public void onVersionCheckUpdate() {

    }

    @Override
    public void onFoldFloatsRoundView(int flag) {

    }

    @Override
    public void onFloatsRoundViewItemClick(int itemIndex) {

    }

    @Override
    public void onFetchInsertionGameInfo(final int insertionConfigId) {

    }

    @Override
    public void onPrivacyAuthorization(boolean isAgree) {
    }

    @Override
    public String[] getRequiredPermissions() {
        // A zero-length array rather than null, so callers can loop over or merge the result
        // without a null check.
        return new String[0];
    }

    @Override
    public String[] getOptionalPermissions() {
        // Same empty-array default as the required list, so optional permissions are also none
        // unless overridden.
        return new String[0];
    }

    @Override
    public void onADVideoButtonShow(String advId) {

    }

    @Override
    public void onADVideoPlayStart(String advId, String advPos) {

    }

    @Override
    public void onADVideoPlayComplete(String advId, String advPos) {

    }

    @Override
    public void onAntiAddictBan() {

    }

    @Override
    public void onAntiAddict() {

    }

    @Override
    public void onAntiAddictCountDown() {

    }

    @Override
    public void onFcmFinished() {

    }

    @Override
    public void onAccountRequestFinished() {

    }

    @Override
    public void onDeviceActive() {

    }

    @Override
    public void onRegistration() {

    }

    @Override
    public void onCreateRole(String roleId, int zoneId, String roleName) {

    }

    @Override
    public void onSelServer(FNRoleinfo roleInfo) {

    }

    @Override
    public void onReportOnlineTime(int cd) {

    }

    @Override
    public void onBindAccount(String accountType, boolean isSuccess) {

    }

    @Override
    public void onGuideFinish() {

    }

    @Override
    public void onOrderStatusChanged(FNOrderResult status) {

    }

    /**
     * The default ignores permission results, which matches the empty permission lists above that
     * request nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
