/*
 * An analysis provider that adds no behaviour to BaseAnalysisProvider; it is built by
 * InitializeContentProvider's factory.
 */
package com.fensatec.libprivacy;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;

public class PrivacyProvider extends BaseAnalysisProvider {
    private static final String TAG = PrivacyProvider.class.getSimpleName();

    public PrivacyProvider(FNContext fnCtx) {
        super(fnCtx);
    }
}
