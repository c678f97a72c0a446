/*
 * Background service that polls the relay every two seconds on its own thread for the user and
 * session named in its start intent. On the main thread it saves each message, sends it as an
 * ordered broadcast inside the app, and then checks whether a screen marked it received. Messages
 * no screen marked get a notification, one per conversation, whose intent carries the encoded
 * message. The poller thread is kept in a volatile field: replacing or clearing that field ends
 * the loop, and interrupting the thread cuts its sleep short.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dortavo.jsxx.imc.android.IMDatabaseHelper.MessageTable;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.client.ParamProviderFactory;

import java.util.List;
import java.util.Map;

/**
 * IM后台服务(独立进程)：为登录用户轮询服务端的消息，记入jxss.db，以有序广播分发；
 * 没有界面回执(IMManager.fireReceived)的消息发通知，点开由"jsxx_包名://类型"的界面处理
 */
public class IMService extends Service {

	private static final String TAG = "IMService";
	private static final long POLL_MS = 2000;

	/**
	 * Set from start intents on the main thread and read by the poller thread, hence volatile.
	 */
	private volatile String userid;
	private volatile String sid;
	private volatile Thread poller;
	private IMDatabaseHelper helper;
	private IMDatabaseManger manager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		helper = new IMDatabaseHelper(this);
		manager = new IMDatabaseManger(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without a sid extra keeps the previous session; START_REDELIVER_INTENT brings
		// the last intent back after a restart.
		if (intent != null && intent.hasExtra("sid")) {
			userid = intent.getStringExtra("userid");
			sid = intent.getStringExtra("sid");
		}
		if (poller == null) {
			poller = new Thread() {
				public void run() {
					poll(this);
				}
			};
			poller.start();
		} else {
			// A running poller is only interrupted, so it wakes from its sleep and fetches at
			// once.
			poller.interrupt();
		}
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		Thread t = poller;
		// The field is cleared before the interrupt, so the loop condition is false when the
		// thread wakes and the thread exits after its current pass.
		poller = null;
		t.interrupt();
		super.onDestroy();
	}

	private void poll(Thread self) {
		Handler ui = new Handler(Looper.getMainLooper());
		// A thread loops only while it is still the current poller.
		while (poller == self) {
			try {
				// Reads sid afresh on each pass, so a new session takes effect on the next fetch.
				List<IMMsg> list = IMManager.relay().receiveMessage(sid);
				for (final IMMsg msg : list) {
					// Posting to the main looper keeps saving, broadcasting and notifying on one
					// thread, in the order the messages arrived.
					ui.post(new Runnable() {
						public void run() {
							deliver(msg);
						}
					});
				}
			} catch (Exception e) {
				Log.d(TAG, "取消息", e);
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				// 马上再取或停止
			}
		}
	}

	/**
	 * 记下消息并广播；广播结束后仍未回执的发通知
	 */
	private void deliver(final IMMsg msg) {
		// The message is saved before broadcasting, so a receiver calling IMManager.fireReceived
		// has a row to mark.
		manager.saveMessage(msg, userid, ParamProviderFactory.getParamProvider().getAppURL());
		Intent it = new Intent(IMMsg.getAction(getPackageName(), "im_message"));
		it.setPackage(getPackageName());
		it.putExtra("msg", msg.encode());
		// The final receiver runs after all ordered receivers, so any receiver that called
		// fireReceived has already updated the status.
		sendOrderedBroadcast(it, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!isReceived(msg.getId())) {
					showNotification(msg);
				}
			}
		}, null, Activity.RESULT_OK, null, null);
	}

	private boolean isReceived(String packetId) {
		Cursor c = helper.getReadableDatabase().rawQuery("select " + MessageTable.Columnns.MESSAGE_STATUS
				+ " from " + MessageTable.TABLE_NAME + " where " + MessageTable.Columnns.PACKET_ID + "=?",
				new String[] { packetId });
		try {
			// Only status 1 counts as received; a missing row counts as not received.
			return c.moveToFirst() && c.getInt(0) == 1;
		} finally {
			c.close();
		}
	}

	/**
	 * 每个会话一条通知，新消息替换旧的
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(IMMsg msg) {
		MsgParse parse = new MsgParse();
		parse.setBody(msg.getBody());
		String text = name(IMManager.userNameProvider == null ? null : IMManager.userNameProvider.provideUserName(),
				IMMsg.getAppUserid(msg.getFrom())) + "：" + parse.getText();
		// The part of the sender address before "@" names the conversation; for a qun message that
		// is the qun ID.
		String session = IMMsg.getReceiveId(msg.getFrom());
		if (msg.isQunMessage()) {
			text = name(IMManager.qunNameProvider == null ? null : IMManager.qunNameProvider.provideQunName(), session)
					+ " " + text;
		} else if (!msg.isMessage()) {
			YXXPushMessage push = new YXXPushMessage();
			push.setBody(msg.getBody());
			// A push replaces the text with its title, or with its nr when the title is empty.
			text = TextUtils.isEmpty(push.getTitle()) ? push.getNr() : push.getTitle();
		}
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(IMManager.scheme + "://" + msg.getType()));
		it.setPackage(getPackageName());
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("msg", msg.encode());
		it.putExtra("single", true);
		// The conversation's hash serves as both request code and notification ID, and
		// FLAG_UPDATE_CURRENT refreshes the pending intent's extras, so tapping opens the newest
		// message.
		Notification n = new Notification.Builder(this).setSmallIcon(IMManager.logo).setContentTitle(IMManager.title)
				.setContentText(text).setAutoCancel(true)
				.setDefaults((IMManager.ring ? Notification.DEFAULT_SOUND : 0)
						| (IMManager.shake ? Notification.DEFAULT_VIBRATE : 0))
				.setContentIntent(PendingIntent.getActivity(this, session.hashCode(), it,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(session.hashCode(), n);
		// Marks the row as notified after the notification is posted.
		manager.updateMessageToNotifyStatus(msg.getId());
	}

	private static String name(Map<String, String> names, String id) {
		// Falls back to the raw ID when there is no map or no entry.
		return names != null && names.get(id) != null ? names.get(id) : id;
	}
}
