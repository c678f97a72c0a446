/*
 * Static IM client entry point: it starts and stops IMService for the logged-in user, builds IM
 * addresses from the app ID and IM domain, and sends messages through the IMCMsgService returned
 * by relay(). Each send runs in a ProgressExecutor. For a file send it first saves a MessageObject
 * record, uploads the bytes under a fresh object ID and adds a matching NrObject to the message,
 * then sends the message. Screens register ReceiveListeners here, each wrapped in an IMReceiver
 * that a map keeps for later unregistration. Notification settings live in package-level static
 * fields that IMService.showNotification reads.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.service.DefaultAppProvider;
import com.dortavo.jsxx.imc.service.IMCMsgService;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;

import eb.android.EBApplication;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProvider;
import eb.client.ParamProviderFactory;
import eb.io.IOUtils;
import eb.io.StreamMonitor;
import eb.pub.Callback;
import eb.user.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * IM的静态入口：启停IMService，IM地址，发送消息和文件，按对象ID上传下载，回执与通知
 */
public class IMManager {

	private static final String TAG = "IMManager";
	/**
	 * Lower-case extensions, dot included; upload() lower-cases the file's extension before the
	 * lookup, so "A.JPG" matches.
	 */
	private static final List<String> IMAGES = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp");

	public interface QunProvider {
		List<String> provideQun();
	}

	public interface UserNameProvider {
		Map<String, String> provideUserName();
	}

	public interface QunNameProvider {
		Map<String, String> provideQunName();
	}

	/**
	 * Apps may replace this. The default shows system pushes as a dialog and gives no target
	 * screen for other pushes.
	 */
	public static DefaultAppProvider imAppProvider = new DefaultAppProvider();
	public static QunProvider qunProvider;
	/**
	 * IMService.showNotification shows the raw user ID when this is null or its map has no entry.
	 */
	public static UserNameProvider userNameProvider;
	public static QunNameProvider qunNameProvider;
	/**
	 * 正在聊天的好友或群(聊天界面设置)
	 */
	public static String curChatUser;

	static int logo;
	static String scheme;
	static String title;
	static boolean ring;
	static boolean shake;

	/**
	 * The application context that db was built for; fireReceived builds a new db whenever a
	 * different application context arrives.
	 */
	private static Context dbContext;
	private static IMDatabaseManger db;
	/**
	 * Maps each registered listener to its receiver, so unregisterListener can unregister that
	 * same receiver.
	 */
	private static final Map<ReceiveListener, IMReceiver> receivers = new HashMap<ReceiveListener, IMReceiver>();

	/**
	 * 通知的图标、跳转地址的scheme("jsxx_包名")、标题，声音和震动("1"开)
	 */
	public static void setNotificationParam(int logo, String scheme, String title, String ring, String shake) {
		IMManager.logo = logo;
		IMManager.scheme = scheme;
		IMManager.title = title;
		// Only the exact string "1" turns sound or vibration on; null or any other value turns it
		// off.
		IMManager.ring = "1".equals(ring);
		IMManager.shake = "1".equals(shake);
	}

	/**
	 * 为当前登录用户启动IMService；服务已在运行时让它马上取一次消息
	 */
	public static void startService() {
		Context ctx = EBApplication.context;
		User user = ClientLoginUser.user.getUser();
		// The userid and sid extras also refresh a running service's session, and its
		// onStartCommand then interrupts the poller's sleep. A logged-in user is required, because
		// getUser() is dereferenced.
		ctx.startService(new Intent(ctx, IMService.class).putExtra("userid", user.getUserid())
				.putExtra("sid", user.getSid()));
	}

	public static void stopService() {
		Context ctx = EBApplication.context;
		ctx.stopService(new Intent(ctx, IMService.class));
	}

	/**
	 * 清除IM通知
	 */
	public static void resetNotify() {
		((NotificationManager) EBApplication.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/**
	 * 界面已收到消息：IMService不再为它发通知
	 */
	public static void fireReceived(Context ctx, String msgId) {
		// The application context is compared by reference, so repeated calls from one app reuse
		// the same database manager.
		if (ctx.getApplicationContext() != dbContext) {
			dbContext = ctx.getApplicationContext();
			db = new IMDatabaseManger(dbContext);
		}
		// IMService's final ordered-broadcast receiver reads this status and skips the
		// notification when the message has been marked received.
		db.updateMessageToReceivedStatus(msgId);
	}

	static void registerListener(Activity activity, ReceiveListener listener) {
		IMReceiver receiver = new IMReceiver(listener);
		// Listens for the "<package>.im_message" action that IMService.deliver broadcasts;
		// ReceiveActivity and ReceiveFragment call this in onResume and pair it with
		// unregisterListener in onPause.
		activity.registerReceiver(receiver, new IntentFilter(IMMsg.getAction(activity.getPackageName(), "im_message")));
		receivers.put(listener, receiver);
	}

	public static void unregisterListener(Activity activity, ReceiveListener listener) {
		// Because the entry is removed first, a second call for the same listener does nothing
		// instead of unregistering twice.
		IMReceiver receiver = receivers.remove(listener);
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}

	/**
	 * 服务端把群消息转给群的所有成员，加入群后只需马上取一次消息
	 */
	public static void joinQun(Context ctx, String qid) {
		// qid is not used; starting the service again only makes the poller fetch at once.
		startService();
	}

	public static String getImUserid(String userid) {
		return userid + "@" + ParamProviderFactory.getParamProvider().getImAppID();
	}

	public static String getImUrl(String userid) {
		return getImUserid(userid) + "." + ParamProviderFactory.getParamProvider().getImDomain();
	}

	/**
	 * 当前登录用户的地址
	 */
	public static String getImUrl() {
		return getImUrl(ClientLoginUser.user.getUser().getUserid());
	}

	public static String getImQunOrDiscussUrl(String qid) {
		ParamProvider pp = ParamProviderFactory.getParamProvider();
		return qid + "@qun." + pp.getImAppID() + "." + pp.getImDomain();
	}

	/**
	 * 文件消息的本地目录
	 */
	public static String getMsgObjDir() {
		File dir = new File(ClientLoginUser.userDir, "msgobj");
		// mkdirs runs on every call and does nothing when the directory already exists.
		dir.mkdirs();
		return dir.getPath();
	}

	public static void sendMessage(Context ctx, String to, MsgParse msg, Callback<MsgParse> callback, int res) {
		// No file to upload: path is null and voiceSec is 0; ctx and res go to ProgressExecutor.
		send(ctx, to, msg, null, 0, callback, res);
	}

	public static void sendQunOrDiscusMessage(Context ctx, String to, MsgParse msg, Callback<MsgParse> callback,
			int res) {
		// Friend and qun messages use the same relay call; only the address format differs.
		sendMessage(ctx, to, msg, callback, res);
	}

	/**
	 * 在后台服务中发送：不显示进度框
	 */
	public static void sendMessageByService(Context ctx, String to, MsgParse msg, Callback<MsgParse> callback,
			int res) {
		// Passing null in place of ctx is what suppresses the dialog; the ctx argument itself is
		// ignored.
		sendMessage(null, to, msg, callback, res);
	}

	public static void sendQunOrDiscusMessageByService(Context ctx, String to, MsgParse msg,
			Callback<MsgParse> callback, int res) {
		sendMessage(null, to, msg, callback, res);
	}

	/**
	 * @param id 好友ID或群ID
	 */
	public static void asyncSendMessage0(Context ctx, String id, MsgParse msg, boolean isQun,
			Callback<MsgParse> callback, int res) {
		sendMessage(ctx, isQun ? getImQunOrDiscussUrl(id) : getImUrl(id), msg, callback, res);
	}

	/**
	 * 上传文件后把引用它的消息发给好友
	 *
	 * @param voiceSec 语音秒数，0为图片或文件
	 */
	public static void sendMessageFile(Context ctx, String userid, String path, int voiceSec,
			Callback<MsgParse> callback, MsgParse msg) {
		sendQunOrDiscusMessageFile(ctx, getImUrl(userid), path, voiceSec, callback, msg);
	}

	public static void sendQunOrDiscusMessageFile(Context ctx, String to, String path, int voiceSec,
			Callback<MsgParse> callback, MsgParse msg) {
		// ctx is dropped and res is 0, so file sends run without a progress dialog.
		send(null, to, msg, path, voiceSec, callback, 0);
	}

	private static void send(Context ctx, final String to, final MsgParse msg, final String path,
			final int voiceSec, final Callback<MsgParse> callback, int res) {
		// execute does the upload and the send; its result reaches callback through doResult, and
		// any exception through doException.
		new ProgressExecutor<MsgParse>(ctx, res) {
			@Override
			public MsgParse execute() throws Exception {
				if (path != null) {
					// The uploaded object is added to msg before sending, so the body carries its
					// reference; if upload throws, nothing is sent and callback.onFailure receives
					// the error.
					msg.add(upload(path, voiceSec));
				}
				// The ID returned by the relay becomes msg's ID, because the server does not echo
				// a message back to its sender.
				msg.setId(relay().sendMessage(to, msg.getBody()));
				return msg;
			}

			@Override
			public void doResult(MsgParse result) {
				callback.onSuccess(result);
			}

			@Override
			public void doException(Exception e) {
				callback.onFailure(e);
			}
		}.start();
	}

	/**
	 * 以新的对象ID(保留扩展名)记下并上传文件
	 *
	 * @return 引用它的消息内容：语音(有秒数时)、图片或文件
	 */
	private static NrObject upload(String path, int voiceSec) throws Exception {
		File f = new File(path);
		int dot = f.getName().lastIndexOf('.');
		// Keeps the dot and lower-cases the extension: "Photo.JPG" gives ".jpg", and a name
		// without a dot gives "", which makes it a file rather than an image.
		String ext = dot < 0 ? "" : f.getName().substring(dot).toLowerCase();
		MessageObject mo = new MessageObject();
		// A dash-free random UUID followed by the extension, for example 32 hex characters plus
		// ".jpg".
		mo.setObjid(UUID.randomUUID().toString().replace("-", "") + ext);
		mo.setLocalPath(path);
		// The record must be saved before transfer, which reads it back by object ID to find the
		// local path.
		MessageObjectFile.write(mo);
		// The monitor proxy has a null target, so its events are posted to the UI thread and then
		// dropped.
		transfer(mo.getObjid(), true, onUi(null, StreamMonitor.class));
		// A positive voiceSec wins over the extension, so a ".png" recording still becomes an
		// NrSound.
		NrObject nr = voiceSec > 0 ? new NrSound(path) : IMAGES.contains(ext) ? new NrImage(path) : new NrFile(path);
		nr.setHref(mo.getObjid());
		nr.setLength((int) f.length());
		if (voiceSec > 0) {
			// voiceSec 5 adds parameter s="5".
			nr.addParam("s", String.valueOf(voiceSec));
		}
		return nr;
	}

	public static void processUploadMessage(String objid, Callback<String> callback, StreamMonitor monitor) {
		// Upload variant: totalLen is 0, and success reaches callback.
		process(objid, true, 0, callback, monitor, false);
	}

	public static void processUploadMessageByService(String objid, Callback<String> callback, StreamMonitor monitor) {
		process(objid, true, 0, callback, monitor, true);
	}

	/**
	 * @return 下载到的本地文件，失败时为null
	 */
	public static String processDownloadMessage(String objid, int totalLen, Callback<String> callback,
			StreamMonitor monitor) {
		// Runs on the calling thread and also returns the path, so a caller may use either the
		// return value or the callback.
		return process(objid, false, totalLen, callback, monitor, false);
	}

	public static String processDownloadMessageByService(String objid, int totalLen, Callback<String> callback,
			StreamMonitor monitor) {
		return process(objid, false, totalLen, callback, monitor, true);
	}

	/**
	 * 在调用线程上传或下载，进度和结果在界面线程通知；在服务中(byService)成功由monitor的结束通知
	 */
	@SuppressWarnings("unchecked")
	private static String process(String objid, boolean up, int totalLen, Callback<String> callback,
			StreamMonitor monitor, boolean byService) {
		// Every call on these proxies is posted to the main looper, so callback and monitor run
		// after this method may already have returned; a null callback or monitor turns its calls
		// into no-ops.
		StreamMonitor mon = onUi(monitor, StreamMonitor.class);
		Callback<String> cb = onUi(callback, Callback.class);
		try {
			String path = transfer(objid, up, mon);
			// Failure always reaches cb, even when byService is true.
			if (!byService) {
				cb.onSuccess(path);
			}
			return path;
		} catch (Exception e) {
			// Reports an interruption with 0 bytes done; for example, a failed 2048-byte download
			// sends (objid, 2048, 0), while uploads pass 0 as totalLen.
			mon.fireInterruped(objid, totalLen, 0);
			cb.onFailure(e);
			return null;
		}
	}

	/**
	 * 上传记录里的本地文件，或把对象下载到消息对象目录并记下
	 */
	private static String transfer(String objid, boolean up, StreamMonitor monitor) throws Exception {
		MessageObject mo;
		if (up) {
			// For an upload, the record saved by upload() supplies the local path.
			mo = MessageObjectFile.read(objid);
		} else {
			mo = new MessageObject();
			mo.setObjid(objid);
			// A download saves a new record pointing at msgobj/<objid>, so the local file name
			// equals the object ID.
			mo.setLocalPath(new File(getMsgObjDir(), objid).getPath());
			MessageObjectFile.write(mo);
		}
		// The events come in the order start, one process event, finish; the whole object moves as
		// a single byte array, so progress jumps straight to complete.
		monitor.fireStreamStart(objid);
		byte[] data;
		if (up) {
			data = IOUtils.loadFromFile(mo.getLocalPath());
			relay().uploadObject(objid, data);
		} else {
			data = relay().downloadObject(objid);
			// Overwrites any existing file of the same name, and the stream is closed even if the
			// write throws.
			FileOutputStream out = new FileOutputStream(mo.getLocalPath());
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		// done and total are both the full byte count.
		monitor.fireStreamProcess(objid, data.length, data.length);
		monitor.fireStreamFinish(objid, data.length);
		return mo.getLocalPath();
	}

	public static void setUplaodFlag(MessageObject mo, short flag) throws IOException {
		// Sets the flag and saves the record again through MessageObjectFile.
		mo.setUploadZt(flag);
		MessageObjectFile.write(mo);
	}

	public static void setDownloadFlag(MessageObject mo, short flag) throws IOException {
		mo.setDownloadZt(flag);
		MessageObjectFile.write(mo);
	}

	static IMCMsgService relay() {
		// Builds a service proxy on each call; both this class and IMService's poller use it.
		return ClientFactory.createService(IMCMsgService.class);
	}

	/**
	 * 把对target的调用转到界面线程；target为null时不做什么
	 */
	@SuppressWarnings("unchecked")
	private static <T> T onUi(final Object target, Class<T> type) {
		// The proxy implements only type and returns null at once for every call, so only void
		// methods, or methods whose results are ignored, work through it; exceptions from target
		// are logged under the method name and not rethrown.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, final Method m, final Object[] args) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						try {
							if (target != null) {
								m.invoke(target, args);
							}
						} catch (Exception e) {
							Log.e(TAG, m.getName(), e);
						}
					}
				});
				return null;
			}
		});
	}
}
