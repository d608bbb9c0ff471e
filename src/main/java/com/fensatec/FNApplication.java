/*
 * Application entry point for one-time process startup: it loads a native library, registers the
 * device-identifier library on every channel except TAP, and then hands off to FNContext
 * initialization.
 */
package com.fensatec;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.fensatec.util.FNUtils;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

public class FNApplication extends Application
{
    private static String Tag = FNApplication.class.getSimpleName();
    /**
     * Makes onApplicationCreate run its body once per process, whether it is reached from onCreate
     * or called directly by a host Application.
     */
    private static boolean isApplicationOnCreateCalled = false;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        Log.d(Tag, "attachBaseContext");
    }

    @Override
    public void onCreate()
    {
        Log.d(Tag, "onCreate");
        super.onCreate();
        onApplicationCreate(this);
    }

    public static void onApplicationCreate(Application application)
    {
        if(!isApplicationOnCreateCalled)
        {
            isApplicationOnCreateCalled = true;

            Log.d(Tag, "FN application created");

            // Loaded before DeviceIdentifier.register and before FNContext starts its OAID
            // lookups.
            System.loadLibrary("msaoaidsec");

            if(!"TAP".equals(FNUtils.getApplicationMetaData(application, "FN_CHANNEL_ID")))
            {
                Log.d(Tag, "Not TAP DeviceIdentifier.register");
                DeviceIdentifier.register(application);
            }

            FNContext.getInstance().onLifecycleApplicationCreate(application);
        }
    }
}
