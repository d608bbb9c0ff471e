/*
 * Shows the real-name form, prefilled from the "name" and "id" extras. On a valid submit it closes
 * itself and opens the confirmation screen with the entered values. Each show, close, error and
 * submit is reported through FcmReport. The static instance lets AntiAddiction.hideFcmDialog close
 * the form from outside.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.fensatec.conf.GameConf;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

public class FcmActivity extends Activity {
    private static String Tag = FcmConfirmActivity.class.getSimpleName();
    private EditText inputName, inputId;
    private static FcmActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_dialog"));
        // Set here and cleared in finish, so hide can reach only a form that is currently open.
        instance = this;
        inputName = (EditText) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_name"));
        inputId = (EditText) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_id"));
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String id = intent.getStringExtra("id");
        if (!TextUtils.isEmpty(name)) {
            EditText nameTxt = (EditText) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_name"));
            nameTxt.setText(name);
        }

        if (!TextUtils.isEmpty(id)) {
            EditText idTxt = (EditText) findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_id"));
            idTxt.setText(id);
        }
        FcmReport.report("fcm_form", "show", 0);
    }

    public void onClose(View view) {
        //未完成并且需要实名注册，拦截防沉迷关闭事件
        if (GameConf.fcmSwitch != 1 || !GameConf.needRealName) {
            FcmReport.report("fcm_form", "close", 0);
            finish();
        }
    }

    public void onSubmit(View view) {
        String name = inputName.getText().toString().trim();
        // Upper-casing means any letters in the ID reach the checks in upper case. Trimming keeps
        // surrounding spaces out of the length test.
        String id = inputId.getText().toString().toUpperCase().trim();
        // Names must be 2 to 25 characters after trimming. Report codes 1, 2 and 3 tell apart the
        // name, ID length and ID validity failures.
        if (name.length() < 2 || name.length() > 25) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_name_error")));
            FcmReport.report("fcm_form", "submit_error", 1);
            return;
        }
        // 验证身份证是否合法
        if (id.length() != 15 && id.length() != 18) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_id_error")));
            FcmReport.report("fcm_form", "submit_error", 2);
            return;
        }

        // The length check above runs first. A well-sized but invalid ID is reported with code 3
        // instead of 2.
        if (!IdCardUtil.isValidCard(id)) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_id_error")));
            FcmReport.report("fcm_form", "submit_error", 3);
            return;
        }
        FcmReport.report("fcm_form", "submit", 0);
        // Hiding first finishes this form through the static instance before the confirmation
        // screen opens.
        AntiAddiction.hideFcmDialog();
        AntiAddiction.showConfirmDialog(name, id);
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        // Passing zero for both animations removes the closing transition.
        this.overridePendingTransition(0, 0);
    }

    public static void hide() {
        Log.d(Tag, "hide");
        if (null != instance) {
            instance.finish();
        } else {
            Log.d(Tag, "hide instance null");
        }
    }
}
