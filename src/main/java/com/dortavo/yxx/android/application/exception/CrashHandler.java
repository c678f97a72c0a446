/*
 * One shared handler that init installs as the default for uncaught exceptions. It logs the
 * package and thread name with the stack trace, then passes the exception to the handler that was
 * the default before.
 */
package com.dortavo.yxx.android.application.exception;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常：记入日志后交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context ctx) {
		context = ctx;
		// The check keeps a second init from recording this handler as its own predecessor, which
		// would make it call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// This uses the context from init, so init must run before any crash reaches here.
		Log.e(TAG, context.getPackageName() + " crashed in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
