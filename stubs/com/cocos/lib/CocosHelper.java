// Stand-in for the Cocos engine's CocosHelper: the game thread is the engine's; here a task for it
// runs on the main thread.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
