/*
 * Runs one chat file upload or download in a started Android service, chosen by the intent extra
 * upordown. Each start copies the current message entity, list row holder and listener from the
 * application object into static fields, builds a ChatMsgViewPresent from them, and launches a
 * MyThread that captures those values. The thread hands IMManager a result callback and a
 * StreamMonitor; the monitor posts progress messages and the callbacks post finish or failure
 * messages to a Handler on the main looper, which updates the row's tip text, progress bar and
 * reload button. Both callbacks write the outcome to the chat database and stop the service.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelperChat;

import eb.io.StreamMonitor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatService extends Service {
	
	/**
	 * Replaced with a new DBHelperChat on every start command; the upload and download callbacks
	 * read this field when they fire, so they use the most recent helper.
	 */
	DBHelperChat helper;
	public static ChatMsgEntity entity;
	public static ChatMsgViewAdapter.ViewHolder holder;
	public static ChatMsgViewAdapterListener listener;
	public static ChatMsgViewPresent present;
	/**
	 * Read once, when the class is loaded (null when no chat screen was opened yet, as for the live
	 * room). Later starts reuse this value unless setActivity replaces it, and it supplies the
	 * presenter's context.
	 */
	public static ChatActivity activity = (ChatActivity) ZnpcApplication.getChatActivity();
	/**
	 * Holds the latest non-null start intent so the callbacks can pass it to stopService.
	 */
	Intent intent;
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		helper = new DBHelperChat(this);
		// A null intent starts no transfer and leaves the static fields as they were.
		if(intent != null){
			Log.i("push", "聊天服务");
			this.intent = intent;
			// Expected to be "up" or "down"; MyThread starts nothing for any other value.
			String type = intent.getStringExtra("upordown");
			
			// These statics are overwritten on every start. Each transfer keeps the entity, holder
			// and presenter of its own start (MyThread), so a newer start does not change which
			// row an earlier transfer updates.
			entity = ZnpcApplication.getInstance().getListEntity();
			listener = ZnpcApplication.getInstance().getListener();
			holder = ZnpcApplication.getInstance().getHolder();
			present = new ChatMsgViewPresent(activity, entity, holder, helper, listener);
			MyThread thread = new MyThread(type);
			thread.start();
		}
		return super.onStartCommand(intent, 3, startId);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	};
	
	
	/**
	 * Starts one transfer; its three fields are initialised inside the constructor, which
	 * onStartCommand calls right after setting the statics, so they hold that start's values.
	 */
	private class MyThread extends Thread{
		public Handler myHandler;
		public String type;
		ChatMsgEntity entity = getEntity();
		ChatMsgViewAdapter.ViewHolder holder = getHolder();
		ChatMsgViewPresent present = getPresent();
		public MyThread(String type) {
			this.type = type;
		}
		
		@Override
		public void run() {
			super.run();
			Looper.prepare();
			// Bound to the main looper, so handleMessage runs on the UI thread and may touch the
			// row's views whichever thread posts the message.
			myHandler = new Handler(getMainLooper()) {
				
				@Override
				public void handleMessage(Message msg) {
					// Every message carries the transfer's shared map; its tip string is shown
					// first, before the what code picks the bar and button state.
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					ChatMsgEntity entity = MyThread.this.entity;
					// A redrawn row of this transfer's message hands its holder over by setHolder.
					ChatMsgViewAdapter.ViewHolder holder = getEntity() == entity ? getHolder() : MyThread.this.holder;
					String tip = (String) map.get("tip");
					holder.tvTipForDownload.setText(tip);
					// The what codes come from the senders below: 0 from fireStreamProcess with
					// arg1 as progress, 1 from onSuccess, 2 from onFailure, which shows the reload
					// button.
					switch(msg.what){
					case 0:
						int jd = msg.arg1;
						holder.btnReload.setVisibility(View.GONE);
						holder.pbJd.setVisibility(View.VISIBLE);
						// Max is reset on each progress message to the entity's total length, so
						// arg1 is read against that total; for example progress 512 of a total of
						// 2048 fills a quarter of the bar.
						holder.pbJd.setMax(entity.getTotalLen());
						holder.pbJd.setProgress(jd);
						break;
					case 1:
						holder.pbJd.setVisibility(View.GONE);
						holder.btnReload.setVisibility(View.GONE);
						break;
					case 2:
						holder.pbJd.setVisibility(View.GONE);
						holder.btnReload.setVisibility(View.VISIBLE);
						break;
					}
				}
			
			};
				
			try {
				// A null type makes equals throw; that exception, like any other thrown while
				// starting the transfer, is only logged below and nothing is posted to the handler
				// from here.
				if(type.equals("up")){
					upload(myHandler, entity, holder, present);
				}else if(type.equals("down")){
					download(myHandler, entity);
				}
			} catch (Exception e) {
				Log.d("ChatService", "异常2");
			}
		}
	}
	
	/**
	 * Builds the result callback and the progress monitor for one upload and registers both with
	 * IMManager under the message's objid; the row is changed only through messages to myHandler.
	 */
	public  void upload(final Handler myHandler, final ChatMsgEntity entity,
			final ChatMsgViewAdapter.ViewHolder holder, final ChatMsgViewPresent present){
		final String objid = entity.getObjid();
		// One map is reused by every message of this upload, each sender overwriting its tip
		// before sending.
		final Map<String, Object>  map = new HashMap<String, Object>();
		final eb.pub.Callback<String> callback = new eb.pub.Callback<String>() {

			@Override
			public void onFailure(Throwable caught) {
				// Records the failure in the chat database, keyed by the entity's chat time,
				// objid, user, friend and app id, then stops the service before posting the
				// failure message.
				helper.updateSendStatusAndUpload(9, 1, entity.getChattime(), entity.getObjid(), ChatModelImpl.getUserId(), entity.getFriendid(), ChatModelImpl.appID);
				stopService(intent);
				Message msg = myHandler.obtainMessage();
				map.put("tip", "发送失败");
				msg.obj = map;
				msg.what = 2;
				msg.sendToTarget();
			}

			@Override
			public void onSuccess(String t) {
				// The presenter completes the send for this entity and holder before the service
				// stops and the success message is posted.
				present.sendMsg(entity , holder);
				stopService(intent);
				Message msg = myHandler.obtainMessage();
				map.put("tip", "发送成功");
				msg.obj = map;
				msg.what = 1;
				msg.sendToTarget();
			}
		};
		
		StreamMonitor monitor = new StreamMonitor() {
			private MessageObject mo;

			// Reads the stored MessageObject for objid on first use and caches it; a null read is
			// not cached, so the next call reads again.
			private MessageObject getFile() throws IOException {
				if (mo == null) {
					mo = MessageObjectFile.read(objid);
					if (mo != null) {
						mo.setObjid(objid);
					}
				}
				return mo;
			}

			@Override
			public void fireStreamStart(String msgId) {
				Log.d("ChatService", "FileStart");
				try {
					// The upload flag is set to 1 here and again on each progress call, and to 2
					// at finish.
					IMManager.setUplaodFlag(getFile(),
							(short) 1);
				} catch (IOException e) {
					Log.d("ChatService", e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void fireStreamProcess(String msgId, long totalLen, long progress) {
				Message msg = myHandler.obtainMessage();
				map.put("tip", "发送中");
				msg.obj = map;
				msg.what = 0;
				try {
					IMManager.setUplaodFlag(getFile(),(short) 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				msg.arg1 = (int) progress;
				msg.sendToTarget();
			}

			@Override
			public void fireStreamFinish(String msgId, long totalLen) {
				Log.d("ChatService", "FileFinish");
				try {
					IMManager.setUplaodFlag(getFile(),(short) 2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The monitor reports the end of the stream only through callback.onSuccess;
				// onFailure is left for IMManager to call.
				callback.onSuccess("uploadfinish");
			}

			@Override
			public void fireInterruped(String msgID, long totalLen,long ReadLen) {

			}
		};
		IMManager.processUploadMessageByService(objid, callback, monitor);
	}
	
	/**
	 * Follows the same pattern as upload for a download, but returns IMManager's result string,
	 * and the success callback receives the local file path.
	 */
	public  String download(final Handler myHandler, final ChatMsgEntity entity) {

		final String objid = entity.getObjid();
		final Map<String, Object>  map = new HashMap<String, Object>();
		final eb.pub.Callback<String> callback = new eb.pub.Callback<String>() {

			@Override
			public void onFailure(Throwable caught) {
				// Records the failed download with the entity's path and marks the entity failed
				// before stopping the service.
				helper.updateISDownload(1, entity.getPath(), objid, ChatModelImpl.getUserId(), ChatModelImpl.appID, entity.getFriendid());
				entity.setStatus(ChatMsgEntity.STATUS_FAILED);
				stopService(intent);
				Message msg = myHandler.obtainMessage();
				map.put("tip", "下载失败");
				msg.obj = map;
				msg.what = 2;
				msg.sendToTarget();
			}

			@Override
			public void onSuccess(String localFilePath) {
				// Marks the entity successful, stores the new local path in the database, then
				// calls ChatUntils.sendFileHz with the static activity.
				entity.setStatus(ChatMsgEntity.STATUS_SUCCESS);
				helper.updateISDownload(2, localFilePath, objid, ChatModelImpl.getUserId(), ChatModelImpl.appID, entity.getFriendid());
				ChatUntils.sendFileHz(entity, getActivity());
				stopService(intent);
				Message msg = myHandler.obtainMessage();
				// The tip depends on direction: a message this side sent gets the sent text, a
				// received one gets the downloaded text.
				if(entity.isSend()){
					map.put("tip", "已发送");
				}else{
					map.put("tip", "下载成功");
				}
				msg.obj = map;
				msg.what = 1;
				msg.sendToTarget();
			}
		};

		StreamMonitor monitor = new StreamMonitor() {
			private MessageObject mo;

			private MessageObject getFile() throws IOException {
				if (mo == null) {
					mo = MessageObjectFile.read(objid);
					if (mo != null) {
						mo.setObjid(objid);
					}
				}
				return mo;
			}

			@Override
			public void fireStreamStart(String msgId) {
				System.out.println("开始下载");
				try {
					IMManager.setDownloadFlag(getFile(),
							(short) 1);
				} catch (IOException e) {
					Log.d("ChatService", e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void fireStreamProcess(String msgId, long totalLen, long progress) {
				Message msg = myHandler.obtainMessage();
				map.put("tip", "下载中");
				msg.obj = map;
				msg.what = 0;
				try {
					IMManager.setDownloadFlag(getFile(),(short) 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				msg.arg1 = (int) progress;
				msg.sendToTarget();
			}

			@Override
			public void fireStreamFinish(String msgId, long totalLen) {
				System.out.println("下载结束");
				try {
					IMManager.setDownloadFlag(getFile(),(short) 2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (callback != null) {
					// Passes the local path of the cached MessageObject, which getFile filled at
					// the latest by the call just above.
					callback.onSuccess(mo.getLocalPath());
				}
			}

			@Override
			public void fireInterruped(String msgID, long totalLen,long ReadLen) {

			}
		};
		ChatUntils.splitFileName(entity.getDesc());
		// The entity's total length goes to IMManager with the callback and monitor; the returned
		// string is handed back unchanged.
		String result = IMManager.processDownloadMessageByService(objid,
				entity.getTotalLen(), callback, monitor);
		return result;
	}

	/**
	 * Static accessors for the shared state: MyThread reads them when constructed, and
	 * handleMessage calls getEntity and getHolder again on every message, so setHolder can
	 * redirect updates to a new row.
	 */
	public static ChatMsgEntity getEntity() {
		return entity;
	}
	public static void setEntity(ChatMsgEntity entity) {
		ChatService.entity = entity;
	}
	public static ChatMsgViewAdapter.ViewHolder getHolder() {
		return holder;
	}
	public static void setHolder(ChatMsgViewAdapter.ViewHolder holder) {
		ChatService.holder = holder;
	}
	public static ChatMsgViewAdapterListener getListener() {
		return listener;
	}
	public static void setListener(ChatMsgViewAdapterListener listener) {
		ChatService.listener = listener;
	}
	public static ChatMsgViewPresent getPresent() {
		return present;
	}
	public static void setPresent(ChatMsgViewPresent present) {
		ChatService.present = present;
	}
	public static ChatActivity getActivity() {
		return activity;
	}
	public static void setActivity(ChatActivity activity) {
		ChatService.activity = activity;
	}
}
