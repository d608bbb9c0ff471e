/*
 * The login chooser screen: it shows the login buttons listed in the FN_LOGIN_METHOD meta-data,
 * requires the privacy box to be ticked, and hands the chosen login type to FNLogin.Login. The
 * button views and the live instance are static, so FNLogin and other screens can re-enable the
 * buttons or close this screen without holding a reference. Buttons are disabled when a login
 * starts and re-enabled on resume, on back, or when FNLogin finds the account request unfinished.
 * Phone login opens the quick-login screen while a cached token is still valid; otherwise it
 * closes this screen and opens the phone dialog.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensatec.FNContext;
import com.fensatec.FNQqGroup;
import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class FNLoginActivity extends Activity {

    private static String Tag = FNLoginActivity.class.getSimpleName();
    /**
     * Static so that enableBtn and disableBtn work from FNLogin without an instance; they keep
     * pointing at the views of the last screen created.
     */
    private static ConstraintLayout wxBtn;
    private static ConstraintLayout qqBtn;
    private static ConstraintLayout telBtn;
    private static ConstraintLayout guestBtn;

    static FNLoginActivity instance = null;
    private CheckBox checkbox;
    private ImageView addGroupBtn;


    /**
     * Besides restoring clicks, it rebuilds button visibility from the meta-data while a screen is
     * alive.
     */
    public static void enableBtn() {

        Log.d(Tag,"enableBtn");

        if (guestBtn != null) {
            guestBtn.setClickable(true);
        }
        if (telBtn != null) {
            telBtn.setClickable(true);
        }
        if (wxBtn != null) {
            wxBtn.setClickable(true);
        }
        if (instance != null) {
            instance.buildLoginMethods();
        }
    }


    private static void disableBtn() {
        Log.d(Tag,"disableBtn");
        if (guestBtn != null) {
            guestBtn.setClickable(false);
        }
        if (telBtn != null) {
            telBtn.setClickable(false);
        }
        if (wxBtn != null) {
            wxBtn.setClickable(false);
        }
    }

    public static FNLoginActivity getInstance() {

        if (instance == null) {
            Log.d(Tag,"instance is null");
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag,"onCreate");
        super.onCreate(savedInstanceState);
        // Reports the screen being shown, with "1" for a new device and "0" otherwise.
        FNSdk.reportActivityBehavior(new FNActInfo("100", "login", "show_login", FNUserinfo.getInstance().IsNewDevice ? "1" : "0"));
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_login"));
        instance = this;
        wxBtn = (ConstraintLayout) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "wechat"));
        qqBtn = (ConstraintLayout) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "qq"));
        telBtn = (ConstraintLayout) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel"));
        guestBtn = (ConstraintLayout) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "guest"));
        checkbox = (CheckBox) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "checkBox"));
        addGroupBtn = (ImageView) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_add_group"));

        // buildLoginMethods uses all four buttons, so it must run after they are looked up.
        buildLoginMethods();

        // INVISIBLE keeps the join-group button's space in the layout but hides it when no QQ
        // group url is configured.
        addGroupBtn.setVisibility(TextUtils.isEmpty(GameConf.qqGroupUrl) ? View.INVISIBLE : View.VISIBLE);
        checkbox.setChecked(FNContext.isCheckPrivacy);
    }

    public void buildLoginMethods() {
        String methodsStr = FNUtils.getApplicationMetaData("FN_LOGIN_METHOD");
        if (TextUtils.isEmpty(methodsStr)) {
            // Used when the meta-data is absent or empty: WeChat, phone and guest, without QQ.
            methodsStr = "WX|TEL|GUEST";
        }
        Log.d(Tag, "methodsStr:" + methodsStr);
        // TextUtils.split takes a regex, so the pipe is escaped. For example, "QQ|GUEST" shows
        // only the QQ and guest buttons; matching is exact and case-sensitive.
        String[] splits = TextUtils.split(methodsStr, "\\|");
        Log.d(Tag, TextUtils.join(",", splits));
        List<String> tmpLoginMethods = Arrays.asList(splits);
        wxBtn.setVisibility(tmpLoginMethods.contains("WX") ? View.VISIBLE : View.GONE);
        qqBtn.setVisibility(tmpLoginMethods.contains("QQ") ? View.VISIBLE : View.GONE);
        telBtn.setVisibility(tmpLoginMethods.contains("TEL") ? View.VISIBLE : View.GONE);
        guestBtn.setVisibility(tmpLoginMethods.contains("GUEST") ? View.VISIBLE : View.GONE);
    }

    public void onPrivacyClick(View view) {
        //查看
        Log.d(Tag,"onPrivacyClick");
        FNLogin.openPrivacyUrl(FNUtils.getApplicationMetaData("FN_PRIVACY_URL"));
    }

    public void onPrivacyChecked(View view) {
        // Flips the box's current state on each call.
        checkbox.setChecked(!checkbox.isChecked());
    }

    public void onJoinQQGroup(View view) {
        FNQqGroup.joinQqGroup();
    }

    public void onWxLogin(View view) {
        Log.d(Tag,"wx login clicked");
        onLogin(view, FNLogin.WxLogin, new FNLoginCallback());
    }

    public void onQqLogin(View view) {
        Log.d(Tag,"qq login clicked");
        onLogin(view, FNLogin.QqLogin, new FNLoginCallback());

    }

    public void onTelLogin(View view) {
        Log.d(Tag,"tel login clicked");
        if (!checkPrivacy(view)) {
            return;
        }

        // A valid cached token opens the quick-login screen on top and leaves this one open with
        // its buttons enabled.
        if (showTelQuickLogin()) {
            return;
        }
        disableBtn();
        // Unlike the other login types, phone login closes this screen before opening its own
        // dialog.
        FNLoginActivity.this.finish();
        FNLogin.showTelLoginDailog();
    }

    public void onGuestLogin(View view) {
        Log.d(Tag,"guest login clicked");
        onLogin(view, FNLogin.GuestLogin, new FNLoginCallback());
    }

    private boolean showTelQuickLogin() {
        Context context = FNContext.getInstance().getApplicationContext();
        String tel = FNUtils.getPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL, null);
        String telToken = FNUtils.getPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN, null);
        String tokenExpire = FNUtils.getPreferences(context, FNUtils.LOCAL_CACHE_LOGIN_TEL_TOKEN_EXPIRED, null);
        // In seconds, to match the stored expiry; the check is inclusive, so an expiry of 1000
        // still counts as valid when now is 1000.
        long now = System.currentTimeMillis() / 1000;

        if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(telToken) && !TextUtils.isEmpty(tokenExpire) && now <= Long.parseLong(tokenExpire)) {
            Intent it = new Intent(FNContext.getInstance().getGameActivity(), FNBindTelLoginDetailActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            FNContext.getInstance().getGameActivity().startActivity(it);
            return true;
        }
        return false;
    }

    private void onLogin(View view, int login_type, FNLoginHandler pHandler) {
        if (!checkPrivacy(view)) {
            return;
        }
        // Disabled before the request so that repeated taps do not start a second login; see
        // enableBtn for the paths that re-enable the buttons.
        disableBtn();

        FNLogin.Login(login_type, new FNLoginCallback());
    }

    private boolean checkPrivacy(View view) {
        if (!checkbox.isChecked()) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fn_privacy_msg")));
            return false;
        }
        return true;
    }

    public static void hide() {

        Log.d(Tag,"hide");

        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    public void finish() {
        Log.d(Tag,"finish");
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(Tag,"onResume");
        // Re-enabling here restores the buttons after returning from another app or screen opened
        // by a login.
        enableBtn();
    }

    @Override
    public void onBackPressed() {
        // Without super.onBackPressed the screen stays open; back only re-enables the buttons.
        enableBtn();
        Log.d(Tag,"onBackPressed");
    }

    private void privacyCheck(){
        CheckBox checkbox = (CheckBox) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "checkBox"));
        if (!checkbox.isChecked()) {
            checkbox.setChecked(true);
        }
    }

    /**
     * Called from outside to tick the box when FNContext.isCheckPrivacy is set and a screen
     * exists; any exception is ignored.
     */
    public static void checkPrivacy(){
        if (FNContext.isCheckPrivacy) {
            try {
                FNLoginActivity ctx = FNLoginActivity.getInstance();
                if (ctx != null) {
                    ctx.privacyCheck();
                }
            } catch (Exception e) {}
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(Tag,"onActivityResult:"+requestCode+",resultCode:"+resultCode);

        Log.d(Tag, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Forwarding lets the QQ login reply, started from this screen, reach FNLogin's listener.
        FNLogin.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }
}
