/*
 * Opens the QQ group link from GameConf in whatever app handles it, started from the application
 * context. With no such app, it toasts the group number so the player can join by hand.
 */
package com.fensatec;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.conf.GameConf;
import com.fensatec.util.ToastUtil;

public class FNQqGroup {
    private static String Tag = FNQqGroup.class.getSimpleName();

    /**
     * Opens the QQ group link the server sent in qq_group_url.
     */
    public static void joinQqGroup() {
        Log.d(Tag, "joinQqGroup:" + GameConf.qqGroupUrl);
        // No link set means no intent and no toast.
        if (TextUtils.isEmpty(GameConf.qqGroupUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GameConf.qqGroupUrl));
        // Needed because the start comes from the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            FNContext.getInstance().getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.toast("未安装QQ，请手动加群：" + GameConf.qqGroupNum);
        }
    }
}
