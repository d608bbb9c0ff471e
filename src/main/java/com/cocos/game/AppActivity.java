package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.dalvovan.sdk.MergeFNSdk;

/**
 * The game's main activity: the engine's activity, with the script bridge set going.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication application = (BaseApplication) getApplication();
        application.registerAllFunctions();
        application.initJsbBrigde();
        MergeFNSdk.initPrivacyCallback();
    }
}
