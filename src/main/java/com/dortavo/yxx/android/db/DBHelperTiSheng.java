/*
 * Checks the tstable table of yxx.db for papers already stored per user.
 */
package com.dortavo.yxx.android.db;

import android.content.Context;
import android.database.Cursor;

/**
 * 提升表tstable：推送来的试卷
 */
public class DBHelperTiSheng extends DBOtherBaseHelper {

	public DBHelperTiSheng(Context c) {
		super(c);
	}

	/** 该用户是否已存过此试卷 */
	public boolean isRepeate(String userid, String key) {
		// The cursor is closed in finally after its count is read; the result is true when any row
		// matches both userid and key.
		Cursor c = rawQuery("select key from tstable where userid=? and key=?", new String[] { userid, key });
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}
}
