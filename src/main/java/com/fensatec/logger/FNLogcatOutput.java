/*
 * Writes FNLogger messages to logcat, mapping levels 1 to 6 onto verbose, debug, info, warn, error
 * and wtf.
 */
package com.fensatec.logger;

import android.util.Log;

import com.fensatec.framework.core.logger.IFNLoggerOutput;

/**
 * 向系统Logcat进行log输出的实现
 * 
 */
public class FNLogcatOutput implements IFNLoggerOutput {
	@Override
	public void log(int level, String tag, String msg, Throwable throwable) {
		// Levels outside 1 to 6 match no case and are not logged.
		switch (level) {
			case 1:
				Log.v(tag, msg, throwable);
				break;
			case 2:
				Log.d(tag, msg, throwable);
				break;
			case 3:
				Log.i(tag, msg, throwable);
				break;
			case 4:
				Log.w(tag, msg, throwable);
				break;
			case 5:
				Log.e(tag, msg, throwable);
				break;
			case 6:
				Log.wtf(tag, msg, throwable);
				break;
		}
	}
}
