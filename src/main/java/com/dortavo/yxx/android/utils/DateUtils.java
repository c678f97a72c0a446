/*
 * Formats epoch milliseconds with the pattern yyyy-MM-dd HH:mm, in the device's default time zone
 * and locale.
 */
package com.dortavo.yxx.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示，格式与ChatUntils.getDistanceTime读取的相同
 */
public class DateUtils {

	public static String longToString(long time) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
