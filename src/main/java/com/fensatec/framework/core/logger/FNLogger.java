/*
 * Provides tagged loggers that filter by level and an enabled switch, then pass each accepted
 * message to every output in a process-wide list. That list starts with a Logcat output. getLogger
 * builds a fresh logger on each call, with its tag taken from a class's simple name, a string
 * itself, or the argument's class. The fluent setters change that logger and return it. Output
 * registration is global, so an added output receives messages from all loggers.
 */
package com.fensatec.framework.core.logger;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 最简单的日志类
 */
public class FNLogger implements IFNLogger {

    /**
     * Synchronized list shared by all logger instances. registerOutput skips null and any output
     * already present by equals.
     */
    private static List<IFNLoggerOutput> smOutputList = Collections.synchronizedList(new ArrayList<>());

    static {
        smOutputList.add(new LogcatOutput());
    }

    public static void registerOutput(IFNLoggerOutput output) {
        if (output != null && !smOutputList.contains(output)) {
            smOutputList.add(output);
        }
    }

    private String mTag = "";
    private String mSubTag = "";
    private boolean mIsEnabled = true;
    /**
     * Defaults to DEBUG, the lowest level, so every level passes until level() raises it.
     */
    private @LogLevel
    int mLevel = DEBUG;

    private FNLogger(String tag) {
        mTag = tag;
    }

    /**
     * Each call returns a new instance, so subTag, enabled and level settings on one logger never
     * affect another with the same tag.
     */
    @NonNull
    public static IFNLogger getLogger(@NonNull Object obj) {
        String tag;
        // Passing FNLifecycle.class gives the tag "FNLifecycle", and passing an FNLifecycle
        // instance gives the same tag through getClass.
        if (obj instanceof Class) {
            tag = ((Class) obj).getSimpleName();
        } else if (obj instanceof String) {
            tag = (String) obj;
        } else {
            tag = obj.getClass().getSimpleName();
        }
        return new FNLogger(tag);
    }

    @Override
    public IFNLogger subTag(String tag) {
        // A null sub-tag clears it, which drops the bracket suffix from later messages.
        if (tag != null) {
            mSubTag = tag;
        } else {
            mSubTag = "";
        }
        return this;
    }

    @Override
    public IFNLogger enabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
        return this;
    }

    @Override
    public IFNLogger level(@LogLevel int logLevel) {
        mLevel = logLevel;
        return this;
    }

    @Override
    public void error(String msg, Throwable t) {
        logInternal(ERROR, msg, t);
    }

    @Override
    public void error(String msg) {
        logInternal(ERROR, msg, null);
    }

    @Override
    public void error(Throwable t) {
        // A null throwable logs nothing. Otherwise its message becomes the text, and that message
        // may itself be null.
        if (t != null) {
            logInternal(ERROR, t.getMessage(), t);
        }
    }

    @Override
    public void warn(String msg, Throwable t) {
        logInternal(WARN, msg, t);
    }

    @Override
    public void warn(String msg) {
        logInternal(WARN, msg, null);
    }

    @Override
    public void warn(Throwable t) {
        if (t != null) {
            logInternal(WARN, t.getMessage(), t);
        }
    }

    @Override
    public void info(String msg, Throwable t) {
        logInternal(INFO, msg, t);
    }

    @Override
    public void info(String msg) {
        logInternal(INFO, msg, null);
    }

    @Override
    public void info(Throwable t) {
        if (t != null) {
            logInternal(INFO, t.getMessage(), t);
        }
    }

    @Override
    public void debug(String msg, Throwable t) {
        logInternal(DEBUG, msg, t);
    }

    @Override
    public void debug(String msg) {
        logInternal(DEBUG, msg, null);
    }

    @Override
    public void debug(Throwable t) {
        if (t != null) {
            logInternal(DEBUG, t.getMessage(), t);
        }
    }


    private void logInternal(@LogLevel int level, String msg, Throwable t) {
        // Drops everything while disabled, and messages below this logger's level. For example, at
        // WARN (3), DEBUG (1) and INFO (2) are dropped. At NONE (5), everything is dropped.
        if (!mIsEnabled || level < mLevel) {
            return;
        }

        // Iterates over a snapshot copy, so registerOutput on another thread cannot disturb this
        // loop.
        Iterator<IFNLoggerOutput> iterator = new ArrayList<>(smOutputList).iterator();
        while (iterator.hasNext()) {
            IFNLoggerOutput output = iterator.next();
            try {
                // Tag "FNLifecycle" with sub-tag "init" is emitted as "FNLifecycle[init]"; an
                // empty sub-tag emits the bare tag.
                output.log(level, mSubTag.isEmpty() ? mTag : mTag + "[" + mSubTag + "]", msg, t);
            } catch (Throwable t1) {
                // A failing output is reported to standard error rather than through the outputs,
                // and the remaining outputs still receive the message.
                t1.printStackTrace();
            }
        }
    }
}
