/*
 * Combines Android's activity lifecycle and component callbacks with one extra application-startup
 * event.
 */
package com.fensatec.framework.core.lifecycle;

import android.app.Application;
import android.content.ComponentCallbacks;

public interface IFNLifecycleCallbacks extends Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    void onApplicationCreate(Application application);
}
