/*
 * Runs when this content provider is created, which Android does before Application.onCreate. It
 * registers a factory that builds a FrontGameProvider, so the game hooks receive analysis
 * callbacks.
 */
package com.fensatec.libFrontGame;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {

    private static String TAG = InitializeContentProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        Log.d(TAG, "Front Game onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(ctx -> new FrontGameProvider(FNContext.getInstance()));

        return super.onCreate();
    }
}
