/*
 * Fans Android application, activity and component lifecycle events out to a registry of
 * IFNLifecycleCallbacks listeners. The shared instance must first be handed the Application
 * through onApplicationCreate. That call registers it with the Application, sets a flag, and tells
 * the listeners. From then on, every activity, configuration and low-memory event is forwarded
 * through forEachCallbacks to each registered listener. A listener added after the flag is set
 * gets onApplicationCreate right away, so late registration still sees startup.
 */
package com.fensatec.framework.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;
import com.fensatec.framework.core.pattern.FNSingleton;

import java.util.ArrayList;
import java.util.List;

public class FNLifecycle implements IFNLifecycle, IFNLifecycleCallbacks {

    private static final IFNLogger logger = FNLogger.getLogger(FNLifecycle.class);

    /**
     * Callback used by forEachCallbacks, so each forwarded event is a lambda applied to one
     * listener at a time.
     */
    private interface IterateHandler {
        void handle(IFNLifecycleCallbacks callbacks);
    }

    /**
     * Built by FNSingleton, which calls the private constructor reflectively and returns the same
     * object on later calls.
     */
    @NonNull
    public static FNLifecycle getInstance() {
        return FNSingleton.getInstance(FNLifecycle.class);
    }

    /**
     * Add and remove lock on this list's own monitor. Duplicates are rejected, so a listener is
     * notified once per event.
     */
    private final List<IFNLifecycleCallbacks> callbackRegistry = new ArrayList<>();
    /**
     * Set once onApplicationCreate has run and never reset.
     */
    private boolean isApplicationCreated = false;

    private FNLifecycle() {
        logger.debug("create instance");
    }

    @Override
    public void addCallback(IFNLifecycleCallbacks callbacks) {
        synchronized (callbackRegistry) {
            if (!callbackRegistry.contains(callbacks)) {
                callbackRegistry.add(callbacks);
            }
        }
        // This catch-up call runs outside the lock, even when the listener was already in the
        // list. The application context is cast to Application.
        if (isApplicationCreated) {
            callbacks.onApplicationCreate((Application) FNContext.getInstance().getApplicationContext());
        }
    }

    @Override
    public void removeCallback(IFNLifecycleCallbacks callbacks) {
        synchronized (callbackRegistry) {
            callbackRegistry.remove(callbacks);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        forEachCallbacks(callbacks -> {
            callbacks.onActivityCreated(activity, savedInstanceState);
        });
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        forEachCallbacks(callbacks -> {
            callbacks.onActivityStarted(activity);
        });
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        forEachCallbacks(callbacks -> {
            callbacks.onActivityResumed(activity);
        });
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        forEachCallbacks(callbacks -> {
            callbacks.onActivityPaused(activity);
        });
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        forEachCallbacks(callbacks -> {
            callbacks.onActivityStopped(activity);
        });
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        forEachCallbacks(callbacks -> {
            callbacks.onActivitySaveInstanceState(activity, outState);
        });
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        forEachCallbacks(callbacks -> {
            callbacks.onActivityDestroyed(activity);
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        forEachCallbacks(callbacks -> {
            callbacks.onConfigurationChanged(newConfig);
        });
    }

    @Override
    public void onLowMemory() {
        forEachCallbacks(ComponentCallbacks::onLowMemory);
    }

    @Override
    public void onApplicationCreate(@NonNull Application application) {
        // Registering this object is what makes the Application invoke the activity and component
        // forwarding methods above.
        application.registerComponentCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
        // The flag is set before the fan-out. A listener added from inside another listener's
        // onApplicationCreate is appended past the loop's start index, so it gets the event once,
        // from addCallback's catch-up path.
        isApplicationCreated = true;

        forEachCallbacks(callbacks -> {
            callbacks.onApplicationCreate(application);
        });
    }

    /**
     * Walks the list from last to first, so the most recently added listener hears each event
     * first. For example, with A then B added, B is called and then A. A listener that removes
     * itself during its call does not cause the next one to be skipped. Each listener's exception
     * is caught and logged so the others still run.
     */
    private void forEachCallbacks(@NonNull IterateHandler handler) {
        for (int i = callbackRegistry.size() - 1; i >= 0; i--) {
            try {
                handler.handle(callbackRegistry.get(i));
            } catch (Throwable t) {
                logger.error(t);
            }
        }
    }
}
