/*
 * Shows a list of chat messages as rows, with one row layout for each message type, and fills each
 * row according to what the message contains. When no recycled view is given, getView inflates a
 * layout chosen by getMsgType, looks up that layout's widgets into a ViewHolder and stores the
 * holder as the view's tag. setChatStyle then builds a new ChatMsgViewPresent for the row and
 * calls one of its show methods based on typeId, then sets avatars, sender names and time stamps.
 * The adapter passes itself to that presenter as the listener for voice and image transfer
 * callbacks, which update the row's holder, the database through helper, and the shared image
 * cache fields. The holder and chatMsgViewPresent fields are replaced on every getView call, so
 * they always refer to the row bound most recently.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.msg.NrAppCommand;
import com.dortavo.jsxx.imc.msg.NrAppResponse;
import com.dortavo.jsxx.imc.msg.NrAt;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.msg.NrVideo;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.InfoPerson;
import com.dortavo.yxx.android.utils.DateUtils;
import com.dortavo.yxx.android.utils.MemoryCache;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.client.ParamProviderFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The adapter implements the transfer callbacks itself, so each presenter it creates can report
 * upload and download results back to it.
 */
public class ChatMsgViewAdapter extends BaseAdapter implements
		ChatMsgViewAdapterListener {

	public Context ctx;
	/**
	 * In the first constructor this is the caller's own list object, so later changes to that list
	 * show up here; the filtering constructor keeps its own copy.
	 */
	public List<ChatMsgEntity> coll; // 消息对象数组
	public LayoutInflater mInflater;
	public DBHelperChat helper;
	/**
	 * This field is reassigned on every getView call and then passed on to setChatStyle.
	 */
	private ViewHolder holder;
	/**
	 * A new presenter is created for each bound row; when a callback calls sendMsg, it uses
	 * whichever presenter was created last.
	 */
	private ChatMsgViewPresent chatMsgViewPresent;
	/**
	 * Only the first constructor sets this; the filtering constructor leaves it null, and it is
	 * still passed to the text, sound, image and file show methods.
	 */
	private ChatPresent present;
	/**
	 * The application URL from the parameter provider, passed with the ids to every database
	 * status update below.
	 */
	private String appID = "";

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll,
			DBHelperChat helper, ChatPresent present) {
		this.ctx = context;
		this.coll = coll;
		this.helper = helper;
		this.present = present;
		mInflater = LayoutInflater.from(context);
		FileContent = new ArrayList<String>();
		appID = ParamProviderFactory.getParamProvider().getAppURL();
	}

	public List<String> FileContent;

	/**
	 * 只显示指定好友发送的消息
	 * 
	 * @param context
	 * @param coll
	 * @param helper
	 * @param onlyFriendId
	 */
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll,
			DBHelperChat helper, String onlyFriendId) {
		this.ctx = context;

		// 过滤掉不是当前好友的数据
		this.coll = new ArrayList<ChatMsgEntity>();
		// Keeps only the entries whose sender id equals onlyFriendId; every entry must have a
		// non-null sender id, because equals is called on it.
		for (ChatMsgEntity cEntity : coll) {
			if (cEntity.getSenderid().equals(onlyFriendId)) {
				this.coll.add(cEntity);
			}
		}

		this.helper = helper;
		mInflater = LayoutInflater.from(context);
		FileContent = new ArrayList<String>();
		appID = ParamProviderFactory.getParamProvider().getAppURL();
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The message's msgType is used directly as the view type, so the ListView only recycles a row
	 * into another message of the same layout.
	 */
	public int getItemViewType(int position) {
		return coll.get(position).getMsgType();
	}

	public int getViewTypeCount() {
		// The list view needs every value from getItemViewType to lie between 0 and this count
		// minus 1, so each msgType must stay below 14.
		return 14;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		int msgType = entity.getMsgType();
		boolean isSend = entity.isSend();

		// A new row is inflated by msgType and its widgets are looked up once; a recycled row
		// reuses the holder from its tag, which fits because recycling only happens within one
		// view type.
		if (convertView == null) {
			convertView = createConvertView(convertView, msgType, parent);

			holder = new ViewHolder();
			createCovertViewId(holder, isSend, msgType, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view with no tag shows a toast, and null is returned in place of a row.
			if (holder == null) {
				DialogUtils.showLongToast(ctx, "内部错误，viewHoler为空！");
				return null;
			}
		}

		setChatStyle(entity, position, holder, convertView);

		return convertView;
	}

	private void setChatStyle(ChatMsgEntity entity, int position,
			ViewHolder holder, View convertView) {

		// Stores the list position on the entity; onVoiceDoResult later passes
		// entity.getPosition() to playMusic.
		entity.setPosition(position);
		chatMsgViewPresent = new ChatMsgViewPresent(ctx, entity, holder,
				helper, this);

		String typeId = entity.getTypeId();
		String objid = entity.getObjid();
		boolean isSend = entity.isSend();
		short sendStatus = entity.getStatus();
		int hhType = entity.getHhType();

		// 系统消息
		if (NrSys.isMe(typeId)) {
			chatMsgViewPresent.showNrSys(entity, holder);
		} else if (NrAppCommand.isMe(typeId)
				|| NrAppResponse.isMe(typeId)) {
			chatMsgViewPresent.showNrDm(entity, holder);
		} else {

			// The reload button is hidden only when the status is success; any other status leaves
			// its visibility unchanged.
			if (sendStatus == ChatMsgEntity.STATUS_SUCCESS) {
				holder.btnReload.setVisibility(View.GONE);
			}

			if (NrAt.isMe(typeId)) {
				// at
				chatMsgViewPresent.showNrAt(entity, holder);
			} else if (NrText.isMe(typeId)) {
				// 文本消息
				chatMsgViewPresent.showNrText(entity, holder, present);
			} else if (NrSound.isMe(typeId)) {
				// 语音
				chatMsgViewPresent.showNrSound(entity, holder, present);
			} else if (NrImage.isMe(typeId)) {
				// Image rows also receive the adapter's shared memory cache, its map from views to
				// strings, and its set of queued positions.
				chatMsgViewPresent.showNrImage(entity, holder, memoryCache,
						imageViews, set, present);
			} else if ((NrFile.isMe(typeId) || (NrVideo.isMe(typeId)))) {
				// 文件，还有视频
				if (entity.getStatus() == ChatMsgEntity.STATUS_SUCCESS) {
					// 发送成功中，隐藏掉进度条
					holder.pbJd.setVisibility(View.GONE);
				}
				chatMsgViewPresent.showNrFile(entity, holder, present);
			}

			// objid is set only for file messages and cleared for all other types, so a recycled
			// holder never keeps an old file id.
			if (NrFile.isMe(typeId)) {
				// 这里是文件时，给其赋值objid，用来作定位点击了那个当前对象！
				holder.objid = objid;
			} else {
				holder.objid = "";
			}

			// Sent messages show the current user's avatar; tapping it opens InfoPerson with that
			// user's cached friend record.
			if (isSend) {
				// 发送方显示头像
				ChatUntils
						.getIcon(ctx, imageViews, memoryCache,
								ChatModelImpl.getUserId(),
								holder.ivUserHeadSend, set, 1);
				holder.ivUserHeadSend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(ctx, InfoPerson.class);
						IM_Friend friend = IMFriendCache.cache
								.getFriend(ChatModelImpl.getUserId());
						intent.putExtra("friend", friend);
						intent.putExtra("type", "other_chat");
						ctx.startActivity(intent);
					}
				});
			} else {
				// 否则。accept方显示头像
				String ids = null;
				if (hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
					ids = entity.getFriendid();
				} else if (hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
					// 双流会话
					ids = entity.getSenderid();
				}
				ChatUntils.getIcon(ctx, imageViews, memoryCache, ids,
						holder.ivUserHeadReceive, set, 1);

				// Copied into a final local so the anonymous click listener can capture it.
				final String friendId = ids;
				holder.ivUserHeadReceive
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(ctx,
										InfoPerson.class);
								IM_Friend friend = IMFriendCache.cache
										.getFriend(friendId);
								intent.putExtra("friend", friend);
								intent.putExtra("type", "other_chat");
								ctx.startActivity(intent);
							}
						});
			}

			// Names appear only on received group messages, while received one-to-one rows hide
			// and clear the name; sent rows leave it alone. tvUserName can be null when the layout
			// has no such view, hence the checks.
			if (!isSend && hhType == ChatMsgEntity.HUIHUA_TYPE_QUNZU) {
				// 双流会话
				if (holder.tvUserName != null) {
					holder.tvUserName.setVisibility(View.VISIBLE);
					holder.tvUserName.setText(entity.getName());
				}
			} else if (!isSend && hhType == ChatMsgEntity.HUIHUA_TYPE_GR) {
				if (holder.tvUserName != null) {
					holder.tvUserName.setVisibility(View.GONE);
					holder.tvUserName.setText("");
				}
			}

			try {
				// 显示发送时间
				if (position == 0) {
					holder.tvSendTime.setVisibility(View.VISIBLE);
					// 第一条
					long servertime = entity.getServertime();
					if(servertime == 0){
						servertime= entity.getChattime();
					}
					
					String chattime = DateUtils
							.longToString(servertime);
					holder.tvSendTime.setText(chattime);
				} else {
					// 非第一条，时间显示超过了3分钟
					ChatMsgEntity lastEntity = coll.get(position - 1);
					long s_cha_time = lastEntity.getServertime();
					long cur_cha_time = entity.getServertime();
					if(s_cha_time == 0 || cur_cha_time ==0){
						s_cha_time = lastEntity.getChattime();
						cur_cha_time = entity.getChattime();
					}
					// Both values are formatted to strings and compared by getDistanceTime; the
					// current time is shown only when the result is above 3, so 4 shows the time
					// and exactly 3 hides it.
					long dt = ChatUntils.getDistanceTime(
							DateUtils.longToString(s_cha_time),
							DateUtils.longToString(cur_cha_time));
					if (dt > 3) {
						// 距离上一条超过了3分钟
						holder.tvSendTime.setVisibility(View.VISIBLE);

						String chattime = DateUtils
								.longToString(cur_cha_time);
						holder.tvSendTime.setText(chattime);
					} else {
						holder.tvSendTime.setVisibility(View.GONE);
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Text and sound share the same left or right text layouts; a msgType that is not listed
	 * reaches default and returns the convertView passed in, which getView always passes as null.
	 */
	private View createConvertView(View convertView, int msgType,
			ViewGroup parent) {

		switch (msgType) {
		case ChatMsgEntity.TYPE_TEXT_RECEIVE:
			// 文本对方
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_text_lefts, parent, false);
			break;
		case ChatMsgEntity.TYPE_TEXT_SEND:
			// 文本自己
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_text_rights, parent, false);
			break;
		case ChatMsgEntity.TYPE_SOUND_RECEIVE:
			// 语音对方
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_text_lefts, parent, false);
			break;
		case ChatMsgEntity.TYPE_SOUND_SEND:
			// 语音自己
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_text_rights, parent, false);
			break;
		case ChatMsgEntity.TYPE_IMAGE_RECEIVE:
			// 图片对方
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_img_lefts, parent, false);
			break;
		case ChatMsgEntity.TYPE_IMAGE_SEND:
			// 图片自己
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_img_rights, parent, false);
			break;
		case ChatMsgEntity.TYPE_FILE_RECEIVE:
			// 文件对方
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_file_lefts, parent, false);
			break;
		case ChatMsgEntity.TYPE_FILE_SEND:
			// 文件自己
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_file_rights, parent, false);
			break;
		case ChatMsgEntity.TYPE_KCB_RECEIVE:
			// 跨城邦对方
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_kcb_lefts, parent, false);
			break;
		case ChatMsgEntity.TYPE_KCB_SEND:
			// 跨城邦自己
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_kcb_rights, parent, false);
			break;
		case ChatMsgEntity.TYPE_FILE_HZ:
			// 收到文件类型（所有）文件类型（有解析内容）
			convertView = mInflater.inflate(R.layout.chatting_item_msg_file_hz,
					parent, false);
			break;
		case ChatMsgEntity.TYPE_FILE_NOHZ:
			// 收到文件类型（所有）文件类型（没有解析内容）
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_file_hz_nojsz, parent, false);
			break;
		case ChatMsgEntity.TYPE_ZB_DM:
			convertView = mInflater
					.inflate(R.layout.chatting_item_msg_dm, parent, false);
			break;
		default:
			System.out.println("default");
			break;
		}

		return convertView;
	}

	/**
	 * The common widgets are looked up for every type, and findViewById returns null for ids the
	 * layout lacks. Type-specific fields are filled only for their own group, so cross-city rows
	 * (the KCB types) get only the common widgets.
	 */
	private void createCovertViewId(ViewHolder viewHolder, boolean isSend,
			int msgType, View convertView) {

		viewHolder.isSend = isSend;
		viewHolder.msgType = msgType;
		viewHolder.tvSendTime = (TextView) convertView
				.findViewById(R.id.tv_sendtime);
		viewHolder.tvUserName = (TextView) convertView
				.findViewById(R.id.tv_username);
		viewHolder.btnReload = (Button) convertView
				.findViewById(R.id.btn_reload);
		viewHolder.ivUserHeadReceive = (ImageView) convertView
				.findViewById(R.id.iv_userhead_left);
		viewHolder.ivUserHeadSend = (ImageView) convertView
				.findViewById(R.id.iv_userhead_right);

		if (msgType == ChatMsgEntity.TYPE_TEXT_RECEIVE
				|| msgType == ChatMsgEntity.TYPE_TEXT_SEND
				|| msgType == ChatMsgEntity.TYPE_SOUND_RECEIVE
				|| msgType == ChatMsgEntity.TYPE_SOUND_SEND) {
			// 文字或语音
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.btnTzOk = (Button) convertView
					.findViewById(R.id.btn_tz_ok);
		} else if (msgType == ChatMsgEntity.TYPE_FILE_RECEIVE
				|| msgType == ChatMsgEntity.TYPE_FILE_SEND) {
			// 文件
			viewHolder.rlFile = (RelativeLayout) convertView
					.findViewById(R.id.rl_center_content);
			viewHolder.tvTipForDownload = (TextView) convertView
					.findViewById(R.id.tv_download_file);
			viewHolder.ivContent = (ImageView) convertView
					.findViewById(R.id.iv_chatcontent);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.pbJd = (ProgressBar) convertView
					.findViewById(R.id.pb_jd);
		} else if (msgType == ChatMsgEntity.TYPE_FILE_HZ
				|| msgType == ChatMsgEntity.TYPE_FILE_NOHZ) {
			// 文件
			viewHolder.tvFileHz = (TextView) convertView
					.findViewById(R.id.tv_file_hz_content);
			viewHolder.llFileHz = (LinearLayout) convertView
					.findViewById(R.id.ll_file_hz);
		} else if (msgType == ChatMsgEntity.TYPE_IMAGE_RECEIVE
				|| msgType == ChatMsgEntity.TYPE_IMAGE_SEND) {
			// 图片
			viewHolder.tvJd = (TextView) convertView.findViewById(R.id.tv_jd);
			viewHolder.ivContent = (ImageView) convertView
					.findViewById(R.id.iv_chatcontent);
		} else if (msgType == ChatMsgEntity.TYPE_ZB_DM) {
			viewHolder.tvZbDm = (TextView) convertView
					.findViewById(R.id.tv_dm_content);
		}
	}

	/**
	 * Holds the widget references for one row so that binding does not repeat findViewById; a
	 * field whose view is missing from the layout stays null.
	 */
	public static class ViewHolder {
		public LinearLayout llFileHz;
		public TextView tvChatcontentTip;
		public TextView tvZbDm;
		public TextView tvFileHz;

		public int msgType;
		public boolean isSend;
		public TextView tvSendTime;

		public TextView tvUserName;
		public Button btnReload;
		public ImageView ivUserHeadReceive;
		public ImageView ivUserHeadSend;
		public TextView tvContent;
		public TextView tvTime;

		public Button btnTzOk;

		public ProgressBar pbJd;
		public ImageView ivContent;
		public TextView tvTipForDownload;
		public TextView tvJd;
		public RelativeLayout rlFile;

		/**
		 * The file message id of the row, or "" for other content types; setChatStyle assigns it
		 * on every bind.
		 */
		public String objid;
	}

	// ===================================================================
	// 实现ChatMsgViewAdapterListener的方法
	// ===================================================================

	public void onVoiceSuccess(ChatMsgEntity entity, String upOrDown,
			String localPath, ViewHolder holder) {
		// After an upload the message itself is sent through the latest presenter; after a
		// download the local path is stored on the entity. Other values do nothing, and a null
		// upOrDown throws.
		if (upOrDown.equals("up")) {
			// 上传成功之后
			chatMsgViewPresent.sendMsg(entity, holder);// 向服务器发送消息
		} else if (upOrDown.equals("down")) {
			// 下载之后
			holder.btnReload.setVisibility(View.GONE); // 隐藏重新加载按钮
			entity.setPath(localPath); // 设置下载到本地的路径
		}
	}

	public void onVoiceFailure(ChatMsgEntity entity, String upOrDown,
			ViewHolder holder) {
		if (upOrDown.equals("up")) {
			//上传失败之后
			// 设置内部消息数据状态
			helper.updateSendStatusAndUpload(9, 1,
					entity.getChattime(), entity.getObjid(),
					ChatModelImpl.getUserId(), entity.getFriendid(), appID);
		} else if (upOrDown.equals("down")) {
			// 下载失败之后
			holder.btnReload.setVisibility(View.VISIBLE); // 显示重新加载按钮
		}
	}

	public void onVoiceDoResult(ChatMsgEntity entity, String upOrDown,
			final String localPath, ViewHolder holder) {
		// 下载成功之后
		if (localPath != null) {
			// 语音下载
			helper.updateISDownload(2, localPath, entity.getObjid(),
					ChatModelImpl.getUserId(), appID, entity.getFriendid());

			holder.tvContent.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// A tap while any clip is playing stops it and does not start this one;
					// otherwise this file starts playing.
					if (ChatUntils.getmMediaPlayer().isPlaying()) {
						ChatUntils.getmMediaPlayer().stop();
					} else {
						ChatUntils.playMusic(localPath,
								entity.getPosition());
					}
				}
			});
		}
	}

	// ================================================================
	// 缓存
	// ================================================================

	public MemoryCache memoryCache = new MemoryCache();
	/**
	 * A synchronized map with weak keys, so entries for discarded image views can be
	 * garbage-collected; it is shared with getIcon and showNrImage for every row.
	 */
	public Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Set<String> set = new HashSet<String>(); // 用来存放已经加过任务的图片位置

	public void onImgSuccess(ChatMsgEntity entity, String upOrDown,
			String localPath, ViewHolder holder) {
		// When an upload finishes, the progress text and reload button are cleared before the
		// message is sent.
		if (upOrDown.equals("up")) {
			holder.tvJd.setText("");
			holder.btnReload.setVisibility(View.GONE); // 隐藏重发按钮
			chatMsgViewPresent.sendMsg(entity, holder);
		} else if (upOrDown.equals("down")) {
			// 下载成功
			int degree = PictureUtils.readPictureDegree(localPath);
			Bitmap camerabitmap = PictureUtils.rotaingImageView(degree,
					PictureUtils.getSmallBitmap(localPath, 80, 134));
			if (camerabitmap != null) {
				camerabitmap = PictureUtils.getRoundedCornerBitmap(camerabitmap,
						35);
				holder.ivContent.setImageBitmap(camerabitmap);
			}
			holder.tvJd.setText("");

			// Registers the downloaded local path and object id in the application-wide content
			// list.
			ChatUntils.getListContent(ZnpcApplication.getInstance()
					.getListContent(), entity.getTypeId(),
					localPath, entity.getObjid());
		}
	}

	public void onImgFailure(ChatMsgEntity entity, String upOrDown,
			ViewHolder holder) {
		if (upOrDown.equals("up")) {
			// 上传失败
			// 设置内部消息数据状态
			helper.updateSendStatusAndUpload(9, 1,
					entity.getChattime(), entity.getObjid(),
					ChatModelImpl.getUserId(), entity.getFriendid(), appID);

			holder.tvJd.setText("");
			holder.btnReload.setVisibility(View.VISIBLE); // 显示重发按钮
		} else if (upOrDown.equals("down")) {
			// 下载失败之后
			Bitmap bm = (BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.nopicture));
			bm = PictureUtils.getRoundedCornerBitmap(bm, 35);
			holder.ivContent.setImageBitmap(bm);

			holder.tvJd.setText("");
		}
	}

	public void onImgDoResult(ChatMsgEntity entity, String upOrDown,
			String localPath, ViewHolder holder) {

		// Only a download with a path does anything; unlike onImgSuccess, this method also marks
		// the record as downloaded with value 2.
		if (upOrDown.equals("down") && localPath != null) {

			int degree = PictureUtils.readPictureDegree(localPath);
			Bitmap camerabitmap = PictureUtils.rotaingImageView(degree,
					PictureUtils.getSmallBitmap(localPath, 80, 134));
			if (camerabitmap != null) {
				camerabitmap = PictureUtils.getRoundedCornerBitmap(camerabitmap,
						35);
				holder.ivContent.setImageBitmap(camerabitmap);
			}
			ChatUntils.getListContent(ZnpcApplication.getInstance()
					.getListContent(), entity.getTypeId(),
					localPath, entity.getObjid());

			// 图片下载完成之后
			// 跟新数据库，更新成已下载
			helper.updateISDownload(2, localPath, entity.getObjid(),
					ChatModelImpl.getUserId(), appID, entity.getFriendid());

		}
	}

	public void onImgFireStreamStart(String upOrDown, ViewHolder holder) {
		if (upOrDown.equals("down")) {
			// Only downloads show a start label; for uploads tvJd is left as it is.
			holder.tvJd.setText("正在下载..");
		}
	}

	public void onImgFireStreamProcess(ChatMsgEntity entity, String upOrDown,
			long len, ViewHolder holder) {
		// The percentage is 100.0 * len / totalLen, cut down to an integer, so 512 of 2048 gives
		// 25. A len of 0 shows 0% without dividing.
		int jd;
		if (len == 0) {
			jd = 0;
		} else {
			jd = (int) (100.0 * len / entity.getTotalLen());
		}

		holder.tvJd.setText(jd + "%");
	}

	public void onImgFireStreamFinish(String upOrDown, ViewHolder holder) {
		// Clears the progress label for both directions.
		holder.tvJd.setText("");
	}

}
