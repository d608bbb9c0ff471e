/*
 * Logs through per-tag logger objects into one shared list of outputs, which starts with the
 * logcat output. getLogger picks a tag and returns a new logger. subTag, enabled and level change
 * only that logger and return it, so calls can be chained. Every level method ends in log, which
 * checks the enabled flag and level, builds a tag such as [FN][Tag][Sub] and hands the message to
 * each registered output.
 */
package com.fensatec.logger;

import android.text.TextUtils;

import com.fensatec.framework.core.logger.IFNLoggerOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 日志打印辅助类，日志通过已注册的IFNLoggerOutput进行输出
 */
public class FNLogger implements IFNLogger {
	private static final String STATIC_PREFIX = "[FN]";
	
	/**
	 * Shared by all loggers and wrapped as a synchronized list so outputs can be added from any
	 * thread.
	 */
	private static List<IFNLoggerOutput> smOutputList;
	
	static {
		smOutputList = Collections.synchronizedList(new ArrayList<IFNLoggerOutput>());
		
		smOutputList.add(new FNLogcatOutput());
	}
	
	/**
	 * A Class gives its simple name, a String is used as is, any other object gives its class's
	 * simple name, and null gives an empty tag. Each call builds a new logger, so settings are
	 * never shared between loggers.
	 */
	public static IFNLogger getLogger(Object classOrTagStringNameOrObjectInstance) {
		String tag = "";
		if (classOrTagStringNameOrObjectInstance == null) {
			;
		} else if (classOrTagStringNameOrObjectInstance instanceof Class<?>){
			Class<?> clz = (Class<?>) classOrTagStringNameOrObjectInstance;
			
			tag = clz.getSimpleName();
		} else if (classOrTagStringNameOrObjectInstance instanceof String) {
			tag = (String) classOrTagStringNameOrObjectInstance;
		} else {
			Class<?> clz = classOrTagStringNameOrObjectInstance.getClass();
			
			tag = clz.getSimpleName();
		}
		
		return new FNLogger(tag);
	}
	
	public static void addOutput(IFNLoggerOutput output) {
		if (output != null) {
			// Registering an output that is already present is ignored, so no output receives a
			// message twice.
			if (! smOutputList.contains(output)) {
				smOutputList.add(output);
			}
		}
	}
	
	private String mTag;
	private String mSubTag;
	
	private boolean mIsEnabled;
	private int     mLevel;
	
	/**
	 * 禁止外部直接构造IFNLogger对象
	 */
	private FNLogger(String tag) {
		mTag = "";
		mSubTag = "";
		mIsEnabled = false;
		// Level 3 is info, so debug (2) and verbose (1) are dropped until level() lowers it.
		mLevel = 3;
		
		if (tag != null) {
			mTag = tag;
		}
		mIsEnabled = true;
	}
	
	/// ---- 实现 IFNLogger 接口方法 ---- ///
	@Override
	public IFNLogger subTag(String subTag) {
		if (subTag != null) {
			mSubTag = subTag;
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
	public IFNLogger level(int logLevel) {
		// There is no range check: 7 or above drops everything, and 1 or below lets every level
		// through.
		mLevel = logLevel;
		
		return this;
	}
	
	/**
	 * fatal logs at level 6, the highest, which goes to Log.wtf.
	 */
	@Override
	public void fatal(String message, Throwable throwable) {
		log(6, mTag, message, throwable);
	}

	@Override
	public void fatal(String message) {
		fatal(message, null);
	}
	
	@Override
	public void fatal(Throwable throwable) {
		// A null throwable gives an empty message and passes null on.
		String msg = (throwable != null) ? throwable.getMessage() : "";
		
		fatal(msg, throwable);
	}
	
	@Override
	public void error(String message, Throwable throwable) {
		log(5, mTag, message, throwable);
	}

	@Override
	public void error(String message) {
		error(message, null);
	}

	@Override
	public void error(Throwable throwable) {
		String msg = (throwable != null) ? throwable.getMessage() : "";
		
		error(msg, throwable);
	}

	@Override
	public void warn(String message, Throwable throwable) {
		log(4, mTag, message, throwable);
	}

	@Override
	public void warn(String message) {
		warn(message, null);
	}
	
	@Override
	public void warn(Throwable throwable) {
		String msg = (throwable != null) ? throwable.getMessage() : "";
		
		warn(msg, throwable);
	}
	
	@Override
	public void info(String message, Throwable throwable) {
		log(3, mTag, message, throwable);
	}
	
	@Override
	public void info(String message) {
		info(message, null);
	}
	
	@Override
	public void info(Throwable throwable) {
		String msg = (throwable != null) ? throwable.getMessage() : "";
		
		info(msg, throwable);
	}
	
	@Override
	public void debug(String message, Throwable throwable) {
		log(2, mTag, message, throwable);
	}

	@Override
	public void debug(String message) {
		debug(message, null);
	}
	
	@Override
	public void debug(Throwable throwable) {
		String msg = (throwable != null) ? throwable.getMessage() : "";
		
		debug(msg, throwable);
	}

	@Override
	public void verbose(String message, Throwable throwable) {
		log(1, mTag, message, throwable);
	}

	@Override
	public void verbose(String message) {
		verbose(message, null);
	}
	
	@Override
	public void verbose(Throwable throwable) {
		String msg = (throwable != null) ? throwable.getMessage() : "";
		
		verbose(msg, throwable);
	}
	/// ---- //IFNLogger 实现完毕 ---- ///
	
	/**
	 * 内部日志信息输出方法
	 * 
	 * @param level     日志输出的级别
	 * @param tag       LogCat需要的TAG信息
	 * @param message   LOG日志内容
	 * @param throwable 异常信息
	 */
	private void log(int level, String tag, String message, Throwable throwable) {
		if (!mIsEnabled) {
			return ;
		}
		
		// Messages below the configured level are dropped. For example, at level 4 only warn,
		// error and fatal pass.
		if (level < mLevel) {
			return ;
		}
		
		// Iterating over a copy avoids holding the list's lock and is unaffected by a concurrent
		// addOutput.
		Iterator<IFNLoggerOutput> iter = new ArrayList<IFNLoggerOutput>(smOutputList).iterator();
		
		StringBuilder logTagBuilder = new StringBuilder(128);
		// For example, tag WeixinH5PayNew with sub-tag pay gives [FN][WeixinH5PayNew][pay]; with
		// an empty sub-tag the last bracket is left out.
		logTagBuilder.append(STATIC_PREFIX).append("[").append(tag).append("]");
		if (! TextUtils.isEmpty(mSubTag)) {
			logTagBuilder.append("[").append(mSubTag).append("]");
		}
		String logTag = logTagBuilder.toString();
		
		while (iter.hasNext()) {
			IFNLoggerOutput output = iter.next();
			if (output == null) {
				continue;
			}
			
			// An exception from one output is printed and swallowed, so the remaining outputs
			// still get the message.
			try {
				output.log(level, logTag, message, throwable);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
