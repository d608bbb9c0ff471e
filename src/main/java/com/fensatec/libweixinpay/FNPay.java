package com.fensatec.libweixinpay;

import android.content.Intent;
import android.util.Log;

import com.fensatec.FNContext;

/**
 * Opens the pay screens from the game activity, for the order held in FNOrderResult.
 */
public class FNPay {
    private static String Tag = FNPay.class.getSimpleName();

    public static void pay() {
        Log.d(Tag, "pay");
        show(FNPayActivity.class);
    }

    public static void H5PayNew() {
        Log.d(Tag, "H5PayNew");
        show(WeixinH5PayNew.class);
    }

    static void show(Class<?> cls) {
        Intent it = new Intent(FNContext.getInstance().getGameActivity(), cls);
        it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(it);
    }
}
