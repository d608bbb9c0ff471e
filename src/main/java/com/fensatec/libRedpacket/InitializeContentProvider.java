/*
 * Registers an analysis factory on the shared FNContext that builds a RedPacketProvider whenever
 * the provider is created, then continues with the base provider's own startup.
 */
package com.fensatec.libRedpacket;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    private static String TAG = InitializeContentProvider.class.getSimpleName();
    @Override
    public boolean onCreate() {
        Log.d(TAG, "RedPacket onCreate");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(ctx -> {
            return new RedPacketProvider(FNContext.getInstance());
        });
        return super.onCreate();
    }
}
