/*
 * Registers, at provider creation, a factory with the shared FNContext analysis component that
 * builds a VideoMiniGameProvider bound to that context, then finishes creation through the base
 * provider.
 */
package com.fensatec.libVideoMiniGame;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    private static String TAG = InitializeContentProvider.class.getSimpleName();

    public boolean onCreate(){
        Log.d(TAG, "VideoMiniGame onCreate");
        //添加Provider
        FNContext.getInstance().getAnalysis().
                addAnalysisFactory(context -> new VideoMiniGameProvider(FNContext.getInstance()));
        return super.onCreate();
    }
}
