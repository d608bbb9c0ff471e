/*
 * Holds the process-wide framework state that the rest of the framework reaches through one
 * singleton. The androidx startup initializer calls startup, which creates the thread handlers,
 * event dispatcher, script bridge and executor. It then registers a lifecycle callback that
 * finishes the setup once the application is created. Getters return null until the step that sets
 * their field has run.
 */
package com.fensatec.framework.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.startup.Initializer;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.GlobalObject;
import com.fensatec.framework.core.lifecycle.FNLifecycle;
import com.fensatec.framework.core.lifecycle.FNLifecycleCallbacks;
import com.fensatec.framework.core.lifecycle.IFNLifecycle;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;
import com.fensatec.framework.core.pattern.FNEventDispatcher;
import com.fensatec.framework.core.pattern.FNSingleton;
import com.fensatec.framework.core.plugin.FNPluginManager;
import com.fensatec.framework.core.plugin.IFNPluginManager;
import com.fensatec.framework.util.FNAdvertisingIdClient;
import com.fensatec.framework.util.FNNativeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@Keep
public class FNContext {
  private static final IFNLogger logger = FNLogger.getLogger(FNContext.class);

  /**
   * FNSingleton supplies the shared instance; startup fills its fields, so every getter here
   * depends on that having run first.
   */
  public static FNContext getInstance() {
    return FNSingleton.getInstance(FNContext.class);
  }

  private Handler uiThreadHandler;

  public Handler getUiThreadHandler() {
    return uiThreadHandler;
  }

  private Handler bgThreadHandler;

  public Handler getBgThreadHandler() {
    return bgThreadHandler;
  }

  private IFNPluginManager pluginManager;

  public IFNPluginManager getPluginManager() {
    return pluginManager;
  }

  private ScheduledExecutorService executorService;

  public ScheduledExecutorService getExecutorService() {
    return executorService;
  }

  private FNLifecycle lifecycle;

  public IFNLifecycle getLifecycle() {
    return lifecycle;
  }

  public Activity getCocosActivity() {
    return GlobalObject.getActivity();
  }

  /**
   * GlobalObject is set inside CocosActivity.onCreate, after the create callback has run, so the
   * type is what tells the game activity here.
   */
  public boolean isCocosActivity(Activity activity) {
    return activity instanceof CocosActivity;
  }

  private FNEventDispatcher dispatcher;

  public FNEventDispatcher getDispatcher() {
    return dispatcher;
  }

  private FNJSBridge jsBridge;

  public FNJSBridge getJsBridge() {
    return jsBridge;
  }

  private WeakReference<Context> applicationContextRef;

  /**
   * Null before the application-create callback has stored the context, and also after the
   * referenced object has been collected.
   */
  public Context getApplicationContext() {
    return applicationContextRef != null ? applicationContextRef.get() : null;
  }

  private FNContext startup() {
    logger.debug("startup");

    uiThreadHandler = new Handler(Looper.getMainLooper());

    dispatcher = FNEventDispatcher.getInstance();

    jsBridge = FNJSBridge.getInstance();
    // Script async_request messages whose destination is "FNNativeUtils" are resolved through this
    // entry by the bridge's built-in lookup service.
    jsBridge.registerDestination("FNNativeUtils", FNNativeUtils.getInstance());

    // The bridge hands each script message to this three-thread pool, so messages can be handled
    // concurrently.
    executorService = Executors.newScheduledThreadPool(3);

    var bgThread = new HandlerThread("FNBgThread", 4);
    // start() must come before getLooper, because the looper only exists once the thread is
    // running.
    bgThread.start();
    bgThreadHandler = new Handler(bgThread.getLooper());
    bgThreadHandler.post(() -> logger.debug("FNBgThread started"));

    lifecycle = FNLifecycle.getInstance();
    // The plugin manager and application context are set only in this callback, so
    // getPluginManager and getApplicationContext return null until the lifecycle delivers
    // application create, which FNApplication.onApplicationCreate triggers.
    lifecycle.addCallback(new FNLifecycleCallbacks() {
      @Override
      public void onApplicationCreate(Application application) {
        applicationContextRef = new WeakReference<>(application);

        pluginManager = new FNPluginManager();
        pluginManager.initializePlugins();

        // Runs after the plugins are initialized, as the last step of application create.
        FNAdvertisingIdClient.preload();
      }

      @Override
      public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        isCocosActivity(activity);
      }

      @Override
      public void onActivityDestroyed(@NonNull Activity activity) {
      }
    });

    // Returning this lets the initializer hand the started instance back to androidx startup.
    return this;
  }

  @Keep
  public static class _Initializer implements Initializer<FNContext> {
    @NonNull
    @Override
    public FNContext create(@NonNull Context context) {
      return FNContext.getInstance().startup();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
      return new ArrayList<>();
    }
  }
}
