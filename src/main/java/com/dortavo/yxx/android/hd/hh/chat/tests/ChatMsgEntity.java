/*
 * Holds one chat message as both server data and list-view state, and maps message type strings to
 * list row types. The fields above the marker line come from the server; name, text, path, jsz,
 * chattime and the selection and direction flags are filled locally. The status, upload and
 * download fields take the constant sets declared at the top. Two static mappers pick a row type
 * from the message type and the isShowHz flag: one for incoming messages and one for outgoing.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.annotation.SuppressLint;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAppCommand;
import com.dortavo.jsxx.imc.msg.NrAppResponse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrKcb;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrText;

import java.text.SimpleDateFormat;

public class ChatMsgEntity {
	public static final int HUIHUA_TYPE_GR = 0;// 个人聊天
	public static final int HUIHUA_TYPE_QUNZU = 1; // 群组
	/**
	 * The status field holds one of these short values, and isFinish treats only STATUS_SUCCESS as
	 * done.
	 */
	public static final short STATUS_SENDING = 0;
	public static final short STATUS_SUCCESS = 1;
	public static final short STATUS_READY = 8;
	public static final short STATUS_FAILED = 9; // 发送失败

	/**
	 * Row types for list display: 0 to 5 alternate receive (even) and send (odd), 7 to 10
	 * alternate receive (odd) and send (even), and 6 and 11 to 13 carry no direction.
	 */
	public static final int TYPE_TEXT_RECEIVE = 0;
	public static final int TYPE_TEXT_SEND = 1;
	public static final int TYPE_SOUND_RECEIVE = 2;
	public static final int TYPE_SOUND_SEND = 3;
	public static final int TYPE_IMAGE_RECEIVE = 4;
	public static final int TYPE_IMAGE_SEND = 5;
	public static final int TYPE_URL = 6;
	public static final int TYPE_FILE_RECEIVE = 7;
	public static final int TYPE_FILE_SEND = 8;
	public static final int TYPE_KCB_RECEIVE = 9;
	public static final int TYPE_KCB_SEND = 10;
	public static final int TYPE_FILE_HZ = 11;
	public static final int TYPE_FILE_NOHZ = 12;
	public static final int TYPE_ZB_DM = 13;

	/**
	 * RECEIVEMSG_* values go in isReceiveMsg, and DOWNLOAD* values go in isDownload.
	 */
	public static final int RECEIVEMSG_YES = 0;
	public static final int RECEIVEMSG_NO = 1;
	public static final int DOWNLOADNOT = 0;
	public static final int DOWNLOADFAILURE = 1;
	public static final int DOWNLOADSUCCESS = 2;

	/**
	 * ISSHOWHZ_* values go in isShowHz, and UPLOAD* values, including UPLOADING (3), go in
	 * isUpload.
	 */
	public static final int ISSHOWHZ_YES = 0;
	public static final int ISSHOWHZ_NO = 1;
	public static final int UPLOADNOT = 0;
	public static final int UPLOADFAILURE = 1;
	public static final int UPLOADSUCESS = 2;
	public static final int UPLOADING = 3;

	private int isUpload; // 0未上传 1上传失败 2上传成功
	private int isDownload;// 0.未下载1下载失败2下载成功
	private int isReceiveMsg; // 0接收1不接收
	private int isShowHz;

	private int totalLen;// 文件大小
	private long servertime;
	private boolean isSuccess;
	private int position;// 页面前景位置
	private String objid; // 离线id
	private String friendid; // 聊天的群或者个人id
	private String Id;//消息id
	private String senderid; // 发送者id
	private String packedid;// 打包id
	private int hhType;// 消息类型0个人，1群组
	private short status;
	private int voiceTime;// 语音消息时间
	private MsgParse msg;
	// 以上从服务器来的
	private String name;// 消息发送人姓名
	private String text;// 消息内容
	private String path;// 本地路径
	/**
	 * One shared pattern formats times to the minute on a 24-hour clock, as year-month-day
	 * hours:minutes.
	 */
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat FT_DATE = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private String jsz;// 消息发送人jsz
	private long chattime;// 聊天时间

	// 除了从服务器来的东西
	private boolean isSelected;// 是否在被选中删除列表中
	private boolean isDm = false;
	private boolean isSend = false;//是否属于当前用户发送

	/**
	 * msgType starts at 1 (send) while isSend starts false; nothing here ties the two, so each
	 * must be set on its own.
	 */
	private int msgType = 1;// 0接收 1发送
	// 文件

	private String typeId;
	private String desc;

	/**
	 * A message without a packedid counts as finished at once. One with a packedid finishes only
	 * at STATUS_SUCCESS, so SENDING, READY and FAILED keep it open.
	 */
	public boolean isFinish() {
		return packedid == null || status == STATUS_SUCCESS;
	}

	public int getIsShowHz() {
		return isShowHz;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public int getIsReceiveMsg() {
		return isReceiveMsg;
	}

	public void setIsReceiveMsg(int isReceiveMsg) {
		this.isReceiveMsg = isReceiveMsg;
	}

	public void setIsShowHz(int isShowHz) {
		this.isShowHz = isShowHz;
	}

	public int getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(int totalLen) {
		this.totalLen = totalLen;
	}

	public long getServertime() {
		return servertime;
	}

	public void setServertime(long servertime) {
		this.servertime = servertime;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getPackedid() {
		return packedid;
	}

	public void setPackedid(String packedid) {
		this.packedid = packedid;
	}

	public int getHhType() {
		return hhType;
	}

	public void setHhType(int hhType) {
		this.hhType = hhType;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getStatus() {
		return status;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public MsgParse getMsg() {
		return msg;
	}

	public void setMsg(MsgParse msg) {
		this.msg = msg;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getJsz() {
		return jsz;
	}

	public void setJsz(String jsz) {
		this.jsz = jsz;
	}

	public long getChattime() {
		return chattime;
	}

	public void setChattime(long chattime) {
		this.chattime = chattime;
	}

	/**
	 * @return the isDm
	 */
	public boolean isDm() {
		return isDm;
	}

	/**
	 * @param isDm the isDm to set
	 */
	public void setDm(boolean isDm) {
		this.isDm = isDm;
	}


	/**
	 * 显示消息类型
	 */
	public static int ReceiveTypeForChat(String type,boolean isShowHz){
		// Checks run in order and the first match wins. NrSys splits on isShowHz into TYPE_FILE_HZ
		// or TYPE_FILE_NOHZ, and app command or response types both give TYPE_ZB_DM.
		if (NrImage.isMe(type)) {
			return ChatMsgEntity.TYPE_IMAGE_RECEIVE;
		} else if (NrSound.isMe(type)) {
			return ChatMsgEntity.TYPE_SOUND_RECEIVE;
		} else if (NrText.isMe(type)) {
			return ChatMsgEntity.TYPE_TEXT_RECEIVE;
		} else if (NrKcb.isMe(type)) {
			return ChatMsgEntity.TYPE_KCB_RECEIVE;
		} else if (NrFile.isMe(type)) {
			return ChatMsgEntity.TYPE_FILE_RECEIVE;
		} else if (NrSys.isMe(type)&& isShowHz) {
			return ChatMsgEntity.TYPE_FILE_HZ;
		} else if (NrSys.isMe(type)&& !isShowHz) {
			return ChatMsgEntity.TYPE_FILE_NOHZ;
		}else if(NrAppCommand.isMe(type)||NrAppResponse.isMe(type)){
			return ChatMsgEntity.TYPE_ZB_DM;
		}
		// Any type that no checker accepts falls back to a received text row (0).
		return ChatMsgEntity.TYPE_TEXT_RECEIVE;
	}
	/**
	 * 显示消息类型
	 */
	public static int SendTypeForChat(String type,boolean isShowHz){
		// Mirrors ReceiveTypeForChat using the send row types; the NrSys and app command results
		// are the same in both directions.
		if (NrImage.isMe(type)) {
			return ChatMsgEntity.TYPE_IMAGE_SEND;
		} else if (NrSound.isMe(type)) {
			return ChatMsgEntity.TYPE_SOUND_SEND;
		} else if (NrText.isMe(type)) {
			return ChatMsgEntity.TYPE_TEXT_SEND;
		} else if (NrKcb.isMe(type)) {
			return ChatMsgEntity.TYPE_KCB_SEND;
		} else if (NrFile.isMe(type)) {
			return ChatMsgEntity.TYPE_FILE_SEND;
		}else if (NrSys.isMe(type)&& isShowHz) {
			return ChatMsgEntity.TYPE_FILE_HZ;
		} else if (NrSys.isMe(type)&& !isShowHz) {
			return ChatMsgEntity.TYPE_FILE_NOHZ;
		}else if(NrAppCommand.isMe(type)||NrAppResponse.isMe(type)){
			return ChatMsgEntity.TYPE_ZB_DM;
		}
		// Unmatched types fall back to a sent text row, so an unknown type yields 1 here but 0
		// from ReceiveTypeForChat.
		return ChatMsgEntity.TYPE_TEXT_SEND;
	}
	
}
