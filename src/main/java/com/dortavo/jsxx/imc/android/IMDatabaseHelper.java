/*
 * Keeps one SQLite database with a single table of cached IM messages. The table is created when
 * the database is first opened and is dropped and rebuilt when the schema version changes. insert
 * and execSQL each get the writable database themselves, so callers never open or pass a database
 * handle.
 */
package com.dortavo.jsxx.imc.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息缓存 SQLITE
 */
public class IMDatabaseHelper extends SQLiteOpenHelper {


	/**
	 * Passed to SQLiteOpenHelper as the schema version; raising it makes onUpgrade run, which
	 * drops the table and discards every cached row.
	 */
	private static int DB_VERSION = 1;
	private static final String DB_NAME = "jxss.db";



	public static class MessageTable {

		public static final String TABLE_NAME = "message";

		public static interface Columnns {

			public static final String ID = "id";

			/**
			 * 消息ID
			 */
			public static final String PACKET_ID = "packetId";

			/**
			 * 服务器发送时间
			 */
			public static final String SERVER_SEND_TIME = "serverSendTime";

			/**
			 * 消息内容
			 */
			public static final String CONTENT = "content";

			/**
			 * 发送者ID
			 */
			public static final String SENDER_ID = "senderId";

			/**
			 * 接收者ID
			 */
			public static final String RECEIVER_ID = "receiverId";

			/**
			 * 当前登录用户用户Id
			 */
			public static final String LOGIN_USER_ID = "loginUserId";

			/**
			 * 消息类型
			 */
			public static final String MESSAGE_TYPE = "messageType";

			/**
			 * 消息状态
			 */
			public static final String MESSAGE_STATUS = "messageStatus";

			/**
			 * 消息创建时间
			 */
			public static final String CREATE_TIME = "createTime";

			/**
			 * 该消息Application成功接收的时间
			 */
			public static final String APP_RECEIVE_TIME = "appReceiveTime";
			/**
			 * 客户端Notification通知时间
			 */
			public static final String SHOW_NOTIFICATION_TIME = "showNotificationTime";

			/**
			 * 消息所属应用ID
			 */
			public static final String APP_ID = "appId";
		}

		/**
		 * The two time columns that default to 0 read as 0 until the later status updates fill
		 * them. "if not exists" lets onUpgrade reuse this same statement after its drop.
		 */
		public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "(" + Columnns.ID
				+ " integer  primary key autoincrement," + Columnns.PACKET_ID + "	varchar(40), "
				+ Columnns.SERVER_SEND_TIME + "	int, " + Columnns.CONTENT + " varchar, " + Columnns.SENDER_ID
				+ " varchar, " + Columnns.RECEIVER_ID + "   varchar, " + Columnns.LOGIN_USER_ID + "	varchar, "
				+ Columnns.MESSAGE_TYPE + "	varchar," + Columnns.MESSAGE_STATUS + "     varchar, "
				+ Columnns.CREATE_TIME + "  int, " + Columnns.APP_RECEIVE_TIME + "  int default 0, "
				+ Columnns.SHOW_NOTIFICATION_TIME + " int default 0, " + Columnns.APP_ID + "   varchar )";
	}

	public IMDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MessageTable.CREATE_TABLE);
	}

	/**
	 * Runs on any version increase and rebuilds the table rather than migrating, so no existing
	 * rows survive.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 清空所有数据
		db.execSQL("DROP TABLE IF EXISTS " + MessageTable.TABLE_NAME);

		// 建表
		db.execSQL(MessageTable.CREATE_TABLE);
	}

	/**
	 * With a null nullColumnHack, an empty ContentValues makes SQLite reject the row, and insert
	 * returns -1 instead of throwing.
	 */
	public void insert(String tableName, ContentValues contentValues) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(tableName, null, contentValues);
	}

	/**
	 * bindArgs fill the ? placeholders in order; SQLiteDatabase.execSQL takes statements that
	 * return no rows, such as UPDATE.
	 */
	public void execSQL(String sql, Object[] bindArgs) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, bindArgs);
	}

}
