package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the QQ SDK's ThreadManager: the main thread's handler. */
public class ThreadManager {

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
