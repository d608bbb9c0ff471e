/*
 * Registers, when the content provider is created at process start, a factory for
 * FloatsRoundViewProvider on the FNContext singleton's analysis registry.
 */
package com.fensatec.libFloatsRoundView;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {

    private static String TAG = InitializeContentProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        Log.d(TAG, "FloatsRoundView onCreate");
        // The factory ignores its ctx argument and always passes FNContext.getInstance().
        FNContext.getInstance().getAnalysis().addAnalysisFactory(ctx -> new FloatsRoundViewProvider(FNContext.getInstance()));
        return super.onCreate();
    }
}
