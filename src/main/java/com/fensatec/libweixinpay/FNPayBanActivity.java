package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fensatec.util.ResourceUtil;

/**
 * Tells the player that paying is not allowed for this account; closing it returns to the game.
 */
public class FNPayBanActivity extends Activity {

    public static void ShowPayBanActivity() {
        FNPay.show(FNPayBanActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_pay_ban"));
    }

    public void onClose(View view) {
        finish();
    }
}
