/*
 * Receives messages from the game page's scripts. It forwards "exit_game" to the activity's onBack
 * and "copy" with its message text to Copy; any other notify type is ignored.
 */
package com.fensatec.libFrontGame;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fensatec.FNContext;

public class HybridAPI {
    public static final String TAG = HybridAPI.class.getSimpleName();

    @JavascriptInterface
    public void sendNotifyToNative(String notifyType, final String message) {
        Log.d(TAG, "sendNotifyToNative notifyType:" + notifyType + "|message:" + message);
        switch(notifyType) {
            case "exit_game":
                // JavaScript interface methods run on a background thread, so the work is posted
                // to the UI thread handler before it touches the activity or its web view.
                FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        FrontGameActivity.instance.onBack();
                    }
                });
                break;
            case "copy" :
                FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        FrontGameActivity.instance.Copy(message);
                    }
                });
                break;
        }
    }
}
