/*
 * Binds one chat message's content to its list row views for system, text, image, voice, file,
 * roll-call and @-mention messages, and starts the transfers the message still needs. Each show
 * method first copies the entity's values into instance fields with getValue, then reads the local
 * path, download flag, upload flag and send status from DBHelperChat to choose what the row shows.
 * Image and voice transfers run on a ProgressExecutor through IMManager and report to the
 * ChatMsgViewAdapterListener. File transfers are handed to ChatService, with the entity, listener
 * and holder placed on the ZnpcApplication singleton. Failed sends get a reload button that
 * resends through the given ChatPresent.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAt;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgViewAdapter.ViewHolder;
import com.dortavo.yxx.android.utils.CusTextView;
import com.dortavo.yxx.android.utils.MemoryCache;
import com.dortavo.yxx.android.view.ConfirmDialog;
import com.dortavo.yxx.android.view.HuDongShowImageNoSign;
import com.dortavo.znpc2.student.zb.service.XsZbService;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ParamProviderFactory;
import eb.client.SsoRpcFactory;
import eb.io.StreamMonitor;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance is built per row binding with a context, entity, holder and DB helper; the
 * constructor's entity and holder are what load uses, while the show methods work on the ones
 * passed to them.
 */
public class ChatMsgViewModelImpl implements ChatMsgViewModel{

	private Context ctx;
	private ChatMsgEntity entity;
	private ViewHolder holder;
	private DBHelperChat helper;
	/**
	 * The fields from here to chattime are a snapshot that getValue fills; click listeners created
	 * later read them when fired, so they see whatever the most recent getValue on this instance
	 * stored.
	 */
	private boolean isSend;
	private String desc;
	private int voiceTime;
	private String objid;
	private String friendId;
	private int position;
	private short sendStatus;
	private int hhType;
	private String content;
	private long chattime;
	private ChatMsgViewAdapterListener listener;
	/**
	 * Load-type tags passed to upload, download, load and SendMsgFailure; they choose the transfer
	 * route and which listener callbacks fire.
	 */
	public static final String LOAD_TEXT = "text";
	public static final String LOAD_IMG = "img";
	public static final String LOAD_VOICE = "voice";
	public static final String LOAD_FILE = "file";
	public static final String UP = "up";//上传
	public static final String DOWN = "down";//下载
	/**
	 * Static and shared by every instance; each constructor overwrites it with the app URL, and it
	 * is part of every DB key this class uses.
	 */
	public static String appID = "";
	
	/**
	 * Builds the model for one row and also refreshes the shared appID.
	 */
	public ChatMsgViewModelImpl(Context ctx,ChatMsgEntity entity,ViewHolder holder
			,DBHelperChat helper,ChatMsgViewAdapterListener listener){
		this.entity = entity;
		this.holder = holder;
		this.ctx = ctx;
		this.helper = helper;
		this.listener=listener;
		appID=ParamProviderFactory.getParamProvider().getAppURL();
		
	}

	/**
	 * Must run before any other work in a show method, because the DB lookups and the listeners
	 * below key on these fields.
	 */
	private void getValue(ChatMsgEntity entity){
		this.isSend = entity.isSend();
		this.desc = entity.getDesc();
		this.voiceTime = entity.getVoiceTime();
		this.objid = entity.getObjid();
		this.friendId = entity.getFriendid();
		this.position = entity.getPosition();
		this.sendStatus = entity.getStatus();
		this.hhType = entity.getHhType();
		this.content = entity.getText();
		this.chattime = entity.getChattime();
	}
	
	/**
	 * Fills the tvFileHz text only when ChatModelImpl.isShowHzMsg accepts this message's type id,
	 * the current user and its jsz value; otherwise the view is left as it was.
	 */
	@Override
	public void showNrSys(ChatMsgEntity entity, ViewHolder holder) {
		getValue(entity);
		if(ChatModelImpl.isShowHzMsg(entity.getTypeId(),ChatModelImpl.getUserId(),entity.getJsz())){
			holder.tvFileHz.setText(entity.getDesc());
		}
	}

	/**
	 * Shows plain text, turning bracketed expression codes into images, and finally lets
	 * SendMsgFailure decide whether the reload button shows.
	 */
	@Override
	public void showNrText(final ChatMsgEntity entity, final ViewHolder holder
			, ChatPresent present) {
		getValue(entity);
		final String[] texts = ctx.getResources().getStringArray(R.array.default_smiley_texts4);
		// With no content view the method only logs and returns, so no long-click menu is attached
		// and no failure check runs.
		if(holder.tvContent==null){
			System.out.println("TVConntent is Null:"+desc);
		}else{
			// Only sent messages are forced to black; received ones keep the view's existing
			// color.
			if(isSend){
				holder.tvContent.setTextColor(Color.BLACK);
			}
			holder.tvContent.setText(desc);
			holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// The check reads entity.getText() but the shown text comes from desc; both brackets
			// must be present, for example "[smile]", before Expressions.replace runs, and the
			// time label is then cleared.
			if(entity.getText().contains("[") && entity.getText().contains("]")){
				holder.tvContent.setText(Expressions.replace(ctx, desc,texts,
						Expressions.DEFAULT_SMILEY_RES_IDS4));
				holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.tvTime.setText("");
			}
			holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					CusTextView cus = new CusTextView(ctx,holder.tvContent);
					holder.tvContent.setTextColor(ctx.getResources().getColor(R.color.cus_bg_theme));
					PopupWindow mPopupWindow = cus.getPopupWindowsInstance(isSend);
					mPopupWindow.showAsDropDown(holder.tvContent);
					// Returning false leaves the long press unconsumed, so other touch handling on
					// the view still runs after the popup opens.
					return false;
				}
			});
			SendMsgFailure(entity,holder,LOAD_TEXT, present);
		}
	}
	
	/**
	 * Chooses between cached bitmap, decoded file, download button and placeholder, then starts an
	 * upload or shows resend for outgoing images.
	 */
	@Override
	public void showNrImage(final ChatMsgEntity entity, final ViewHolder holder
			, final MemoryCache memoryCache,final Map<ImageView,String> imageViews
			, final Set<String> set, ChatPresent present) {
		getValue(entity);
		// Lookup in the default download settings; only the exact string "true" makes load
		// download at once instead of showing a button.
		String dowloadWay = ChatModelImpl.getDefaultDownloadStatus().get(LOAD_IMG);
 	    // The DB path wins; the entity's own path is only the fallback when the DB holds none.
 	    String path = helper.getPath(objid, ChatModelImpl.getUserId(), appID, friendId, content);
		if(Utils.isEmpty(path)){
			path = entity.getPath();
		}
		int downloadflag = helper.isLoadStatus("setdownload",
				objid,ChatModelImpl.getUserId(),appID,friendId,chattime);
		// The map entry for this view is written before the reuse check, which reads the same map.
		imageViews.put(holder.ivContent, path);
		if(ChatUntils.imageViewReused(path, holder.ivContent,imageViews)){
			if (!Utils.isEmpty(path) && !new File(path).exists()) {
				holder.ivContent.setImageResource(R.drawable.nopicture);
			}
		}else{
			holder.ivContent.setImageResource(R.drawable.nopicture);
		}
		
		// A cached bitmap is shown first with corner radius 25; a fresh decode below replaces it
		// with radius 35.
		Bitmap bitmap = memoryCache.get(path);
		if(bitmap!=null){
			bitmap = PictureUtils.getRoundedCornerBitmap(bitmap, 25);
			holder.ivContent.setImageBitmap(bitmap);
		}
		
		// No path known: download flag 0 gives the download icon and 1 the reload icon, so flag 1
		// never auto-downloads even when the setting is "true"; any other flag leaves the
		// placeholder.
		if (Utils.isEmpty(path)) {
			if(downloadflag == 0){
				load(dowloadWay, R.drawable.download,LOAD_IMG);
			}else if(downloadflag == 1){
				load(dowloadWay, R.drawable.reload,LOAD_IMG);
			}
		} else if (new File(path).exists()) {
			int degree = PictureUtils.readPictureDegree(path);
			try {
				// Decodes a reduced bitmap with the bounds 80 and 134, rotated by the degree read
				// from the file, and caches it under its path.
				Bitmap bitmap1 = PictureUtils.rotaingImageView(degree, PictureUtils.getSmallBitmap(path, 80, 134));
				if (bitmap1 != null) {
					memoryCache.put(path, bitmap1);
					imageViews.put(holder.ivContent, path);
					if (!ChatUntils.imageViewReused(path, holder.ivContent,imageViews)) {
						bitmap1 = PictureUtils.getRoundedCornerBitmap(bitmap1,35);
						holder.ivContent.setImageBitmap(bitmap1);
					}
				} else {
					holder.ivContent.setImageResource(R.drawable.nopicture);
				}
			}catch (OutOfMemoryError e) {
				holder.ivContent.setImageResource(R.drawable.nopicture);
			}
			int uploadflag = helper.isLoadStatus("setupload", objid, ChatModelImpl.getUserId(),
					appID,friendId,chattime);
			int sendStatus = helper.getSendStatus(entity.getPackedid(),objid,
					ChatModelImpl.getUserId(), appID,friendId,content,chattime);
			// Only outgoing messages whose upload flag is 0 or 1 are acted on. Send status 1
			// restarts the upload, moving the row to upload flag 3 first as showNrFile does, so
			// a redraw does not start it again; 9 offers the resend button instead.
			if(isSend&&(uploadflag==0||uploadflag==1)&&sendStatus==ChatMsgEntity.STATUS_SUCCESS){
				Log.i("push","上传Upload:"+entity.getPackedid());
				helper.updateSendStatusAndUpload(999, 3, entity.getChattime(), objid, ChatModelImpl.getUserId(),
						friendId, ChatModelImpl.appID);
				upload(entity,ChatMsgViewModelImpl.LOAD_IMG,holder);
			}else if(isSend&&(uploadflag==0||uploadflag==1)&&sendStatus == ChatMsgEntity.STATUS_FAILED){
				SendMsgFailure(entity,holder,LOAD_IMG, present);
			}
		} else {
			// Path known but file gone: flags 0 and 1 offer a fresh download, other flags keep the
			// placeholder.
			if(downloadflag==1||downloadflag==0){
				load(dowloadWay, R.drawable.download,LOAD_IMG);
			}else{
				holder.ivContent.setImageResource(R.drawable.nopicture);
			}
		}
		// The path is copied into a final local so both listeners can use it; an empty value is
		// looked up again from the DB when tapped.
		final String paths = path; 
		if (holder.ivContent != null) {
		holder.ivContent.setOnClickListener(new View.OnClickListener() {
			String localPath;
			@Override
			public void onClick(View v) {
				try {
		            localPath = paths;
		            if(Utils.isEmpty(localPath)){
		            	localPath = helper.getPath(objid, ChatModelImpl.getUserId(),
		            			appID,friendId,content);
		            }
					// When both lookups yield null, new File throws NullPointerException, which
					// the catch turns into a short toast.
					File f = new File(localPath);
					if (f.exists()) {
						Intent intent = new Intent();
						intent.putExtra("path", localPath);
						intent.putExtra("isSign", false);
						intent.putStringArrayListExtra("imgTotalNumPath",(ArrayList<String>)ZnpcApplication.getInstance().getListContent());
						intent.putExtra("position", 0);
						intent.setClass(ctx, HuDongShowImageNoSign.class);
						ctx.startActivity(intent);
					}
				} catch (NullPointerException e) {
					DialogUtils.showShortToast(ctx,"图片未下载");
				}
			}
		});
		// Long press forwards the image only if the file exists; it returns false so the press is
		// not consumed.
		holder.ivContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String localPath = paths;
				if(Utils.isEmpty(localPath)){
	            	localPath = helper.getPath(objid, ChatModelImpl.getUserId(),
	            			appID,friendId,content);
	            }
				File f = new File(localPath);
				if(f.exists()){
					ChatUntils.forwardImge(ctx,localPath,entity,ZnpcApplication.getInstance().getListContent(),helper);
				}
				return false;
			}
		});
		}else{
			Log.e("TAG","holder.ivContent is null!");
		}
	}
	
	
	/**
	 * Shows the duration label and direction-dependent speaker icon, then decides on download,
	 * upload or resend the same way as showNrImage.
	 */
	@Override
	public void showNrSound(ChatMsgEntity entity, ViewHolder holder
			, ChatPresent present) {
		getValue(entity);
		String dowloadWay = ChatModelImpl.getDefaultDownloadStatus().get(LOAD_VOICE);
		// A duration of 0 shows desc instead; for example 7 becomes the label 7".
		if (voiceTime == 0) {
			holder.tvTime.setText(desc);
		} else {
			holder.tvTime.setText(voiceTime+"\"");
		}
		holder.tvContent.setText("");
		// Received messages put the icon on the left, sent messages on the right; the
		// missing-voice icon below follows the same sides.
		if(!isSend){
			holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_left
							, 0, 0, 0);
		}else{
			holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0
					, R.drawable.chatto_voice_playing_f3, 0);
		}

		String dbPath = helper.getPath(objid, ChatModelImpl.getUserId(),
				appID,friendId,content);
		if(Utils.isEmpty(dbPath)){
			dbPath = entity.getPath();
		}
		int downloadflag = helper.isLoadStatus("setdownload", objid,ChatModelImpl.getUserId(),appID,friendId,chattime);
		if(Utils.isEmpty(dbPath)){
			if(downloadflag==0){
				load(dowloadWay, R.drawable.download,LOAD_VOICE);
			}else if(downloadflag==1){
				load(dowloadWay, R.drawable.reload,LOAD_VOICE);
			}
		}else if(new File(dbPath).exists()){
			int uploadflag = helper.isLoadStatus("setupload", objid, ChatModelImpl.getUserId(),
					appID,friendId,chattime);
			int sendStatus = helper.getSendStatus(entity.getPackedid(),objid,ChatModelImpl.getUserId(), appID,
					friendId,content,chattime);
			// Status success with upload flag 0 or 1 moves the row to upload flag 3 before
			// uploading, so a redraw of the row does not upload again.
			if(isSend&&(uploadflag==0||uploadflag==1)&&sendStatus == ChatMsgEntity.STATUS_SUCCESS){
				helper.updateSendStatusAndUpload(999, 3, entity.getChattime(), objid, ChatModelImpl.getUserId(),
						friendId, ChatModelImpl.appID);
				upload(entity,ChatMsgViewModelImpl.LOAD_VOICE,holder);
			}else if(isSend&&(uploadflag==0||uploadflag==1)&&sendStatus == ChatMsgEntity.STATUS_FAILED){
				SendMsgFailure(entity,holder,LOAD_VOICE, present);
			}
		}else{
			if(downloadflag==0||downloadflag==1){
				load(dowloadWay, R.drawable.download,LOAD_VOICE);
			}else{
				if(!isSend){
					holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.novoice, 0, 0, 0);
				}else{
					holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.novoice, 0);
				}
			}
		}
	 
		
		
		// Any tap while the shared player is playing just stops it; the next tap plays this clip
		// from the path read from the DB at that moment.
		holder.tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ChatUntils.getmMediaPlayer().isPlaying()) {
							ChatUntils.getmMediaPlayer().stop();
						} else {
							String localPath = helper.getPath(objid, ChatModelImpl.getUserId(),
									appID,friendId,content);
							ChatUntils.playMusic(localPath,position);
						}
					}
				});
	}

	/**
	 * Shows a file row whose tip text and reload button follow the DB flags, and opens or forwards
	 * the file on tap or long press.
	 */
	@Override
	public void showNrFile(ChatMsgEntity entity, ViewHolder holder
			, ChatPresent present) {
		getValue(entity);
		String dowloadWay = ChatModelImpl.getDefaultDownloadStatus().get(LOAD_FILE);
		
		if (isSend) {
			holder.tvContent.setTextColor(ctx.getResources().getColor(R.color.bl));
			if (holder.tvTipForDownload != null)
			holder.tvTipForDownload.setTextColor(ctx.getResources().getColor(R.color.bl));
		}

		String path = helper.getPath(objid,ChatModelImpl.getUserId(), appID,friendId,content);
		if(Utils.isEmpty(path)){
			path = entity.getPath();
		}
		File file = new File(path);
		// An empty description is replaced with the file's name, so a path ending in "b.pdf" shows
		// "b.pdf".
		if (Utils.isEmpty(desc)&&!Utils.isEmpty(path)) {
    		desc = file.getName();
    	}
		ChatUntils.sendFileIconStyle(desc, holder, position);
		int downloadflag = helper.isLoadStatus("setdownload", objid,
				ChatModelImpl.getUserId(),appID,friendId,chattime);
		if(Utils.isEmpty(path)){
			if(downloadflag==0){
				if(holder.tvTipForDownload!=null)holder.tvTipForDownload.setText("未下载");
				load(dowloadWay, R.drawable.download,LOAD_FILE);
			}else if(downloadflag==1){
				if(holder.tvTipForDownload!=null)holder.tvTipForDownload.setText("下载失败");
				load(dowloadWay, R.drawable.reload,LOAD_FILE);
			}
		}else if(file.exists()){
			int uploadflag = helper.isLoadStatus("setupload", objid, ChatModelImpl.getUserId(),
					appID,friendId,chattime);
			int sendStatus = helper.getSendStatus(entity.getPackedid(),objid,ChatModelImpl.getUserId(), appID,
					friendId,content,chattime);
			if(isSend&&(uploadflag==0||uploadflag==1)&&sendStatus == ChatMsgEntity.STATUS_SUCCESS){
				helper.updateSendStatusAndUpload(999, 3, entity.getChattime(), objid, ChatModelImpl.getUserId(), 
						friendId, ChatModelImpl.appID);
				if(holder.tvTipForDownload!=null){
					holder.tvTipForDownload.setText("发送中");
					holder.btnReload.setVisibility(View.GONE);
				}
				upload(entity,ChatMsgViewModelImpl.LOAD_FILE,holder);
			}else if(isSend&&uploadflag==3&&sendStatus == ChatMsgEntity.STATUS_SUCCESS){
				boolean isRun = AndroidUtils.isServiceRunning(ctx,"com.dortavo.yxx.android.hd.hh.chat.tests.ChatService");
				if(isRun){
					ChatService.setEntity(entity);
					ChatService.setListener(listener);
					ChatService.setHolder(holder);
					// Precondition: in this branch the context must be a ChatActivity or the cast
					// throws ClassCastException.
					ChatService.setActivity((ChatActivity)ctx);
				}else{
					// The service is gone, so the flag-3 upload is shown as failed and the resend
					// button is set up.
					holder.btnReload.setVisibility(View.VISIBLE);
					holder.tvTipForDownload.setText("发送失败");
					SendMsgFailure(entity,holder,LOAD_FILE, present);
				}
			}else if(isSend&&(uploadflag==0||uploadflag==1)&&sendStatus == ChatMsgEntity.STATUS_FAILED){
				holder.btnReload.setVisibility(View.VISIBLE);
				holder.tvTipForDownload.setText("发送失败");
				SendMsgFailure(entity,holder,LOAD_FILE, present);
			}else if(isSend&&uploadflag==2&&sendStatus==ChatMsgEntity.STATUS_SUCCESS){
				if(holder.tvTipForDownload!=null){
					holder.btnReload.setVisibility(View.GONE);
					holder.tvTipForDownload.setText("已发送");
				}
				
			}else 	if(!isSend&&holder.tvTipForDownload!=null){
				holder.btnReload.setVisibility(View.GONE);
				holder.tvTipForDownload.setText("已下载");
			}
		}else{
			// Flags 0 and 1 show the unknown icon and offer a download; any other flag shows the
			// deleted-file icon and text.
			if(downloadflag==1||downloadflag==0){
				if(holder.ivContent!=null){
					holder.ivContent.setImageResource(R.drawable.unknow);
				}
				load(dowloadWay, R.drawable.download,LOAD_FILE);
			}else{
				if(holder.ivContent!=null){
					holder.ivContent.setImageResource(R.drawable.filenoexit);
				}
				holder.tvContent.setText("文件被删除");
			}
		}
		final String paths = path;
		if(holder.rlFile!=null){
			holder.rlFile.setOnClickListener(new View.OnClickListener() {
				String localPath;
				@Override
				public void onClick(View v) {
					try {
						localPath = paths;
						if(Utils.isEmpty(localPath)){
			            	localPath = helper.getPath(objid, ChatModelImpl.getUserId(),
			            			appID,friendId,content);
			            }
						File f = new File(localPath.trim());
						if (f.exists()) {
							// Takes the part after the last slash as the file name, so
							// "/sdcard/a/b.pdf" yields "b.pdf".
							String pathfrom = localPath.substring(localPath.trim().lastIndexOf("/") + 1);
							Intent intent = ChatUntils.openFileWay(ctx,pathfrom,desc,f,listener);
							ctx.startActivity(intent);
						}
					} catch (Exception e) {
						System.out.println("ExceptioN:"+e.getMessage());
						e.printStackTrace();
					}
				}
			});
			

			// Forwards whatever path it finds without checking that the file exists, unlike the
			// image long press.
			holder.rlFile.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					String localPath = paths;
					if(Utils.isEmpty(localPath)){
		            	localPath = helper.getPath(objid, ChatModelImpl.getUserId(),
		            			appID,friendId,content);
		            }
					ChatUntils.forwardFile(ctx,localPath,position,hhType);
					return false;
				}
			});
		}
		
	}
	
	/**
	 * Works on the entity and holder given to the constructor, not on those passed to a show
	 * method.
	 */
	private void load(String dowloadWay,int drawableId,final String loadType){
		// Auto-downloads only when the setting is "true" and the icon is not the reload icon;
		// otherwise it shows the button with the given icon.
		if (dowloadWay.equals("true")&&drawableId!=R.drawable.reload) {
			download(entity,loadType,holder);
		}else{
			holder.btnReload.setVisibility(View.VISIBLE);
			holder.btnReload.setBackgroundResource(drawableId);
			// A tap hides the button and resets its icon to reload before downloading, so a failed
			// retry later shows reload.
			holder.btnReload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.btnReload.setVisibility(View.GONE);
					holder.btnReload.setBackgroundResource(R.drawable.reload);
					download(entity,loadType,holder);
				}
			});
		}
	}
	
	/**
	 * Files go to ChatService with "upordown" set to "up"; images and voice upload on a background
	 * executor.
	 */
	@Override
	public void upload(final ChatMsgEntity entity,final String loadType,final ViewHolder holder){

		if(loadType.equals(LOAD_FILE)){
			Intent it = new Intent(ctx,ChatService.class);
			// The service reads the entity, listener and holder from the application singleton, so
			// they must be set before startService.
			ZnpcApplication.getInstance().setListEntity(entity);
			ZnpcApplication.getInstance().setListener(listener);
			ZnpcApplication.getInstance().setHolder(holder);
			it.putExtra("upordown", "up");
			ctx.startService(it);
		}else{
			final ProgressExecutor<Void> upload = new ProgressExecutor<Void>(null,
					R.drawable.progress_bar_loading) {
				@Override
				public Void execute() throws Exception {
					// Results arrive only through this callback; doResult below does nothing.
					eb.pub.Callback<String> callback = new eb.pub.Callback<String>() {
						@Override
						public void onFailure(Throwable caught) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgFailure(entity, UP, holder);
							}else if(loadType.equals(LOAD_VOICE)){
								listener.onVoiceFailure(entity, UP, holder);
							}
						}

						@Override
						public void onSuccess(String t) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgSuccess(entity, UP, t, holder);
							}else if(loadType.equals(LOAD_VOICE)){
								listener.onVoiceSuccess(entity, UP, t, holder);
							}
						}
					};
					// Progress events reach the listener only for images; voice uploads report
					// just success or failure.
					StreamMonitor monitor = new StreamMonitor() {
						@Override
						public void fireStreamStart(String name) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgFireStreamStart(UP, holder);
							}
						}

						@Override
						public void fireStreamProcess(String name, long times,
								long len) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgFireStreamProcess(entity,UP,len, holder);
							}
						}

						@Override
						public void fireStreamFinish(String name, long total) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgFireStreamFinish(UP, holder);
							}
						}

						@Override
						public void fireInterruped(String name, long times,
								long len) {

						}
					};
					// The upload is keyed by the message's objid.
					IMManager.processUploadMessage(entity.getObjid(), callback,
							monitor);
					return null;
				}

				@Override
				public void doResult(Void t) {

				}

			};
			upload.start();
		}
	}
	
	/**
	 * Mirrors upload with "down" for files; for images and voice the executor returns the local
	 * path from IMManager.
	 */
	@Override
	public void download(final ChatMsgEntity entity,final String loadType,final ViewHolder holder){
		if(loadType.equals(LOAD_FILE)){
			Intent it = new Intent(ctx,ChatService.class);
			ZnpcApplication.getInstance().setListEntity(entity);
			ZnpcApplication.getInstance().setListener(listener);
			ZnpcApplication.getInstance().setHolder(holder);
			it.putExtra("upordown", "down");
			ctx.startService(it);
		}else{
			final ProgressExecutor<String> downloadImg = new ProgressExecutor<String>(null,
					R.drawable.progress_bar_loading) {
				@Override
				public String execute() throws Exception {
					eb.pub.Callback<String> callback = new eb.pub.Callback<String>() {
						@Override
						public void onFailure(Throwable caught) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgFailure(entity, DOWN, holder);
							}else if(loadType.equals(LOAD_VOICE)){
								listener.onVoiceFailure(entity, DOWN, holder);
							}
						}

						@Override
						public void onSuccess(String localPath) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgSuccess(entity, DOWN, localPath, holder);
							}else if(loadType.equals(LOAD_VOICE)){
								listener.onVoiceSuccess(entity, DOWN, localPath, holder);
							}
						}
					};
					StreamMonitor monitor = new StreamMonitor() {
						@Override
						public void fireStreamStart(String name) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgFireStreamStart(DOWN, holder);
							}
						}

						@Override
						public void fireStreamProcess(String name, long times,
								long len) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgFireStreamProcess(entity,DOWN,len, holder);
							}
						}

						@Override
						public void fireStreamFinish(String name, long total) {
							if(loadType.equals(LOAD_IMG)){
								listener.onImgFireStreamFinish(DOWN, holder);
							}
						}

						@Override
						public void fireInterruped(String name, long times,
								long len) {
						}

					};
					ChatUntils.splitFileName(entity.getDesc());
					String localPath = IMManager.processDownloadMessage(entity.getObjid(),
							entity.getTotalLen(), callback, monitor);
					return localPath;
				}
				// A non-null path also triggers the DoResult callback, so one download can reach
				// the listener through both onSuccess and DoResult.
				@Override
				public void doResult(String localPath) {
					if (localPath != null) {
						if(loadType.equals(LOAD_IMG)){
							listener.onImgDoResult(entity, DOWN, localPath, holder);
						}else if(loadType.equals(LOAD_VOICE)){
							listener.onVoiceDoResult(entity, DOWN, localPath, holder);
						}
					}
				}
			};
			downloadImg.start();
		}
	}
	
	
	/**
	 * Sends the message asynchronously and records the outcome on the entity and in the DB.
	 */
	@Override
	public void sendMsg(final ChatMsgEntity entity,final ViewHolder holder) {
		final String userId = ChatModelImpl.getUserId();
		eb.pub.Callback<MsgParse> callback = new eb.pub.Callback<MsgParse>() {
				@Override
				public void onFailure(Throwable caught) {
					// On failure the row gets send status 9 and upload flag 1, which
					// SendMsgFailure and the show methods read back.
					entity.setStatus(ChatMsgEntity.STATUS_FAILED);
					helper.updateSendStatusAndUpload(9, 1,entity.getChattime(), entity.getObjid(),
							ChatModelImpl.getUserId(),entity.getFriendid(),appID);
				}
				@Override
				public void onSuccess(MsgParse result) {
					Log.i("push","SENDMSG-UPLOADSUCCESS:"+result.getId());
					String packid  = result.getId();
					// On success the server id is stored as packid, and the row gets send status 1
					// and upload flag 2.
					entity.setStatus(ChatMsgEntity.STATUS_SUCCESS);
					entity.setPackedid(packid);
					helper.updatePackid(packid,ChatMsgEntity.STATUS_SUCCESS,entity.getChattime(), objid, userId, entity.getFriendid());
					helper.updateSendStatusAndUpload(1, 2, entity.getChattime(), entity.getObjid(), 
							ChatModelImpl.getUserId(),entity.getFriendid(),appID);
				}
			};
			// hhType 1 sends as group or discussion; 0 and any other value send as a single chat.
			boolean isQunOrDiscus = false;
			if (entity.getHhType() == 0) {
				isQunOrDiscus = false;
			} else if(entity.getHhType() == 1){
				isQunOrDiscus = true;
			}
			IMManager.asyncSendMessage0(ctx,entity.getFriendid(),
					entity.getMsg(), isQunOrDiscus, callback,R.drawable.progress_bar_loading);
	}

	/**
	 * Reads the send status from the DB, not from the entity; only status failed shows the reload
	 * button, any other status hides it.
	 */
	@Override
	public void SendMsgFailure(final ChatMsgEntity entity, final ViewHolder holder
			,final String loadType, final ChatPresent chatPresent) {
		int sendStatus = helper.getSendStatus(entity.getPackedid(),objid,
				ChatModelImpl.getUserId(), appID,friendId,content,chattime);
		if(sendStatus == ChatMsgEntity.STATUS_FAILED){
			holder.btnReload.setBackgroundResource(R.drawable.reload);
			holder.btnReload.setVisibility(View.VISIBLE);
			holder.btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Resends with type code 8 for files, 5 for images, 3 for voice with its
					// duration, and 1 for text, which resends desc instead of a path.
					if(loadType.equals(LOAD_FILE)){
						chatPresent.sendMessage(ctx, null, entity, entity.getPath(),
   	     					 hhType, 8, 0);
					}else if(loadType.equals(LOAD_IMG)){
						chatPresent.sendMessage(ctx, null, entity, entity.getPath(),
	     					 hhType, 5, 0);
					}else if(loadType.equals(LOAD_VOICE)){
						chatPresent.sendMessage(ctx, null, entity, entity.getPath(),
	     					 hhType, 3, entity.getVoiceTime());
					}else if(loadType.equals(LOAD_TEXT)){
						chatPresent.sendMessage(ctx, null, entity, desc,
	     					 hhType, 1, 0);
					}
				}
			});
		}else{
			holder.btnReload.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the roll-call text; a tap opens a confirm dialog only when entity.isDm() is true.
	 */
	@Override
	public void showNrDm(final ChatMsgEntity entity, ViewHolder holder) {
		getValue(entity);
		holder.tvZbDm.setText(entity.getDesc());
		holder.tvZbDm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(entity.isDm()){
					final ConfirmDialog confirmDialog = new ConfirmDialog(ctx, R.drawable.icon_warning,
							"点名", "你到了吗？", "确定","取消");
					confirmDialog.show();
					confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
						@Override
						public void  doConfirm() {
							// Values are read when the user confirms, then the check-in RPC runs
							// on the executor with the current user id.
							final String url = ParamProviderFactory.getParamProvider().getAppURL();
							final String kcID = ZnpcApplication.getKcId();
							final String ksh = ChatModelImpl.getUserId();
							ProgressExecutor<Void> check = new ProgressExecutor<Void>(
									ctx, R.drawable.progress_bar_loading) {
								@Override
								public Void execute() throws Exception {
									XsZbService service = SsoRpcFactory
											.getSsoFactory(url).createService(
													XsZbService.class);
									service.checkIn(kcID, ksh);
									return null;
								}

								// Both success and error close the dialog; the error case shows
								// the exception's message as a toast.
								@Override
								public void doResult(Void t) {
									Toast.makeText(ctx, "签到成功", Toast.LENGTH_SHORT).show();
									confirmDialog.dismiss();
								}

								@Override
								public void doException(Exception ex) {
									Toast.makeText(ctx, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
									confirmDialog.dismiss();
								}

							};
							check.start();
						}

						@Override
						public void doCancel() {
							confirmDialog.dismiss();
						}

					});
				}
			}
		});
		
	}

	/**
	 * Builds the text from the message's item list, so the local content hides the content field
	 * here.
	 */
	@Override
	public void showNrAt(ChatMsgEntity entity, ViewHolder holder) {
		getValue(entity);
		List<NrObject> listNr = entity.getMsg().list();
		StringBuffer content = new StringBuffer();
		for(NrObject nr : listNr){
			// Items NrAt.isMe accepts become "@" plus href plus a space, others a space plus desc;
			// items with href "X" and desc "hi" give "@X  hi".
			if(NrAt.isMe(nr.getId())){
				content.append("@"+nr.getHref()+" ");
			}else{
				content.append(" "+nr.getDesc());
			}
		}
		holder.tvContent.setText(content);
		holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

}
