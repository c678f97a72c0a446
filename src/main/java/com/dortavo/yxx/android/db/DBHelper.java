/*
 * Updates rows of the msg table in yxx.db by id, using bound arguments so ids need no quoting.
 */
package com.dortavo.yxx.android.db;

import android.content.Context;

/**
 * 推送消息表msg
 */
public class DBHelper extends DBOtherBaseHelper {

	public DBHelper(Context c) {
		super(c);
	}

	/** 改状态，7为已读 */
	public void modifyMsgStatus(int status, String id) {
		// id has no unique constraint in msg, so every row with this id is updated.
		getWritableDatabase().execSQL("update msg set status=? where id=?", new Object[] { status, id });
	}

	/** 改操作状态：1已同意或已收到，2已拒绝 */
	public void modifyOpertatus(int operStatus, String id) {
		getWritableDatabase().execSQL("update msg set oper_status=? where id=?", new Object[] { operStatus, id });
	}
}
