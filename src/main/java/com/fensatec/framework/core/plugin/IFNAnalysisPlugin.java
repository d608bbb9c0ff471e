/*
 * Declares the capability interface for analytics plugins: logging events with data, optionally
 * per channel, and timing duration events.
 */
package com.fensatec.framework.core.plugin;

import java.util.Map;

public interface IFNAnalysisPlugin extends IFNPlugin {
    void logEvent(String channel, String event, Map<String, Object> data);
    void logEvent(String event, Map<String, Object> data);

    void logDurationEvent(String event, long value);
    void logDurationEventBegin(String event);
    void logDurationEventEnd(String event);
    void clearDurationEvent(String event);
}
