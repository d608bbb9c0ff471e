/*
 * At content provider creation it registers a factory that builds FNTopOnProvider on the FNContext
 * singleton. The factory ignores its own argument. It then defers to the base onCreate.
 */
package com.fensatec.libtopon;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {

    @Override
    public boolean onCreate() {
        Log.d("provider", "TopOn provider");

        FNContext.getInstance().getAnalysis().addAnalysisFactory(ctx -> {
            Log.d("[FN]", "[libTopOn][InitializeContentProvider]onCreate");
            return new FNTopOnProvider(FNContext.getInstance());
        });

        return super.onCreate();
    }
}
