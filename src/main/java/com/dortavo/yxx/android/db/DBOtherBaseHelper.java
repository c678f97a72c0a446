/*
 * Opens the shared SQLite file yxx.db at version 1 and makes sure all four tables exist every time
 * it is opened. Subclasses add table-specific queries on top of the generic insert, rawQuery and
 * execSQL here. Every subclass points at the same file, so whichever opens first creates all the
 * tables.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地库yxx.db：打开时建好聊天表chattable、推送表msg、会话表session和提升表tstable
 */
public abstract class DBOtherBaseHelper extends SQLiteOpenHelper {

	public SQLiteDatabase db;

	public DBOtherBaseHelper(Context c) {
		super(c, "yxx.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Tables are created in onOpen rather than onCreate, with if not exists, so an existing
		// table is never altered: a column added here has no effect on a database that already has
		// that table.
		db.execSQL("create table if not exists chattable (id integer primary key autoincrement, userId text,"
				+ " friendId text, appid text, senderId text, packedId text, objid text, path text, content text,"
				+ " chattime integer, servertime integer, voicetime integer, sendStatus integer, isUpload integer,"
				+ " isDownload integer, isReceiveMsg integer, isShowHz integer, isGR integer)");
		db.execSQL("create table if not exists msg (id text, pushtime integer, msgcenter text,"
				+ " userId text, appid text, msgtype integer, status integer, oper_status integer)");
		db.execSQL("create table if not exists session (userId text, friendid text, appid text,"
				+ " newMsgCount integer)");
		db.execSQL("create table if not exists tstable (key text, bt text, userid text)");
	}

	public void insert(ContentValues values, String table) {
		// db is reset to the writable database on every call; these methods keep no other state.
		db = getWritableDatabase();
		db.insert(table, null, values);
	}

	/**
	 * 返回的Cursor由调用者关闭
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		db = getWritableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql) {
		db = getWritableDatabase();
		db.execSQL(sql);
	}
}
