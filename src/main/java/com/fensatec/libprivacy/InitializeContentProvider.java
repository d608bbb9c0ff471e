/*
 * Registers, when the provider is created, a factory that builds a PrivacyProvider on the
 * FNContext singleton, then lets the base class finish its onCreate.
 */
package com.fensatec.libprivacy;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {

    @Override
    public boolean onCreate() {
        // The factory ignores its ctx argument and uses FNContext.getInstance().
        FNContext.getInstance().getAnalysis().addAnalysisFactory((ctx) -> {
            Log.d("ContentProvider", "libprivacy");
            return new PrivacyProvider(FNContext.getInstance());
        });
        return super.onCreate();
    }
}
