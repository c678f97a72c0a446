package im.fir.sdk;

import android.content.Context;

/**
 * Stand-in for the fir.im SDK (crash reporting), which no registry serves: init reports nothing.
 */
public class FIR {
	public static void init(Context context) {
	}
}
