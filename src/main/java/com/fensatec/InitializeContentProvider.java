/*
 * When the provider is created, registers with FNContext's analysis object a factory that only
 * logs and returns null, then returns whatever the base provider's onCreate returns.
 */
package com.fensatec;

import android.util.Log;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    private static String TAG = InitializeContentProvider.class.getSimpleName();
    @Override
    public boolean onCreate() {
        Log.d(TAG, "FensaTecAnalysisSDK onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(
                context -> {
                    Log.d("[FN]", "[FensaTecAnalysisSDK][InitializeContentProvider]onCreate");
                    return null;
                }
        );
        return super.onCreate();
    }
}
