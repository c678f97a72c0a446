/*
 * Adds nothing beyond the shared yxx.db helper; callers use its inherited insert, rawQuery and
 * execSQL.
 */
package com.dortavo.yxx.android.db;

import android.content.Context;

/**
 * 会话表session：各会话的未读数
 */
public class DBHelperSession extends DBOtherBaseHelper {

	public DBHelperSession(Context c) {
		super(c);
	}
}
