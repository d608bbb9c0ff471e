/*
 * Declares a logger whose subTag, enabled and level calls each return a logger, so settings can be
 * chained before use. Each of the six levels, fatal down to verbose, takes a message, a throwable
 * or both, and the call is emitted only when its level is at or above the logger's set level.
 */
package com.fensatec.logger;

/**
 * Logger with six levels, 1 verbose to 6 fatal; a logger emits messages at or above its level.
 */
public interface IFNLogger {
	IFNLogger subTag(String subTag);

	IFNLogger enabled(boolean isEnabled);

	IFNLogger level(int logLevel);

	void fatal(String message, Throwable throwable);

	void fatal(String message);

	void fatal(Throwable throwable);

	void error(String message, Throwable throwable);

	void error(String message);

	void error(Throwable throwable);

	void warn(String message, Throwable throwable);

	void warn(String message);

	void warn(Throwable throwable);

	void info(String message, Throwable throwable);

	void info(String message);

	void info(Throwable throwable);

	void debug(String message, Throwable throwable);

	void debug(String message);

	void debug(Throwable throwable);

	void verbose(String message, Throwable throwable);

	void verbose(String message);

	void verbose(Throwable throwable);
}
