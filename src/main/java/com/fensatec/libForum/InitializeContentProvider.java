/*
 * When Android creates this content provider at process start, it registers a factory that builds
 * a ForumProvider, so the forum callbacks are in place.
 */
package com.fensatec.libForum;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {

    private static String TAG = InitializeContentProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        Log.d(TAG, "Forum onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(ctx -> new ForumProvider(FNContext.getInstance()));
        return super.onCreate();
    }
}
