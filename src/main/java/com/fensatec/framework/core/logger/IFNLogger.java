/*
 * Declares the fluent logger API and its ordered integer levels. A higher value means more severe,
 * and NONE sits above ERROR, so setting it silences a logger.
 */
package com.fensatec.framework.core.logger;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 最简单的日志类接口
 */
public interface IFNLogger {

    int DEBUG = 1;
    int INFO = 2;
    int WARN = 3;
    int ERROR = 4;
    int NONE = 5;

    /**
     * Source-only annotation that lets lint check that level arguments are one of these five
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DEBUG, INFO, WARN, ERROR, NONE})
    @interface LogLevel {

    }

    IFNLogger subTag(String tag);

    IFNLogger enabled(boolean isEnabled);

    IFNLogger level(@LogLevel int logLevel);

    void error(String msg, Throwable t);

    void error(String msg);

    void error(Throwable t);

    void warn(String msg, Throwable t);

    void warn(String msg);

    void warn(Throwable t);

    void info(String msg, Throwable t);

    void info(String msg);

    void info(Throwable t);

    void debug(String msg, Throwable t);

    void debug(String msg);

    void debug(Throwable t);
}
