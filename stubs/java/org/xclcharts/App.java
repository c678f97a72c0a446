package org.xclcharts;

import android.content.Context;

/**
 * Stand-in for the XCL-Charts library's context holder, which no registry serves: keeps the context.
 */
public class App {
	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
