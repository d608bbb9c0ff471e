/*
 * When the content provider is created, it registers a factory that builds a WordMiniGameProvider
 * with the analysis component, then returns the base class result.
 */
package com.fensatec.libWordMiniGame;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {

    private static String TAG = InitializeContentProvider.class.getSimpleName();
    @Override
    public boolean onCreate() {
        Log.d(TAG, "RedPacket onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(
                fnCtx -> new WordMiniGameProvider(FNContext.getInstance()));
        return super.onCreate();
    }
}
