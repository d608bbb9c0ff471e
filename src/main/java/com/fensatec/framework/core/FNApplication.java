/*
 * Makes sure the framework lifecycle hears about application creation only once per process. Both
 * entry points lead to onApplicationCreate, which uses a static flag so repeat calls only log.
 */
package com.fensatec.framework.core;

import android.app.Application;

import com.fensatec.framework.core.lifecycle.FNLifecycle;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

public class FNApplication {
  private static final IFNLogger logger = FNLogger.getLogger(FNApplication.class);

  private static boolean isApplicationOnCreateCalled = false;

  public static void onCreate(Application application) {
    logger.debug("onCreate");
    onApplicationCreate(application);
  }

  public static void onApplicationCreate(Application application) {
    if (!isApplicationOnCreateCalled) {
      // The flag is set before the lifecycle call, so a repeat call made while listeners are still
      // running is also ignored.
      isApplicationOnCreateCalled = true;
      logger.debug("FN application created");
      FNLifecycle.getInstance().onApplicationCreate(application);
    }
  }
}
