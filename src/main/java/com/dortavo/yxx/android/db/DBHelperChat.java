/*
 * Reads and writes chat messages in a SQLite table named chattable, where each row is scoped by
 * userId, appid and friendId and identified by packedId, objid and chattime. Every method first
 * reopens the database through getWritableDatabase or getReadableDatabase and stores the handle in
 * the inherited db field, which finalize closes later. Writes come in through insert, insertall
 * and the update methods. Reads return raw cursors, scalars or maps keyed by column name. Before a
 * received message is stored, IsMsgRepeate and IsOtherMsgRepeate check whether a matching row
 * already exists.
 */
package com.dortavo.yxx.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dortavo.jsxx.imc.msg.NrAppResponse;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgEntity;

import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each method below reassigns the inherited db field, so it always holds whichever handle was
 * opened last.
 */
public class DBHelperChat extends DBOtherBaseHelper{
	public static final int NORECEIVEMSG=0;//消息未收到
	public static final int RECEIVEMSG=1;//消息已收到
	public DBHelperChat(Context c){
		super(c);		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only keeps the handle that is passed in; no table is created here, so chattable has to
		// exist before any query below runs.
		this.db = db;
	}

	public void insert(ContentValues values,String TableName) {
		// ContentValues keys must be column names of TableName; the row id returned by insert is
		// discarded.
		db = getWritableDatabase();
		db.insert(TableName, null, values);
	}

	// 在一个事务中插入多条数据
	public void insertall(List<ChatMsgEntity> listEntitys, String TableName,String userId,String appID) {
		// All rows go in under one transaction, so a failure on any row rolls back every row in
		// the batch. userId and appID come from the parameters rather than from each entity, so
		// the whole list is stored under one owner.
		db = getWritableDatabase();
		// The seventeen placeholders bind positionally, so the column list here and the args array
		// below must stay in the same order.
		String sql = "insert into " + TableName + " (packedId,senderId,content,chattime,servertime,userId,appid,friendId,path,objid,isUpload,isDownload,isGR,sendStatus,voicetime,isShowHz,isReceiveMsg) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.beginTransaction();
		try {
			for (int i = 0; i < listEntitys.size(); i++) {
				ChatMsgEntity entity = listEntitys.get(i);
				// An empty or null text is stored as "", which getSendStatus and getPath depend
				// on, since they match content after StrFilter.
				String content = Utils.isEmpty(entity.getText()) ? "" : entity.getText();
				Object[] args = {
						String.valueOf(entity.getPackedid()),
						String.valueOf(entity.getSenderid()),
						content,
						entity.getChattime(),
						entity.getServertime(),
						String.valueOf(userId),
						String.valueOf(appID),
						String.valueOf(entity.getFriendid()),
						String.valueOf(entity.getPath()),
						String.valueOf(entity.getObjid()),
						entity.getIsUpload(),
						entity.getIsDownload(),
						entity.getHhType(),
						entity.getStatus(),
						entity.getVoiceTime(),
						entity.getIsShowHz(),
						entity.getIsReceiveMsg()};
				db.execSQL(sql, args);
			}
			// Reached only if every execSQL succeeded; otherwise endTransaction in the finally
			// block discards the rows already inserted.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Turns each value into text with String.valueOf so longs can be bound as selection args. For
	 * example, toArgs("u1", 5L) gives {"u1","5"}, and a null value becomes the text "null".
	 */
	private static String[] toArgs(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}
	/** 
	 * A null or empty text becomes ""; quotes stay as they are, since every text is bound as a
	 * parameter or stored through ContentValues.
	 * @param str
	 * @return
	 */
	public static String StrFilter(String str) { 
		if(Utils.isEmpty(str)){
			str="";
		}
		return str;
	}

	/**
	 * Returns every row and column unfiltered; the caller owns the cursor and must close it.
	 */
	public Cursor query(String TableName) {
		db = getWritableDatabase();
		Cursor c = db.query(TableName, null, null, null, null, null, null,
				null);
		return c;
	}
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String sql,String[] selectionArgs) {
		db = getWritableDatabase();
		return db.rawQuery(sql,selectionArgs);
	}

	public void execSQL(String sql) {
		db = getWritableDatabase();	
		db.execSQL(sql);
	}

	/**
	 * 根据chattime查询发送者id，chattime为"0"时返回"未知"
	 * @param chattime
	 * @return
	 */
	public String QueryExitQunName(String userId,String appid,String friendId, String chattime) {
		// Returns "" when no row matches. When several rows match, the loop keeps the senderId of
		// the last one.
		db = getWritableDatabase();   
		String xm="";
		// chattime must not be null, because equals is called on it; "0" short-circuits before any
		// query.
		if(chattime.equals("0")){
			xm="未知";
		}else {
			String tempString="select senderId from chattable where userId=? and friendId=? and chattime=? and appid=?";
			Cursor c=db.rawQuery(tempString, toArgs(userId,friendId,chattime,appid));
			if(c.getCount()>0){
				while(c.moveToNext()){
					xm= c.getString(c.getColumnIndex("senderId"));
				}
			}
			if(c!=null){
				c.close();
			}
		}
		return xm;
	}

	/**
	 * 根据所有条件判断是否有重复消息
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param newpackedid
	 * @param senderId
	 * @param content
	 * @param objid 
	 * @param typeId
	 * @return
	 */
	public boolean IsMsgRepeate(String userId,String appid,String friendId, String newpackedid,String senderId,String content,String objid,String typeId) {
		// Has two strategies. With a real objid, a row with that objid counts as a duplicate.
		// Without one, candidate rows are found by sender and content, and a duplicate needs an
		// equal packedId.
		db = getWritableDatabase();	
		String s= Utils.isEmpty(content) ? "" : content;
		String tempString="";
		String[] args;
		// The value "zb" is treated like a missing objid and falls through to the content-based
		// branch.
		if(!Utils.isEmpty(objid)&&!objid.equals("zb")){
			// With an empty friendId, the userId and friendId filters are dropped, so matching
			// spans all conversations in the app.
			if(Utils.isEmpty(friendId)){
				tempString="select packedId,servertime,chattime from chattable where objid=? and appid=? and senderId=?";
				args=toArgs(objid,appid,senderId);
			}else{
				tempString="select packedId,servertime,chattime from chattable where userId=? and friendId=? and objid=? and appid=? and senderId=?";
				args=toArgs(userId,friendId,objid,appid,senderId);
			}
			Cursor c=null;
			try{
				c=db.rawQuery(tempString, args);
				if(c.getCount()>0){
					return true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(c!=null){
					c.close();
				}
			}
			return  false;
		}else{
			// Example: sender "7" with content "hi" finds rows whose packedIds are "a" and "b";
			// newpackedid "b" returns true, and "c" returns false.
			if(Utils.isEmpty(friendId)){
				tempString="select packedId,servertime,chattime from chattable where appid=? and senderId=? and content=?";
				args=toArgs(appid,senderId,s);
				
			}else if(NrAppResponse.isMe(typeId)){
				tempString="select packedId,servertime,chattime from chattable where userId=? and friendId=? and appid=? and senderId=?";
				args=toArgs(userId,friendId,appid,senderId);
			}else{
				tempString="select packedId,servertime,chattime from chattable where userId=? and friendId=? and appid=? and senderId=?  and content=?" ;
				args=toArgs(userId,friendId,appid,senderId,s);
			}
			Cursor c=null;
			try{
				c=db.rawQuery(tempString, args);
				if(c.getCount()>0){
					while(c.moveToNext()){
						String packedId = c.getString(c.getColumnIndex("packedId"));
						if(packedId.equals(newpackedid)){
							return true;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(c!=null){
					c.close();
				}
			}
			return  false;
		}

	}

	/**
	 * 判断其他类别消息是否重复
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param objid
	 * @param senderId
	 * @return true为重复，false为未重复
	 */
	public boolean IsOtherMsgRepeate(String userId,String appid,String friendId, String objid,String senderId) {
		// Pure existence check: any row matching all five values means a duplicate, and a failed
		// query returns false.
		db = getWritableDatabase();
		String tempString="select packedId from chattable where userId=? and friendId=? and objid=? and appid=? and senderId=?";
		try{
			Cursor c=db.rawQuery(tempString, toArgs(userId,friendId,objid,appid,senderId));
			if(c.getCount()>0){
				// The cursor is closed before the early return, since the close below would
				// otherwise be skipped.
				c.close();
				return true;
			}
			if(c!=null){
				c.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/** 查询一条消息
	 */
	public Map<String, Object> getChat(String packetId) {
		// Returns null when no row has this packedId. If several rows share it, only the first row
		// returned is read.
		db = getReadableDatabase();
		Map<String, Object> mapData = null;
		String sql = "select *  from chattable where packedId=?";


		System.out.println("SQL:" + sql);
		Cursor c1 = null;
		try {

			c1 = db.rawQuery(sql, new String[]{packetId});
			if (c1.moveToFirst()) {
				String Id = c1.getString(c1.getColumnIndex("id"));
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String friendIds = c1.getString(c1.getColumnIndex("friendId"));
				String path = c1.getString(c1.getColumnIndex("path"));
				String objid = c1.getString(c1.getColumnIndex("objid"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				int isUpload=c1.getInt(c1.getColumnIndex("isUpload"));
				int isDownload=c1.getInt(c1.getColumnIndex("isDownload"));
				int isGr=c1.getInt(c1.getColumnIndex("isGR"));
				int voiceTime=c1.getInt(c1.getColumnIndex("voicetime"));

				// Map keys are the column names. Times are stored as Long, the flags and voicetime
				// as Integer, and sendStatus as a String.
				mapData = new HashMap<String, Object>();
				mapData.put("id", Id);
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("friendId", friendIds);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				mapData.put("objid", objid);
				mapData.put("isUpload",isUpload);
				mapData.put("isDownload",isDownload);
				mapData.put("isGR",isGr);
				mapData.put("voicetime",voiceTime);

			}

		} finally {
			if (c1 != null){
				c1.close();
			}

		}
		return mapData;
	}


	/**
	 * 下拉滚动条查询
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param chattime
	 * @param limit
	 * @return
	 */
	public List<Map<String, Object>> queryChat(String userId, String appid,
			String friendId, long chattime, int limit) {
		// Loads one page for pull-to-refresh, newest first. A chattime greater than 0 acts as a
		// cutoff on servertime, so passing the servertime of the oldest row already shown returns
		// the next older page. Rows with isShowHz equal to 1 are left out.
		db = getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		String sql = "select *  from chattable where userId=?"
				+ " and " + "friendId" + "=? and "
				+ "isShowHz" + " != 1 ";
		String[] args;
		if (chattime > 0) {
			// The comparison is strict, so the boundary row from the previous page is not returned
			// again.
			sql += " and servertime<?";
			args = toArgs(userId, friendId, chattime);
		} else {
			args = toArgs(userId, friendId);
		}

		// limit is concatenated directly into the SQL text; the page always starts at offset 0,
		// because paging is done through the servertime cutoff.
		sql += " order by servertime desc limit " + limit + " offset 0";

		System.out.println("SQL:" + sql);
		Cursor c1 = null;
		try {
			
			c1 = db.rawQuery(sql, args);
			while (c1.moveToNext()) {
				String Id = c1.getString(c1.getColumnIndex("id"));
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String friendIds = c1.getString(c1.getColumnIndex("friendId"));
				String path = c1.getString(c1.getColumnIndex("path"));
				String objid = c1.getString(c1.getColumnIndex("objid"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				int isUpload=c1.getInt(c1.getColumnIndex("isUpload"));
				int isDownload=c1.getInt(c1.getColumnIndex("isDownload"));
				int isGr=c1.getInt(c1.getColumnIndex("isGR"));
				int voiceTime=c1.getInt(c1.getColumnIndex("voicetime"));

				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("id", Id);
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("friendId", friendIds);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				mapData.put("objid", objid);
				mapData.put("isUpload",isUpload);
				mapData.put("isDownload",isDownload);
				mapData.put("isGR",isGr);
				mapData.put("voicetime",voiceTime);

				ListData.add(mapData);
			}

		} finally {
			if (c1 != null){
				c1.close();
			}

		}
		return ListData;
	}

	/**
	 * 查询消息的上传或下载状态
	 * @param type 为"setupload"时查询上传状态，否则查询下载状态
	 * @param objid
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param chattime
	 * @return isUpload或isDownload的值，无记录时返回0
	 */
	public int isLoadStatus(String type,String objid,String userId,String appid,String friendId,long chattime){
		// Reads both flags from the last matching row and returns 0 for both when none match. Only
		// the exact text "setupload" selects isUpload; any other type returns isDownload.
		db = getWritableDatabase();
		String sql = "select isUpload,isDownload from chattable where objid=? and userId=? and appid=? and friendId=? and chattime=?";
		String[]obj={objid,userId,appid,friendId,String.valueOf(chattime)};
		Cursor c=db.rawQuery(sql, obj);
		int isUpload = 0,isDownload=0;
		while(c.moveToNext()){
			isUpload=c.getInt(c.getColumnIndex("isUpload"));
			isDownload=c.getInt(c.getColumnIndex("isDownload"));
		}
		if(c!=null){
			c.close();
		}
		return type.equals("setupload")?isUpload:isDownload;
	}


	/**
	 * 查询消息发送状态
	 * @param packedId
	 * @param objid 
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param content
	 * @param chattime
	 * @return 发送状态，无记录时返回0
	 */
	public int getSendStatus(String packedId,String objid,String userId,String appid,String friendId,String content,long chattime){
		// All seven values must match. A null or empty packedId is matched as "", and content goes
		// through StrFilter so that it compares equal to the "" stored for empty text. If no row
		// matches, 0 is returned.
		db = getWritableDatabase();
		int sendStatus = 0;
		String sql = "select sendStatus from chattable where objid=? and userId=? and appid=? and friendId=? and packedId=? and content=? and chattime=?";
		String[]obj={objid,userId,appid,friendId,Utils.isEmpty(packedId)?"":packedId,StrFilter(content),String.valueOf(chattime)};
		Cursor c = null;
		try {
			c = db.rawQuery(sql, obj);
			while (c.moveToNext()) {
				sendStatus = c.getInt(c.getColumnIndex("sendStatus"));
			}
		} finally {
			if (c != null)
				c.close();
		}
		return sendStatus;
	}

	/** 根据objid和content等条件查询path
	 * @param objid
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param content
	 */
	public String getPath(String objid,String userId,String appid,String friendId, String content) {
		// Returns null when nothing matches. With several matching rows, the path of the last one
		// wins.
		db = getWritableDatabase();	
		String s= StrFilter(content);
		String path=null;
		String sql = "select path from chattable where objid=? and userId=? and appid=? and friendId=? and content=?";
		String[]obj={objid,userId,appid,friendId,s};
		Cursor cursor=null;
		try {
			cursor=db.rawQuery(sql,obj);
			while(cursor.moveToNext()){
				path=cursor.getString(cursor.getColumnIndex("path"));
			}
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return path;
	}

	/**根据条件更新IsDownload 属性和path
	 * @param flag
	 * @param path
	 * @param objid
	 * @param userId
	 * @param appid
	 * @param friendId
	 */
	public void updateISDownload(int flag, String path,String objid,String userId,String appid,String friendId) {
		// Updates every row sharing these objid, userId, appid and friendId values, not just a
		// single message.
		db = getWritableDatabase();	
		String sql = "update chattable set isDownload =?,path=? where objid=? and userId=? and appid=? and friendId=?";
		Object[]obj={flag,path,objid,userId,appid,friendId};
		db.execSQL(sql, obj);
	}
	
	/**
	 * 读取数据库 读取图片地址
	 * @param userId
	 * @param friendId
	 * @return
	 */
	public List<String> getAllImgPath(String userId,String friendId){
		// Keeps only paths ending in a lowercase image extension, so a path such as "a.JPG" is
		// skipped. Rows with a null path are excluded by the query.
		db = getWritableDatabase();
		List<String> list = new ArrayList<String>();
		String sql = "select path from chattable where  userId=? and friendId=? and path is not null";
		Cursor c = db.rawQuery(sql, toArgs(userId, friendId));
		if(0!=c.getCount()){
			while(c.moveToNext()){
				String path = c.getString(c.getColumnIndex("path"));
				if(path.endsWith(".jpg")||path.endsWith(".png")||path.endsWith(".gif")
						||path.endsWith(".jpeg")||path.endsWith(".bmp")){
					list.add(path);
				}
			}
		}
		c.close();
		return list;
	}
	/**更新发送状态时，修改packid使其能匹配
	 * @param packedId
	 * @param status
	 * @param chattime
	 * @param objid
	 * @param userId
	 * @param friendid
	 */
	public void updatePackid(String packedId,short status,long chattime,String objid,String userId,String friendid) {
		db = getWritableDatabase();
		// An empty objid is normalized to "" so it can match stored empty values; packedId is
		// normalized only when objid is present.
		if(Utils.isEmpty(objid)){
			objid="";
		}else{
			if(Utils.isEmpty(packedId)){
				packedId="";
			}
		}
		// status is concatenated as a number, so only rows currently in that send state get the
		// new packedId.
		String sql="update chattable set packedId = ? where objid = ? and userId=? and friendId=? and chattime=? and sendStatus="+status;					
		// chattime is bound as text through toArgs.
		db.execSQL(sql, toArgs(packedId,objid,userId,friendid,chattime));
	}
	/**更新发送状态和上传状态，值为999的一项不更新
	 * @param sendStatus
	 * @param isUpload
	 * @param chattime
	 * @param objid
	 * @param userId
	 * @param friendid
	 * @param appId
	 */
	public void updateSendStatusAndUpload(int sendStatus,int isUpload,long chattime,String objid,String userId,String friendid,String appId) {
		// 999 means "leave this column alone". With isUpload 999 only sendStatus is set, and with
		// sendStatus 999 only isUpload is set. If both are 999, the first branch writes sendStatus
		// = 999.
		db = getWritableDatabase();
		String sql;
		if(isUpload==999){//表示isUpload不需要更新
			sql="update chattable set sendStatus = "+sendStatus+" where objid = ? and userId=? and friendId=? and chattime=? and appid=?";			
		}else if(sendStatus==999){
			sql="update chattable set isUpload="+isUpload+" where objid = ? and userId=? and friendId=? and chattime=? and appid=?";
		}else{
			sql="update chattable set sendStatus = "+sendStatus+",isUpload="+isUpload+" where objid = ? and userId=? and friendId=? and chattime=? and appid=?";
		}
		db.execSQL(sql, toArgs(objid,userId,friendid,chattime,appId));
	}  
	/**更新消息的objid和content
	 * @param objid
	 * @param content
	 * @param userId
	 * @param friendid
	 * @param chattime
	 */
	public void updateObjid(String objid,String content,String userId,String friendid,long chattime) {
		db = getWritableDatabase();
		// chattime is concatenated into the SQL, while the other values are bound; null content is
		// stored as "".
		String sql="update chattable set objid =?,content=? where userId=? and friendId=? and chattime="+chattime;					
		db.execSQL(sql, toArgs(objid,Utils.isEmpty(content)?"":content,userId,friendid));
	}
	
	/**更改消息的接收状态，objid为空时按packedId匹配，否则按objid匹配
	 * @param isReceiveMsg
	 * @param packedId
	 * @param serverTime
	 * @param chattime
	 * @param objid
	 */
	public void updateReceiveMsg(int isReceiveMsg, String packedId,long serverTime,long chattime,String objid) {
		// With an empty objid, the row is located by packedId. Otherwise it is located by objid,
		// and its packedId is overwritten with the given one. Both branches also overwrite
		// servertime and chattime.
		db = getWritableDatabase();
		String sql;
		String[] args;
		if(Utils.isEmpty(objid)){
			sql="update chattable set isReceiveMsg = "+isReceiveMsg+", servertime = "+serverTime+",chattime="+chattime+"  where packedId = ? ";		
			args=toArgs(packedId);
		}else{
			sql="update chattable set isReceiveMsg = "+isReceiveMsg+", servertime = "+serverTime+",chattime="+chattime+",packedId=?  where objid = ? ";		
			args=toArgs(packedId,objid);
		}
		db.execSQL(sql, args);
	}
	
	/**
	 * 查询通知信息
	 * @param href
	 * @return
	 */
	public List<Map<String, Object>> getTzSession(String href) {
		// Finds notice messages whose content contains "OAS", then "H=", then href, in that order.
		// For example, href "x1" gives the pattern "%OAS%H=%x1%". Any % or _ in href also acts as
		// a LIKE wildcard.
		db = getWritableDatabase();
		String sql="select * from chattable where content like ?";
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		Cursor c1 = null;
		try {
			
			c1 = db.rawQuery(sql, new String[]{"%OAS%H=%"+href+"%"});
			while (c1.moveToNext()) {
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String path = c1.getString(c1.getColumnIndex("path"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				
				// These maps carry fewer keys than those from queryChat; id, friendId, objid,
				// isUpload, isDownload, isGR and voicetime are absent.
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				ListData.add(mapData);
			}

		} finally {
			if (c1 != null)
				c1.close();
		}
		return ListData;
	}
	/**
	 * 按chattime倒序查询会话消息
	 * @param userId
	 * @param appid
	 * @param friendId
	 * @param chattime
	 * @return
	 */
	public List<Map<String, Object>> queryChatAllTz(String userId, String appid, String friendId, long chattime) {
		// Unlike queryChat, this uses chattime both for the strict cutoff and for the descending
		// order, and it returns every remaining row without a limit. Rows with isShowHz equal to 1
		// are still excluded.
		db = getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		String sql = "select * from chattable where userId=?" + " and " + "friendId" + "=? and " + "isShowHz" + " != 1 ";
		String[] args;
		if (chattime > 0) {
			sql += " and chattime<?";
			args = toArgs(userId, friendId, chattime);
		} else {
			args = toArgs(userId, friendId);
		}
		sql += " order by chattime desc";

		Log.i("TAG", "按时间获取指定条的记录数sql=" + sql);
		Cursor c1 = null;
		try {

			c1 = db.rawQuery(sql, args);
			while (c1.moveToNext()) {
				String senderId = c1.getString(c1.getColumnIndex("senderId"));
				String content = c1.getString(c1.getColumnIndex("content"));
				String path = c1.getString(c1.getColumnIndex("path"));
				long chatTime = c1.getLong(c1.getColumnIndex("chattime"));
				long servertime = c1.getLong(c1.getColumnIndex("servertime"));
				String packedId = c1.getString(c1.getColumnIndex("packedId"));
				String status = c1.getString(c1.getColumnIndex("sendStatus"));
				int isShowHz = c1.getInt(c1.getColumnIndex("isShowHz"));
				int isReceiveMsg = c1.getInt(c1.getColumnIndex("isReceiveMsg"));
				
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("chattime", chatTime);
				mapData.put("servertime", servertime);
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);
				ListData.add(mapData);
			}

		} finally {
			if (c1 != null)
				c1.close();
		}
		return ListData;
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes only the handle last stored in db, and only when the object is garbage-collected.
		if ((db!=null) && db.isOpen())
			db.close();
		super.finalize();
	}
}
