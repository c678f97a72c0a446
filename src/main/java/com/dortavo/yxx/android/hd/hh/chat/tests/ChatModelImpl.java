/*
 * Loads, converts, stores and sends the messages of one chat, either with a person or with a
 * group, between a local database helper, the IM service and a list UI listener. Stored rows
 * (loadFromLocal) and server row sets (loadFromNetwork, then readHistoryFromNetWork) both become
 * ChatMsgEntity objects through localToEntity and getMsgParse, and the listener is then told to
 * redraw. pullRefresh reads locally first and goes to the network only when the local page is
 * empty. Outgoing messages are shown and stored at once as sending, then a callback updates the
 * entity and its row. Context, helper, friend, group and listener are static, so the static
 * helpers use whatever the most recent constructor set.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAppCommand;
import com.dortavo.jsxx.imc.msg.NrAt;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.DateUtils;
import com.dortavo.yxx.android.utils.SoundMeter;

import eb.android.AndroidUtils;
import eb.android.DefaultCallback;
import eb.android.ProgressExecutor;
import eb.client.ParamProviderFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;
import eb.pub.Utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatModelImpl implements ChatModel {
	/**
	 * Passed to listener.onRefresh in place of a row count: the first marks an add-more network
	 * result, the second a newly arrived single message.
	 */
	public static final int LOADTYPE_ADDMORE_INT = 999;
	public static final int LOADTYPE_ADDNEWMSG = 9999;
	public static final String LOADTYPE_ADDMORE = "addmore";
	public static final String LOADTYPE_REFRESH = "refresh";
	public static final String LOADTYPE_REFRESH_NET = "refresh_net";
	public static final String NO_PACKEDID = "noPackedIds";
	/**
	 * Rows asked for per page, both from the local table and from the server history services.
	 */
	public static int pageSize = 15;
	/**
	 * Used as a key in every helper query and update; the constructor sets it from the param
	 * provider, and saveReceiveMsgToLocal refills it when it is still empty.
	 */
	public static String appID = "";
	/**
	 * Chooses whether friend or qun supplies the conversation id in loadFromLocal and
	 * sendMessage's id lookup; the other methods take their own hhType argument.
	 */
	private int hhType;
	/**
	 * These five are static, so each new instance overwrites them for every other instance and for
	 * the static helpers such as saveReceiveMsgToLocal and getUserId.
	 */
	private static Context context;
	private static DBHelperChat helper;
	private static IM_Friend friend;
	private static IM_Qun qun;
	private static ChatActivityListListener listener;

	public ChatModelImpl(Context context, DBHelperChat helper,
			IM_Friend friend, IM_Qun qun, int hhType,
			ChatActivityListListener listener) {
		super();
		this.context = context;
		this.helper = helper;
		this.friend = friend;
		this.qun = qun;
		this.listener = listener;
		this.hhType = hhType;
		appID = ParamProviderFactory.getParamProvider().getAppURL();
	}

	/**
	 * 从本地数据库读取聊天记录
	 * 
	 * @param mDataArrays
	 *            所有历史聊天数据实体
	 * @param newDataArrays
	 *            新数据实体
	 * @param loadFinishCallback
	 *            加载完成后需要做的事情，参数为加载到数据条数
	 * @param loadType
	 *            load类型，刷新："refresh"，添加旧消息："addmore"
	 * 
	 */
	@Override
	public void loadFromLocal(List<ChatMsgEntity> mDataArrays,
			List<ChatMsgEntity> newDataArrays,
			eb.pub.Callback<Integer> loadFinishCallback, String loadType) {
		// Stays empty when hhType is neither the personal nor the group type, so the query then
		// filters on an empty conversation id.
		String friendId = "";
		if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
			friendId = getFriendId(friend);
		} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
			friendId = getQunId(qun);
		}

		int num = 0;
		// The anchor for "refresh" is the servertime of the first (topmost) entity, or 0 when the
		// list is empty.
		List<Map<String, Object>> rows = helper.queryChat(getUserId(), appID,
				friendId, getServerTime(mDataArrays, loadType), pageSize);
		if (rows != null) {
			num = rows.size();
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					Map<String, Object> map = rows.get(i);
					ChatMsgEntity cme = localToEntity(map);
					if (cme != null) {
						// Each row is inserted at the top, so the query order is reversed on
						// screen: rows A, B, C end up as C, B, A above the entries already in the
						// list.
						mDataArrays.add(0, cme);
					}
				}
				// The list is redrawn only when at least one row was read.
				listener.notifyDataSetChanged();
			}
			
			if(num == 0 && loadType.equals(LOADTYPE_REFRESH)) {
			}
		}
		// The count is 0 when the query gives null or no rows; pullRefresh relies on this 0 to
		// fall back to the network.
		if (loadFinishCallback != null) {
			loadFinishCallback.onSuccess(num);
		}
	}

	/**
	 * 从网络读取聊天记录
	 * 
	 * @param mDataArrays
	 *            所有历史聊天数据实体
	 * @param loadFinishCallback
	 *            加载完成后需要做的事情，参数为加载到数据条数
	 * @param loadType
	 *            load类型，刷新："refresh_net"，添加旧消息："addmore"
	 * @param hhType
	 *            聊天类型，单聊："0"，群聊："1"
	 * 
	 */
	@Override
	public void loadFromNetwork(final List<ChatMsgEntity> mDataArrays,
			final eb.pub.Callback<Integer> loadFinishCallback,
			final String loadType, final int hhType) {
		// Without a network the callback is never called: add-more gets an onRefresh with a null
		// new list and the add-more marker, and every other type only ends the refresh animation.
		if (!AndroidUtils.isNetworkConnect(context)) {
			Toast.makeText(context, "网络不佳", Toast.LENGTH_SHORT).show();
			if (loadType.equals(LOADTYPE_ADDMORE)) {
				listener.onRefresh(mDataArrays, null, LOADTYPE_ADDMORE_INT);
			}else {
				listener.onCompleteRefreshListview();
			}
		} else {
			// execute produces the count that doResult hands to loadFinishCallback.
			ProgressExecutor<Integer> pe = new ProgressExecutor<Integer>(null,
					R.drawable.progress_bar_loading) {
				@Override
				public Integer execute() throws Exception {
					// The timestamp of a message already in the list is the anchor the server
					// pages from; isUp (add-more) asks for the messages after the newest shown
					// one (time 0: the newest page), not isUp (a pull) for those before the oldest.
					long servertime = getServerTime(mDataArrays, loadType);
					boolean isUp = loadType.equals(LOADTYPE_ADDMORE);
					PagingResultSetData prs = null;
					// For any other hhType prs stays null, nothing is read and 0 is returned.
					if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
						prs = IMManager.imAppProvider.createIMCService()
								.queryHistoryMessage(
										IMManager.getImUserid(getUserId()),
										IMManager.getImUserid(getFriendId(friend)),
										isUp, servertime, pageSize);
					} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
						prs  = IMManager.imAppProvider.createIMCQunService()
								.queryHistoryQunMessage(getQunId(qun),
										isUp, servertime, pageSize);
					}

					int num = 0;
					if (prs != null) {

						BaseRowSet brs = prs.getData().toBaseRowSet();
						num = brs.getRowCount();
						List<ChatMsgEntity> cmeList = new ArrayList<ChatMsgEntity>();
						// Both branches walk the rows from last to first, but
						// readHistoryFromNetWork appends when isUp and inserts at the front
						// otherwise. For rows r0, r1, r2 add-more gives [r2, r1, r0], while a
						// refresh gives r2, then [r1, r2], then [r0, r1, r2], keeping the server
						// order.
						if (isUp) {
							for (int i = num - 1; i >= 0; i--) {
								brs.move(i);
								readHistoryFromNetWork(brs, mDataArrays,
										cmeList, isUp, hhType);
							}
							// Add-more reports the marker rather than a count, so the listener can
							// tell it apart.
							num = LOADTYPE_ADDMORE_INT;
						} else {
							for (int i = num - 1; i >= 0; i--) {
								brs.move(i);
								readHistoryFromNetWork(brs, mDataArrays,
										cmeList, isUp, hhType);
							}
							// The refresh count is the number of new displayable messages, not the
							// number of server rows; repeats and hidden messages are left out.
							num = cmeList.size();
						}
						if (cmeList != null && cmeList.size() > 0) {
							// Only messages that were new and shown are stored in bulk; repeats
							// were already updated in place by readHistoryFromNetWork.
							helper.insertall(cmeList, "chattable",
									getUserId(), appID);
						}
						// The listener is told here, inside execute, before doResult runs; in
						// pullRefresh the network callback then calls onRefresh once more with the
						// count.
						listener.onRefresh(mDataArrays, cmeList, num);
					}
					return num;
				}

				@Override
				public void doResult(Integer t) {
					if (loadFinishCallback != null) {
						loadFinishCallback.onSuccess(t);
					}
				}

				@Override
				public void doException(Exception ex) {
					super.doException(ex);
				}
			};
			pe.start();
		}
	}

	
	/**
	 * 刷新数据，先从本地读取，如果没有则从网络
	 * @param mDataArrays
	 *            所有历史聊天数据实体
	 * @param newDataArrays
	 *            新数据实体
	 * @param hhType
	 *            聊天类型，单聊："0"，群聊："1"
	 */
	@Override
	public void pullRefresh(final List<ChatMsgEntity> mDataArrays,
			final List<ChatMsgEntity> newDataArrays, final int hhType) {
		// The local read is tried first with the "refresh" anchor; on 0 rows the network is asked
		// with "refresh_net", otherwise the listener gets the local count.
		eb.pub.Callback<Integer> localLoadFinish = new DefaultCallback<Integer>(
				null) {
			@Override
			public void onSuccess(Integer result) {
				if (result == 0) {
					eb.pub.Callback<Integer> networkLoadFinish = new DefaultCallback<Integer>(
							null) {
						@Override
						public void onSuccess(Integer result) {
							// This call passes newDataArrays, not the list of messages the network
							// load built.
							listener.onRefresh(mDataArrays, newDataArrays,
									result);
						}
					};
					loadFromNetwork(mDataArrays, networkLoadFinish,
							ChatModelImpl.LOADTYPE_REFRESH_NET, hhType);
				} else {
					listener.onRefresh(mDataArrays, newDataArrays, result);
				}

			}
		};
		loadFromLocal(mDataArrays, newDataArrays, localLoadFinish,
				ChatModelImpl.LOADTYPE_REFRESH);
	}

	/**
	 * 从网络读取消息，并转成ChatMsgEntity类
	 * 
	 * @param brs
	 *            从网络读取的消息
	 * @param mDataArrays
	 *            所有历史聊天数据实体
	 * @param cmeList
	 *            需要保存的消息集
	 * @param isUp
	 *            是否添加更多信息
	 * @param hhType
	 *            聊天类型，单聊："0"，群聊："1"
	 */
	@Override
	public void readHistoryFromNetWork(BaseRowSet brs,
			List<ChatMsgEntity> mDataArrays, List<ChatMsgEntity> cmeList,
			boolean isUp, int hhType) {
		ChatMsgEntity cme = new ChatMsgEntity();
		// Reads one server row: send time, sender (turned into the app user id), message body and
		// packet id.
		long servertime = brs.getLong("send_time");
		String senderId = IMMsg.getAppUserid(brs.getString("sender_id"));
		String content = brs.getString("content");
		String packetid = brs.getString("packet_id");
		String friendId = "";
		if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
			friendId = getFriendId(friend);
		} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
			friendId = getQunId(qun);
		}
		MsgParse msg = new MsgParse();
		msg.setBody(content);
		// When limitedJsz is true for the current user the row is skipped: it is neither listed,
		// stored nor updated.
		if (msg.limitedJsz(getUserId())) {
			
		} else {
			content = msg.getBody();
			NrObject nr = getNr(msg);
			String typeId = nr.getId();
			Object obj = nr.getHref();
			String objid = obj == null ? "" : obj.toString();
			// An @ part keeps an empty objid, matching what getMsgParse stores, so the repeat
			// check compares like with like.
			if (NrAt.isMe(typeId)) {
				objid = "";
			}
			boolean isMsgRepeate = helper.IsMsgRepeate(getUserId(), appID,
					friendId, packetid, senderId, content, objid, typeId);
			// A repeat marks every list entity with the same packet id as confirmed: new local
			// chattime, the server time and isReceiveMsg 0. The stored row gets the same values.
			if (isMsgRepeate) {
				long sysTime = System.currentTimeMillis();
				for (int i = 0; i < mDataArrays.size(); i++) {
					ChatMsgEntity entitys = mDataArrays.get(i);
					if (TextUtils.equals(packetid, entitys.getPackedid())) {
						entitys.setChattime(sysTime);
						entitys.setServertime(servertime);
						entitys.setIsReceiveMsg(0);
					}
				}
				helper.updateReceiveMsg(0, packetid, servertime, sysTime, objid);

			} else {
				obj = nr.getParam("jsz");
				String jsz = obj == null ? "" : obj.toString();
				boolean isShowHz = ChatModelImpl.isShowHzMsg(typeId,
						getUserId(), jsz);
				// The map uses the keys localToEntity reads, so server rows and stored rows go
				// through one conversion.
				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("chattime", System.currentTimeMillis());
				mapData.put("servertime", servertime);
				mapData.put("packedId", packetid);
				mapData.put("sendStatus", ChatMsgEntity.STATUS_SUCCESS);
				// The map always carries isShowHz 0; the computed isShowHz only decides whether
				// the entity goes into cmeList.
				mapData.put("isShowHz", 0);
				mapData.put("isReceiveMsg", 0);
				mapData.put("isGR", hhType);
				mapData.put("userId", getUserId());
				mapData.put("friendId", friendId);
				mapData.put("isDownload", 0);
				// The same value 2 that getMsgParse and the send-success path set.
				mapData.put("isUpload", 2);
				cme = localToEntity(mapData);
				// Messages failing isShowHzMsg are dropped: they reach neither cmeList nor,
				// through it, insertall and the listener.
				if (isShowHz) {
					if (isUp) {
						cmeList.add(cme);
					} else {
						cmeList.add(0, cme);
					}
				} 
			}
		}
	}

	/**
	 * 将map数据实体转成ChatMsgEntity实体
	 * 
	 * @param map
	 *            从本地取出的数据
	 * @return ChatMsgEntity类
	 */
	@Override
	public ChatMsgEntity localToEntity(Map<String, Object> map) {
		// Each value is read as an Object and parsed from its string form, so Integer, Long and
		// String values all work. A missing key gives "" or 0, except isShowHz, which gives 3; a
		// non-numeric string makes the parse throw NumberFormatException.
		ChatMsgEntity entity = new ChatMsgEntity();
		Object obj = map.get("senderId");
		String senderId = obj == null ? "" : obj.toString();
		obj = map.get("id");
		String id = obj == null ? "" : obj.toString();

		obj = map.get("chattime");
		long chattime = Long.parseLong(obj == null ? "0" : obj.toString());

		obj = map.get("servertime");
		long servertime = Long.parseLong(obj == null ? "0" : obj.toString());

		obj = map.get("content");
		String content = obj == null ? "" : obj.toString();

		obj = map.get("packedId");
		String packedId = obj == null ? "" : obj.toString();

		obj = map.get("sendStatus");
		short status = Short
				.parseShort(obj == null ? "0" : obj.toString());

		obj = map.get("path");
		String path = obj == null ? "" : obj.toString();

		obj = map.get("isShowHz");
		int isShowHz = Integer.parseInt(obj == null ? "3" : obj.toString());

		obj = map.get("isReceiveMsg");
		int isReceiveMsg = Integer.parseInt(obj == null ? "0" : obj.toString());

		obj = map.get("isGR");
		int isGr = Integer.parseInt(obj == null ? "0" : obj.toString());

		obj = map.get("voicetime");
		int voicetime = Integer.parseInt(obj == null ? "0" : obj.toString());

		obj = map.get("objid");
		String objids = obj == null ? "" : obj.toString();

		obj = map.get("friendId");
		String friendIds = obj == null ? "" : obj.toString();

		obj = map.get("isUpload");
		int upload = Integer.parseInt(obj == null ? "0" : obj.toString());

		obj = map.get("isDownload");
		int download = Integer.parseInt(obj == null ? "0" : obj.toString());

		// getMsgParse fills type, objid, desc, voice time, length, jsz, and sets path "" and
		// isUpload 2; the setters below then overwrite path and isUpload with the row's values, so
		// this call must come first.
		MsgParse msgParse = ChatModelImpl.getMsgParse(content, entity);

		entity.setId(id);
		entity.setSenderid(senderId);
		entity.setChattime(chattime);
		entity.setServertime(servertime);
		entity.setText(content);
		entity.setPackedid(packedId);
		entity.setStatus(status);
		entity.setPath(path);
		entity.setIsShowHz(isShowHz);
		entity.setIsReceiveMsg(isReceiveMsg);
		entity.setHhType(isGr);
		// The row's voicetime is used only when the parsed content gave 0.
		if (entity.getVoiceTime() == 0) {
			entity.setVoiceTime(voicetime);
		}
		// The row's objid replaces the parsed href only when that href contains "storage" or
		// "emulated"; any other href is kept.
		if (entity.getObjid().contains("storage")
				|| entity.getObjid().contains("emulated")) {
			entity.setObjid(objids);
		}
		entity.setFriendid(friendIds);
		entity.setIsUpload(upload);
		entity.setIsDownload(download);
		ChatUntils.getListContent(ZnpcApplication.getInstance()
				.getListContent(), entity.getTypeId(), path, entity.getObjid());
		// The flag picks the list item type, together with whether the message came from the
		// current user.
		boolean isShowHzFlag = ChatModelImpl.isShowHzMsg(entity.getTypeId(), getUserId(), entity.getJsz());
		boolean isSend; 
		int msgType; 
		String name; 
		// A case-insensitive match with the logged-in user selects the send type and the user's
		// own name; any other sender gets the receive type and a name from getFromMsgName.
		if (senderId.equalsIgnoreCase(getUserId())) {
			isSend = true;
			msgType = ChatMsgEntity.SendTypeForChat(entity.getTypeId(),
					isShowHzFlag);
			name = getUserName();
		} else {
			isSend = false;
			msgType = ChatMsgEntity.ReceiveTypeForChat(entity.getTypeId(),
					isShowHzFlag);
			name = ChatModelImpl.getFromMsgName(helper, entity);
		}
		entity.setSend(isSend);
		entity.setMsgType(msgType);
		entity.setName(name);
		entity.setMsg(msgParse);
		return entity;
	}

	/**
	 * 保存消息到本地数据库方法
	 * 
	 * @param entity
	 *            ChatMsgEntity实体
	 */
	public static void saveToLocal(DBHelperChat helper, ChatMsgEntity entity) {
		// The column names match the keys localToEntity reads, so a saved row reads back into an
		// equal entity. No repeat check is made here; saveReceiveMsgToLocal runs IsMsgRepeate
		// first.
		ContentValues values = new ContentValues();
		// The text is passed through StrFilter (null as "", quotes as they are) before it is stored.
		// appid is read from the param provider each time, not from the static appID.
		String content = DBHelperChat.StrFilter(entity.getText());
		values.put("servertime", entity.getServertime());
		values.put("objid", entity.getObjid());
		values.put("senderId", entity.getSenderid());
		values.put("content", content);
		values.put("chattime", entity.getChattime());
		values.put("userId", ChatModelImpl.getUserId());
		values.put("friendId", entity.getFriendid());
		values.put("packedId", entity.getPackedid());
		values.put("isGR", entity.getHhType());
		values.put("appid", ParamProviderFactory.getParamProvider().getAppURL());
		values.put("path", entity.getPath());
		values.put("isUpload", entity.getIsUpload());
		values.put("isDownload", entity.getIsDownload());
		values.put("voicetime", entity.getVoiceTime());
		values.put("sendStatus", entity.getStatus());
		values.put("isShowHz", entity.getIsShowHz());
		values.put("isReceiveMsg", entity.getIsReceiveMsg());
		helper.insert(values, "chattable");
	}

	/**
	 * 接收消息保存到本地数据库方法
	 * 
	 * @param mDataArrays
	 *            所有历史聊天数据实体
	 * @param newDataArrays
	 *            新数据实体
	 * @param msg
	 *            IMMsg类
	 * @param friendId
	 *            对方IMC的ID
	 * @param senderId
	 *            发送人IMC的ID
	 * @return 始终为 false
	 */
	public static boolean saveReceiveMsgToLocal(
			final List<ChatMsgEntity> mDataArrays,
			final List<ChatMsgEntity> newDataArrays, IMMsg msg,
			String friendId, String senderId) {

		// A new helper is built from the application context on each call rather than using the
		// static helper.
		DBHelperChat helper = new DBHelperChat(ZnpcApplication.context);
		String userId = getUserId();
		String packId = msg.getId();
		String content = msg.getBody();
		
		long sendTime = msg.getSendTime().getTime();

		ChatMsgEntity entity = new ChatMsgEntity();

		MsgParse parse = getMsgParse(content, entity);
		boolean isShowHz = ChatModelImpl.isShowHzMsg(entity.getTypeId(),
				userId, entity.getJsz());
		boolean isSend;
		int msgType;
		String name;
		// 1 for group messages and 0 otherwise, the values getFromMsgName tests for.
		int hhType = 0;
		if (msg.isQunMessage()) {
			hhType = 1;
		} else {
			hhType = 0;
		}
		entity.setSenderid(senderId);
		entity.setChattime(System.currentTimeMillis());
		entity.setServertime(sendTime);
		entity.setText(content);
		entity.setPackedid(packId);
		entity.setStatus(ChatMsgEntity.STATUS_SUCCESS);
		// The stored value is the inverse of the flag: a displayable message gets 0, a hidden one
		// 1.
		if (isShowHz) {
			entity.setIsShowHz(0);
		} else {
			entity.setIsShowHz(1);
		}
		entity.setIsReceiveMsg(0);
		entity.setHhType(hhType);
		entity.setFriendid(friendId);
		entity.setIsDownload(0);
		if (senderId.equalsIgnoreCase(userId)) {
			isSend = true;
			msgType = ChatMsgEntity.SendTypeForChat(entity.getTypeId(),
					isShowHz);
			name = getUserName();
		} else {
			isSend = false;
			msgType = ChatMsgEntity.ReceiveTypeForChat(entity.getTypeId(),
					isShowHz);
			name = getFromMsgName(helper, entity);
		}

		entity.setSend(isSend);
		entity.setMsgType(msgType);
		entity.setName(name);
		entity.setMsg(parse);
		NrObject nr = getNr(parse);

		Object obj = nr.getHref();
		String objid = obj == null ? "" : obj.toString();
		if (NrAt.isMe(nr.getId())) {
			objid = "";
		}
		// A message from someone else is shown before the repeat check, so it is listed even when
		// it is not stored again. A message sent by the current user is listed only when new, and
		// newDataArrays is cleared first so it holds just that one.
		if (mDataArrays != null && newDataArrays != null && !isSend) {
			newDataArrays.add(entity);
			listener.onRefresh(mDataArrays, newDataArrays,
					LOADTYPE_ADDNEWMSG);

		}
		// appID is still empty when no instance has been constructed yet.
		if (Utils.isEmpty(appID)) {
			appID = ParamProviderFactory.getParamProvider().getAppURL();
		}
		boolean isMsgRepeate = helper.IsMsgRepeate(getUserId(), appID,
				friendId, packId, senderId, content, objid, entity.getTypeId());
		if (!isMsgRepeate) {
			if (mDataArrays != null && newDataArrays != null && isSend) {
				newDataArrays.clear();
				newDataArrays.add(entity);
				listener.onRefresh(mDataArrays, newDataArrays,
						LOADTYPE_ADDNEWMSG);
			}
			Log.i("msg", "接收消息保存：" + content);
			// Stored only when IsMsgRepeate finds no matching row, so a message delivered twice
			// keeps one row.
			saveToLocal(helper, entity);
		}
		return false;
	}
	
	
	@Override
	public void sendMessage(Context ctx, List<ChatMsgEntity> mDataArrays,
			final ChatMsgEntity entityfailure, final String text,
			final int hhType, int sendType, int voicetime) {
			// Empty text is refused with a toast before anything is built or sent.
			if (Utils.isEmpty(text)) {
				Toast.makeText(ctx, "消息不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			MsgParse msg = new MsgParse();
			// Type 1 makes a text part, 5 an image, 8 a file and 3 a sound, each built from text,
			// which holds the local path for the non-text types.
			if (sendType == 1) {
				msg.add(new NrText(text));
			} else if (sendType == 5) {
				msg.add(new NrImage(text));
			} else if (sendType == 8) {
				msg.add(new NrFile(text));
			} else if (sendType == 3) {
				msg.add(new NrSound(text));
			}
			NrObject nr = ChatModelImpl.getNr(msg);
			final String typeId = nr.getId();
			final String userId = getUserId();
			String friendId = "";
			if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
				friendId = getFriendId(friend);
			} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
				friendId = getQunId(qun);
			}

			
			ChatMsgEntity entitys = null;
			long chatDate = 0;

			// Two modes: a new send (list given, no failed entity) builds, shows and stores a new
			// entity; a resend (no list, failed entity given) reuses that entity and its chattime.
			if (mDataArrays != null && entityfailure == null) {
				entitys = new ChatMsgEntity();
				// This chattime is the key every later update uses (status, objid and packet id
				// are all matched on chatDates), so it must not change before the callback runs.
				chatDate = new Timestamp(System.currentTimeMillis()).getTime();
				entitys.setSenderid(userId);
				entitys.setChattime(chatDate);
				entitys.setServertime(chatDate);
				entitys.setText(msg.getBody());
				try {
					// A provisional packet id from the time; for text the server id replaces it on
					// success. If the conversion throws, no packet id is set.
					entitys.setPackedid(DateUtils.longToString(chatDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				entitys.setStatus(ChatMsgEntity.STATUS_SENDING);
				// Text keeps an empty path; other types keep the local file path.
				if (sendType == 1) {
					entitys.setPath("");
				} else {
					entitys.setPath(text);
				}
				entitys
						.setIsShowHz(0);
				// isReceiveMsg 1 marks it as not yet confirmed; getServerTime skips such entries
				// for add-more and "refresh_net", so an unsent message never becomes the server
				// paging anchor.
				entitys.setIsReceiveMsg(1);
				entitys.setHhType(hhType);
				entitys.setFriendid(friendId);
				entitys.setIsUpload(0);
				entitys
						.setIsDownload(0);
				entitys.setSend(true);
				entitys.setMsgType(sendType);
				entitys.setName(getUserName());
				entitys.setMsg(msg);

				String desc = nr.getDesc();
				Object obj = nr.getParam("jsz");
				String jsz = obj == null ? "" : obj.toString();
				Integer len = nr.getLength();
				int totalLen = Integer.parseInt(len == null ? "" : len
						.toString());

				entitys.setTypeId(typeId);
				entitys.setObjid("");
				entitys.setDesc(desc);
				entitys.setVoiceTime(voicetime);
				entitys.setTotalLen(totalLen);
				entitys.setJsz(jsz);
				// Appended at the bottom, the input cleared and the list redrawn, then the row is
				// stored.
				mDataArrays.add(entitys);
				listener.cleanEdittext();
				listener.notifyDataSetChanged();
				ChatModelImpl.saveToLocal(helper, entitys);
			} else if (mDataArrays == null && entityfailure != null) {
				entitys = entityfailure;
				chatDate = entitys.getChattime();
			}
			final long chatDates = chatDate;
			final ChatMsgEntity entity = entitys;
			final String friendIds = friendId;
			final eb.pub.Callback<MsgParse> callback = new eb.pub.Callback<MsgParse>() {
				@Override
				public void onFailure(Throwable caught) {
					// The entity shows as failed, and the row with this chattime gets status 9 and
					// upload 1 with an empty objid.
					entity.setStatus(ChatMsgEntity.STATUS_FAILED);
					helper.updateSendStatusAndUpload(9, 1, chatDates, "",userId,friendIds ,appID);
					listener.notifyDataSetChanged();
				}

				@Override
				public void onSuccess(MsgParse result) {
					try {
						Log.i("push", "第一次发送：" + result.getId());
						NrObject nr = ChatModelImpl.getNr(result);
						String typeId = nr.getId();
						Object obj = nr.getHref();
						String objid = obj == null ? "" : obj.toString();
						if (NrAt.isMe(typeId)) {
							objid = "";
						}
						String desc = nr.getDesc();
						obj = nr.getParam("jsz");
						String jsz = obj == null ? "" : obj.toString();
						Integer len = nr.getInt("s");
						int voiceTime = Integer.parseInt(len == null ? "" : len
								.toString());
						len = nr.getLength();
						int totalLen = Integer.parseInt(len == null ? "" : len
								.toString());

						String packid = result.getId();
						String content = result.getBody();
						// For non-text types the server objid and body are written to the row
						// found by chattime; for text only the entity gets the server packet id
						// here, and updatePackid writes it below.
						if (!NrText.isMe(typeId)) {
							helper.updateObjid(objid, content, userId,
									friendIds, chatDates);
						}else {
							entity.setPackedid(packid);
						}
						// IMManager has uploaded the object before sending, so every type is marked
						// uploaded (2); the list then neither uploads nor sends it again.
						int isUpload = 2;
						// entity.getChattime() equals chatDates here, so this matches the same row
						// as the other updates.
						helper.updateSendStatusAndUpload(1, isUpload,
								entity.getChattime(), objid, userId, friendIds, appID);
						entity.setObjid(objid);
						entity.setStatus(ChatMsgEntity.STATUS_SUCCESS);
						entity.setMsg(result);
						entity.setDesc(desc);
						entity.setVoiceTime(voiceTime);
						entity.setTotalLen(totalLen);
						entity.setJsz(jsz);
						entity.setText(content);

						if (NrImage.isMe(typeId)) {
							ChatUntils.getListContent(ZnpcApplication
									.getInstance().getListContent(), typeId,
									text, objid);
						} else if (NrText.isMe(typeId)) {
							isUpload = 2;

							// For text the status update runs a second time, then the server
							// packet id replaces the provisional one in the row.
							helper.updateSendStatusAndUpload(1, isUpload,entity.getChattime(), objid,
									userId, friendIds, appID);
							helper.updatePackid(packid, ChatMsgEntity.STATUS_SUCCESS, chatDates, objid, userId, friendIds);
						}
						listener.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// Text goes out addressed by IM URL through the message calls; other types go through
			// the file calls with the local path and voice length. The personal file call gets the
			// raw friend id, the group call the group URL, and both get a fresh empty MsgParse.
			if (NrText.isMe(typeId)) {
				if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
					String to = IMManager.getImUrl(friendId);
					IMManager.sendMessage(ctx, to, msg, callback,
							R.drawable.progress_bar_loading);
				} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
					String to = IMManager.getImQunOrDiscussUrl(friendId);
					IMManager.sendQunOrDiscusMessage(ctx, to, msg, callback,
							R.drawable.progress_bar_loading);
				}
			} else {
				MsgParse msgParse = new MsgParse();
				if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
					IMManager.sendMessageFile(ctx, friendId, text, voicetime,
							callback, msgParse);
				} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
					String to = IMManager.getImQunOrDiscussUrl(friendId);
					IMManager.sendQunOrDiscusMessageFile(ctx, to, text,
							voicetime, callback, msgParse);
				}
			}
	}

	/**
	 * 录音停止方法
	 */
	@Override
	public void voiceStop(Handler mHandler, Runnable mSleepTask,
			Runnable mPollTask, SoundMeter mSensor, ImageView volume) {
		try {
			// Both pending tasks are removed so the handler stops running them, then the meter
			// stops and the volume image resets; any error is only printed.
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			mSensor.stop();
			volume.setImageResource(R.drawable.amp1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 录音开始方法
	 */
	@Override
	public void voiceStart(Handler mHandler, Runnable mPollTask,
			SoundMeter mSensor, String voiceName) {
		try {
			mSensor.start(ChatUntils.saveVoicePath(), voiceName);
			// Recording starts in the voice folder under the given name, and the first poll runs
			// 300 ms later.
			mHandler.postDelayed(mPollTask, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否是重复消息
	 * 
	 * @param mDataArrays
	 *            所有历史聊天数据实体
	 * @param receiveEntity
	 *            ChatMsgEntity接收到的数据
	 * @return是否是重复消息 true 是， false 否
	 */
	@Override
	public boolean isReceiveMsgRepeate(List<ChatMsgEntity> mDataArrays,
			ChatMsgEntity receiveEntity) {
		// Scans the whole list from the end without stopping at a match; true when any packed id
		// equals the new one. TextUtils.equals also counts two nulls as equal, and an empty list
		// gives false.
		boolean isRepeate = false;
		if (mDataArrays.size() - 1 >= 0) {
			String currentPackedId = receiveEntity.getPackedid();
			for (int i = mDataArrays.size() - 1; i >= 0; i--) {
				ChatMsgEntity sendEntity = mDataArrays.get(i);
				String packedId = sendEntity.getPackedid();
				if (TextUtils.equals(currentPackedId, packedId)) {
					isRepeate = true;
				}
			}
		}
		return isRepeate;
	}

	public static String getUserId() {
		// Gives "" and shows a toast through the static listener when the logged-in user cannot be
		// read.
		String userId = "";
		try {
			userId = MyLoginUser.getClientUser().getUserid();
		} catch (Exception e) {
			e.printStackTrace();
			listener.showToast("UserId为空");
		}
		return userId;
	}
	
	public static String getUserName() {
		String userName = "";
		try {
			userName = MyLoginUser.getClientUser().getUserName();
		} catch (Exception e) {
			e.printStackTrace();
			listener.showToast("userName为空");
		}
		return userName;
	}
	
	public static String getFriendId(IM_Friend friend) {
		// Besides the id, each call looks the friend up in the cache (the result is not kept) and
		// sets this friend as IMManager's current chat user, so every caller,
		// readHistoryFromNetWork for each row included, marks the chat as current. A null friend
		// gives "".
		String friendId = "";
		if (friend != null) {
			friendId = friend.getFriendid();
			IMFriendCache.cache.getFriend(friendId);
			IMManager.curChatUser = friendId;
		}

		return friendId;
	}

	public static String getQunId(IM_Qun qun) {
		// Same as getFriendId for a group: a cache lookup, the current chat user set to the group
		// id, and "" for a null group.
		String qunId = "";
		if (qun != null) {
			qunId = qun.getQid();
			IMQunAndDiscusCache.cache.getQun(qunId);
			IMManager.curChatUser = qunId;
		}

		return qunId;
	}

	/**
	 * Add-more takes the last entity with isReceiveMsg 0, "refresh" the first entity of any kind,
	 * "refresh_net" the first with isReceiveMsg 0; an empty list or no match gives 0. For [A(1,
	 * 100), B(0, 200), C(1, 300)], given as (isReceiveMsg, servertime), this gives 200, 100 and
	 * 200.
	 */
	public long getServerTime(List<ChatMsgEntity> mDataArrays, String type) {
		long servertime = 0;
		if (mDataArrays.size() != 0) {
			if (type.equals(LOADTYPE_ADDMORE)) {
				for (int i = mDataArrays.size() - 1; i >= 0; i--) {
					ChatMsgEntity cme = mDataArrays.get(i);
					if (cme.getIsReceiveMsg() == 0) {
						servertime = cme.getServertime();
						break;
					}
				}
			} else if (type.equals(LOADTYPE_REFRESH)) {
				for (int i = 0; i < mDataArrays.size(); i++) {
					ChatMsgEntity cme = mDataArrays.get(i);
					servertime = cme.getServertime();
					break;
				}
			} else if (type.equals(LOADTYPE_REFRESH_NET)) {
				for (int i = 0; i < mDataArrays.size(); i++) {
					ChatMsgEntity cme = mDataArrays.get(i);
					if (cme.getIsReceiveMsg() == 0) {
						servertime = cme.getServertime();
						break;
					}
				}
			}
			Log.i("push", "服务器时间：" + servertime);
		}
		return servertime;
	}

	/**
	 * Gives null when the message has no parts. With more than one part an @ part wins; a single
	 * part is returned as it is.
	 */
	public static NrObject getNr(MsgParse msg) {
		List<NrObject> objects = msg.list();
		NrObject nr = null;
		if (objects != null && !objects.isEmpty()) {
			if (objects.size() > 1) {
				for (NrObject nrObject : objects) {
					if (NrAt.isMe(nrObject.getId())) {
						return nrObject;
					}
				}
			}
			// 没有 @ 内容时取第一个
			nr = objects.get(0);

		}
		return nr;
	}

	/**
	 * 给当前实体进行赋值
	 * 
	 * @param content
	 *            接收到的子内容,ChatMsgEntity 接收到的ChatMsgEntity数据
	 * @return 解析后的消息
	 */
	public static MsgParse getMsgParse(String content, ChatMsgEntity entity) {
		// Parses content and copies its first-chosen part's fields onto entity. The dm flag is set
		// only for an app command part whose cmd param is "dm". Path "" and upload 2 are defaults:
		// localToEntity overwrites them from the row, while saveReceiveMsgToLocal keeps them, so
		// received messages are stored with path "" and upload 2.
		MsgParse msg = new MsgParse();
		msg.setBody(content);
		NrObject nr = ChatModelImpl.getNr(msg);
		String id = nr.getId();
		String desc = nr.getDesc();
		Object obj = nr.getHref();
		String objid = obj == null ? "" : obj.toString();
		if (NrAt.isMe(id)) {
			objid = "";
			
		}
		obj = nr.getParam("jsz");
		String jsz = obj == null ? "" : obj.toString();
		Integer len = nr.getInt("s");
		int voiceTime = Integer.parseInt(len == null ? "" : len
				.toString());
		len = nr.getLength();
		int totalLen = Integer.parseInt(len == null ? "" : len.toString());

		obj = nr.getParam("cmd");
		String isDmCmd = obj == null 
				? "" : obj.toString();
		if (isDmCmd.equals("dm")) {
			if (NrAppCommand.isMe(id)) {
				entity.setDm(true);
			}
		}
		String path  = "";
		int upload = 2;
		
		

		entity.setTypeId(id);
		entity.setObjid(objid);
		entity.setDesc(desc);
		entity.setVoiceTime(voiceTime);
		entity.setTotalLen(totalLen);
		entity.setJsz(jsz);
		entity.setPath(path);
		entity.setIsUpload(upload);
		
		return msg;
	}

	/**
	 * 获取发送人名称
	 * 
	 * @param entity
	 *            ChatMsgEntity 接收到的ChatMsgEntity数据
	 * @return 发送人名称
	 */
	private static String getFromMsgName(DBHelperChat helper, ChatMsgEntity entity) {
		// A personal chat takes the friend cache name, a group chat the member name for (group id,
		// sender id). When neither gives a name, the sender id is looked up in the database by
		// user, app, conversation and chattime, and that friend's name, or else the looked-up id
		// itself, is used.
		String name = null;
		String senderId = null;
		IM_Friend f = IMFriendCache.cache.getFriend(entity.getSenderid());
		if (entity.getHhType() == 0) {

			if (f != null) {
				name = f.getXm();
			}
		} else if (entity.getHhType() == 1) {
			IM_Qun_Member member = IMQunAndDiscusCache.cache.getMember(
					entity.getFriendid(), entity.getSenderid());
			if (member != null) {
				name = member.getXm();
			}
		}
		if (name == null) {
			senderId = helper.QueryExitQunName(getUserId(), appID,
					entity.getFriendid(), Long.toString(entity.getChattime()));
			f = IMFriendCache.cache.getFriend(senderId);
			if (f == null) {
				name = senderId;
			} else {
				name = f.getXm();
			}
		}
		return name;
	}

	/**
	 * && binds before ||, so the first test is (system-file type and jsz equals the user) or jsz
	 * is "yxx_all", and "~all" also passes, all case-insensitive. Any type NrSys.isMe rejects is
	 * then shown whatever jsz holds, so only NrSys types can give false.
	 */
	public static boolean isShowHzMsg(String typeId, String userId, String jsz) {
		boolean flag = false;

		if (NrSysFile.isMe(typeId) && userId.equalsIgnoreCase(jsz)
				|| jsz.equalsIgnoreCase("yxx_all")) {
			flag = true;
		} else if (jsz.equalsIgnoreCase("~all")) {
			flag = true;
		}
		if (!NrSys.isMe(typeId)) {
			flag = true;
		}
		return flag;
	}

	public static Map<String, String> getDefaultDownloadStatus() {
		// Reads the image, voice and file download settings through the static context, under the
		// keys "img", "voice" and "file".
		Map<String, String> mDownloadStatus = new HashMap<String, String>();
		mDownloadStatus.put("img", AppMethod
				.getImgStatus(context));
		mDownloadStatus.put("voice", AppMethod
				.getVoiceStatus(context));
		mDownloadStatus.put("file", AppMethod
				.getFileStatus(context));
		return mDownloadStatus;
	}

	@Override
	public void chatExit(List<ChatMsgEntity> mDataArrays,Activity activity) {
		// Clears the shown list, stops the shared media player only if it is playing, then
		// finishes the activity.
		mDataArrays.clear();
		if (ChatUntils.getmMediaPlayer().isPlaying()) {
			ChatUntils.getmMediaPlayer().stop();
		}
		activity.finish();
	}
}
