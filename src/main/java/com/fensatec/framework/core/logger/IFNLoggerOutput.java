/*
 * Sink that receives each accepted message with its level and composed tag.
 */
package com.fensatec.framework.core.logger;

public interface IFNLoggerOutput {
    void log(int level, String tag, String msg, Throwable t);
}
