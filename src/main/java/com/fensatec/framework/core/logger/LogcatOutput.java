/*
 * Writes logger messages to Android Logcat at the matching priority.
 */
package com.fensatec.framework.core.logger;

import android.util.Log;

public class LogcatOutput implements IFNLoggerOutput {
    @Override
    public void log(int level, String tag, String msg, Throwable t) {
        // Levels outside DEBUG to ERROR, including NONE, match no case and are not written.
        switch (level) {
            case IFNLogger.DEBUG:
                Log.d(tag, msg, t);
                break;
            case IFNLogger.INFO:
                Log.i(tag, msg, t);
                break;
            case IFNLogger.WARN:
                Log.w(tag, msg, t);
                break;
            case IFNLogger.ERROR:
                Log.e(tag, msg, t);
                break;
        }

    }
}
