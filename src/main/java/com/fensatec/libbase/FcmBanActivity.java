/*
 * Blocking screen shown when anti-addiction bans play. It reports an "addict" behaviour event when
 * created. Its exit button ends the whole process. finish clears AntiAddiction.isBanShow so that
 * another ban dialog can open.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ResourceUtil;

public class FcmBanActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "layout_fcm_ban"));

        // The fourth field is "1" for a new device and "0" otherwise.
        FNSdk.reportActivityBehavior(new FNActInfo("100", "realname", "addict",
                FNUserinfo.getInstance().IsNewDevice ? "1" : "0"));
    }

    public void onExit(View view) {
        finish();
        // System.exit ends the whole process, game included, after finish has cleared the ban
        // flag.
        System.exit(0);
    }

    @Override
    public void finish() {
        AntiAddiction.isBanShow = false;
        super.finish();
        this.overridePendingTransition(0, 0);
    }
}
