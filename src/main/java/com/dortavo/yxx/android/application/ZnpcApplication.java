/*
 * Startup class for the Android app that, in onCreate, connects the IM library to this app's
 * friend and group caches, sets up image loading, log4j file logging and the crash handler, and
 * registers the IM message receiver for the current process. It also holds state that screens
 * share through static fields and through the single instance from getInstance: the current
 * subject, class and user ids, the chat and main activities, the chat view objects and the tab
 * that a notification should open. The notification flow runs in order. showTab records the tag
 * and open type, and showMainTab and showHuDongTab later read them back to move the ViewPagers.
 * getKmh finds a default subject code, either from SharedPreferences or from the subject cache,
 * and saves it.
 */
package com.dortavo.yxx.android.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.exception.CrashHandler;
import com.dortavo.yxx.android.application.im.IMMsgReceiver;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgViewAdapter;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgViewAdapterListener;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.im.service.YxxAppProvider;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import eb.android.DialogUtils;
import eb.android.EBApplication;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.pub.Utils;

import im.fir.sdk.FIR;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.xclcharts.App;

public class ZnpcApplication extends EBApplication {
	/**
	 * Key in the AppMethod.SP preferences file where getKmh saves the default subject code after
	 * it first resolves one.
	 */
	public static final String DEFAULKMH = "defaultKmh";
	private static ZnpcApplication instance;
	/**
	 * Assigned to the application context in onCreate and used by getImageLoader for lazy setup,
	 * so it holds nothing until onCreate has run.
	 */
	public static Context context;
	public static boolean blueTheme = true;
	public static boolean isLogin = false;// 是否登录

	/**
	 * Possible values of tag. showMainTab reacts only to HUDONG.
	 */
	public static final String SHOUYE="首页";
	public static final String ZIXUN="资讯";
	public static final String ZHIYUAN="资源";
	public static final String XUEYE="学业";
	public static final String CUOTIBEN="错题本";
	public static final String SHEZHI="设置";
	public static final String HUDONG="互动";
	/**
	 * When one of these is passed to showTab as openType, showHuDongTab uses it directly as the
	 * ViewPager page index.
	 */
	public static final  int LIANXIREN=2;
	public static final int HUIHUA=1;
	public static final int TONGZHI=0;
	//学科id
	public static String kcId="";
	/**
	 * Holds the value from the last getKsh call. If the user is neither a student nor a parent,
	 * getKsh returns whatever was stored before, which is null if nothing ever set it.
	 */
	private static String ksh;
	public static String getKcId() {
		return kcId;
	}
	public static void setKcId(String kcId) {
		ZnpcApplication.kcId = kcId;
	}
	private List<List<YXXPushMessage>> vMsg;
	public int tab=0;//在主界面的那个页面
	public String tag=SHOUYE;//在互动上该选中哪个选项卡 
	public int openType = 0;//在互动上该选中哪个选项卡中哪个 对话 ，通用，提醒
	public boolean isNotifiyEnter= false;//判断是否在 通知栏中
	
	public List<String> listContent = new ArrayList<String>();// 用于存放某个聊天对象发送的文本消息内容
	/**
	 * The map has Long keys, which is why lint would suggest a SparseArray; the annotation turns
	 * that lint check off.
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Long, Integer> mapChattime = new HashMap<Long, Integer>();// 用于记录显示聊天内容时间，key为该类型的第一条消息发送时间,value为发送间隔的该类的消息条数
	/**
	 * 记录当前holder中的数据
	 */
	public ChatMsgViewAdapter.ViewHolder holder;

	/**
	 * 适配器的监听器
	 */
	public ChatMsgViewAdapterListener listener;

	/**
	 * 聊天消息实体
	 */
	public ChatMsgEntity listEntity;

	public IMMsg msg = null;

	// 科目id
	private static int rkkm;

	// 班级id
	private static int rkbj;

	public List<String> getListContent() {
		return listContent;
	}

	public void setListContent(List<String> listContent) {
		this.listContent = listContent;
	}

	public ChatMsgViewAdapter.ViewHolder getHolder() {
		return holder;
	}

	public void setHolder(ChatMsgViewAdapter.ViewHolder holder) {
		this.holder = holder;
	}

	public ChatMsgEntity getListEntity() {
		return listEntity;
	}

	public void setListEntity(ChatMsgEntity listEntity) {
		this.listEntity = listEntity;
	}

	public ChatMsgViewAdapterListener getListener() {
		return listener;
	}

	public void setListener(ChatMsgViewAdapterListener listener) {
		this.listener = listener;
	}

	public IMMsg getMsg() {
		return msg;
	}

	public void setMsg(IMMsg msg) {
		this.msg = msg;
	}

	public static int getRkkm() {
		return rkkm;
	}

	public static void setRkkm(int rkkm) {
		ZnpcApplication.rkkm = rkkm;
	}
	
	public static int getRkbj() {
		return rkbj;
	}

	public static void setRkbj(int rkbj) {
		ZnpcApplication.rkbj = rkbj;
	}

	public Map<Long, Integer> getMapChattime() {
		return mapChattime;
	}

	public void setMapChattime(Map<Long, Integer> mapChattime) {
		this.mapChattime = mapChattime;
	}

	/**
	 * 单例
	 * 
	 * @return
	 */
	public static ZnpcApplication getInstance() {
		// onCreate stores the running application here; only a call made before it gets a new,
		// separate object.
		if (instance == null) {
			instance = new ZnpcApplication();
		}
		return instance;
	}

	public List<List<YXXPushMessage>> getvMsg() {
		return vMsg;
	}

	public void setvMsg(List<List<YXXPushMessage>> vMsg) {
		this.vMsg = vMsg;
	}

	public int getTab() {
		return tab;
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public boolean isNotifiyEnter() {
		return isNotifiyEnter;
	}

	public DataKmZf getKmzf() {
		return kmzf;
	}

	public void setKmzf(DataKmZf kmzf) {
		this.kmzf = kmzf;
	}

	public void setNotifiyEnter(boolean isNotifiyEnter) {
		this.isNotifiyEnter = isNotifiyEnter;
	}

	// 科目
	public DataKmZf kmzf;

	public static Activity getChatActivity() {
		return chatActivity;
	}

	public static void setChatActivity(Activity chatActivity) {
		ZnpcApplication.chatActivity = chatActivity;
	}
	
	// 聊天界面
	private static Activity chatActivity;
	
	//主界面
	private static Activity mainActivity;

	public static Activity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(Activity mainActivity) {
		ZnpcApplication.mainActivity = mainActivity;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		ZnpcApplication.isLogin = isLogin;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Stored before any other setup, so getInstance returns this running object rather than a
		// new one.
		instance = this;
		FIR.init(this);
		// imageLoader is a static singleton that getImageLoader may already have set up, so it is
		// configured only when it has not been initialised yet.
		if (!imageLoader.isInited())
			initImageLoader(getApplicationContext());
		// The ring and vibration settings are read here so they can be passed to the IM
		// notification setup below.
		String sRing = AppMethod.getRingStatus(this.getBaseContext());
		String sShark = AppMethod.getSharkStatus(this.getBaseContext());
		// CreateAppProvider, getLogo and getAppName are protected hooks, so a subclass can supply
		// its own provider, icon and name for IM notifications.
		CreateAppProvider();
		IMManager.setNotificationParam(getLogo(), "jsxx_" + getPackageName(),
				getString(getAppName()) + "通知", sRing, sShark);
		
		// Returns the id of each group in the group cache, or an empty list when the cache returns
		// null.
		IMManager.qunProvider = new IMManager.QunProvider() {

			@Override
			public List<String> provideQun() {
				List<String> vQun = new ArrayList<String>();
				List<IM_Qun> v = IMQunAndDiscusCache.cache.values();
				if (v != null) {
					for (IM_Qun q : v) {
						vQun.add(q.getQid());
					}
					return vQun;
				} else {
					return vQun;
				}
			}

		};
		// Builds a map from user id to display name, with friends from every friend group first
		// and then members of every cached group. When an id appears in both, the group member's
		// name overwrites the friend's name.
		IMManager.userNameProvider = new IMManager.UserNameProvider() {

			@Override
			public Map<String, String> provideUserName() {
				Map<String, String> mUser = new HashMap<String, String>();
				List<IM_Group> vGroup = IMFriendCache.cache.values();
				if (vGroup != null) {
					for (IM_Group g : vGroup) {
						List<IM_Friend> vFriend = g.listFriend();
						if (vFriend != null) {
							for (IM_Friend f : vFriend) {
								mUser.put(f.getFriendid(), f.getXm());
							}
						}
					}
				}
				List<IM_Qun> vQun = IMQunAndDiscusCache.cache.values();
				if (vQun != null) {
					for (IM_Qun q : vQun) {
						List<IM_Qun_Member> vMember = q.getMember();
						if (vMember != null) {
							for (IM_Qun_Member m : vMember) {
								mUser.put(m.getUserid(), m.getXm());
							}
						}
					}
					return mUser;
				} else {
					return mUser;
				}
			}

		};
		// Maps each cached group's id to its name, and returns an empty map when the cache returns
		// null.
		IMManager.qunNameProvider = new IMManager.QunNameProvider() {

			@Override
			public Map<String, String> provideQunName() {
				Map<String, String> mName = new HashMap<String, String>();
				List<IM_Qun> vQun = IMQunAndDiscusCache.cache.values();
				if (vQun != null) {
					for (IM_Qun q : vQun) {
						mName.put(q.getQid(), q.getMc());
					}
					return mName;
				} else {
					return mName;
				}
			}

		};
		// Sends log4j output at INFO level to eb.log in ClientLoginUser.curDir. Any Throwable is
		// caught and logged, so a failure here does not stop startup.
		try {
			LogConfigurator con = new LogConfigurator();
			con.setFileName(ClientLoginUser.curDir + File.separator + "eb.log");
			con.setRootLevel(Level.INFO);
			con.configure();
		} catch (Throwable e) {
			Log.e("log4j", "configue", e);
		}
		// The static context is set only here, after the IM setup. Code that runs before this line
		// sees no context.
		context = getApplicationContext();
		App.setContext(context);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		// Runs once in every process that creates this application, and getProcessName decides
		// which receiver priority applies.
		regeisterNewUserSessionReceiver(this);

	}

	/**
	 * The disk cache lives in an "<app name>/imageloader" folder under the app's own cache
	 * directory, with files named by MD5. Memory caching is limited to 2 MB, counted by how often
	 * images are used, and decoded images are capped at 960x1600. Three lower-priority threads
	 * handle requests in LIFO order, so the most recently requested images load first.
	 */
	public static void initImageLoader(Context context) {
		String appName = PictureUtils.getApplicationName(context);
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, appName
				+ "/" + "imageloader");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(960, 1600)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(100 * 1024 * 1024)
				.discCacheFileCount(200)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				// connectTimeout (5 s), readTimeout (30 s)超时时间
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		imageLoader.init(config);
	}
	/**
	 * Created when the class loads, but unusable until init runs. The isInited checks in onCreate
	 * and getImageLoader depend on that.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Lazily configures the loader using the static context when onCreate has not done it yet.
	 */
	public static ImageLoader getImageLoader() {
		if(!imageLoader.isInited())
			initImageLoader(context);
		return imageLoader;
	}

	protected void CreateAppProvider() {
		IMManager.imAppProvider = new YxxAppProvider();
	}

	protected int getLogo() {
		return R.drawable.app_logo;
	}

	protected int getAppName() {
		return R.string.app_name;
	}

	/**
	 * Activities register here through addActivity so that exit can close them all.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	//提供给Activity使用
	
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes the tracked activities in the order they were added, then System.exit(0) ends the
	 * whole process.
	 */
	public void exit() {
		if (activityList != null && activityList.size() > 0) {
			for (Activity activity : activityList) {
				activity.finish();
			}
		}
		System.exit(0);
	}

	/**
	 * Chooses the blue or red style from the static blueTheme flag and applies it to this
	 * application's context.
	 */
	public void setTheme() {
		if (blueTheme) {
			setTheme(R.style.blueTheme);
		} else {
			setTheme(R.style.redTheme);
		}
	}
	
	/**
	 * 关闭聊天界面
	 */
	public static void finishChatActivity(){
		if (ZnpcApplication.getChatActivity() != null) {
			ZnpcApplication.getChatActivity().finish();
		}
	}

	/**
	 * 获取科目号
	 * @param context
	 * @return
	 */
	public static String getKmh(Context context) {
		// Returns the saved code when there is one. Otherwise it takes the first entry of the
		// subject cache's sequenceValues, saves it with commit() so later calls skip the cache,
		// and returns it. For example, with empty preferences and a first cached subject whose kmh
		// is "101", the method saves "101" and returns "101". With no cached subject, it shows a
		// toast and returns "".
		SharedPreferences mPerferences = context.getSharedPreferences(
				AppMethod.SP, Context.MODE_PRIVATE);
		String skmh = mPerferences.getString(DEFAULKMH, "");
		if (Utils.isEmpty(skmh)) {
			Tkmbase kmCode = null;
			if (!Utils.isEmpty(KmClientCache.cache.sequenceValues())) {
				kmCode = KmClientCache.cache.sequenceValues().get(0);
			}
			if (kmCode != null) {
				mPerferences.edit().putString(DEFAULKMH,
						kmCode.getKmh() + "").commit();
				skmh = kmCode.getKmh();
			} else {
				DialogUtils.showLongToast(context, "当前科目未设置，请与管理员联系！");
				skmh = "";
			}
		}
		return skmh;
	}

	public static String getKsh(Context context) {
		// A student gets their own user id. A parent's students are walked in list order, each id
		// is printed, and ksh ends as the last student's id.
		if(LoginUser.isStudent()){
			ksh=LoginUser.getUserid();
		}else if(LoginUser.isParent()){
			List<Student> stu=LoginUser.getParent().getStudents();
			for (Student student : stu) {
				System.out.println("考生的id为："+student.getId());
				ksh=student.getId();
			}
		}
		return ksh;
	}

	// 考生科目
	public static List<Tkmbase> getServiceKmList(Context context, String pfxbh) {
		// Makes a remote KmService call through ClientFactory. Any exception is logged and
		// swallowed and null is returned, so callers must handle a null list.
		KmService kmService = ClientFactory.createService(KmService.class);
		List<Tkmbase> kms = null;
		try {
			kms = kmService.getKms(pfxbh);
		} catch (Exception e) {
			Log.i("TAG", "e=" + e.getMessage());
			e.printStackTrace();
		}
		return kms;
	}
	
	
	
	/**
	 * Records where a notification should lead, to be read later by showMainTab and showHuDongTab.
	 */
	public void showTab(String tag,int openType,boolean isNotify){
		setTag(tag);
		setOpenType(openType);
		setNotifiyEnter(isNotify);
	}
	/**
	 * 用于实现点击通知栏打开到相应的互动标签页
	 * @param mTabIndicator
	 * @param mViewPager
	 */
	public void showMainTab(List<ChangeColorIconWithText> mTabIndicator,ViewPager mViewPager){
		// Acts only when the recorded tag is HUDONG. It dims indicators 0 and 2, fully shows
		// indicator 1, and jumps to page 1 with smoothScroll off, so the switch happens without
		// animation.
		if(getTag()==ZnpcApplication.HUDONG){
			//跳转互动
			mTabIndicator.get(0).setIconAlpha(0);
			mTabIndicator.get(2).setIconAlpha(0);
			//设置第二个互动页为当前的页面
			mTabIndicator.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1,false);//代表了是图标的跳转还是滑动的跳转
		}
	}
	
	/**
	 * 用于实现点击通知栏打开到指定的ViewPager中
	 * @param mViewPager
	 */
	public void showHuDongTab(ViewPager mViewPager){
		// The openType saved by showTab becomes the page index here. For example, a HUIHUA (1)
		// notification opens page 1.
		int index=getOpenType();
		mViewPager.setCurrentItem(index);
		Log.i("push", "互动位置："+index);
	}

	/**
	 * Looks through the running processes for the given pid. It returns null when the system
	 * returns no list or no entry matches, and in that case regeisterNewUserSessionReceiver
	 * registers nothing.
	 */
	public static String getProcessName(Context cxt, int pid) {
		String processName = null;
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

		if (runningApps == null) {
			return processName;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				processName = procInfo.processName;
				break;
			}
		}
		return processName;
	}
	public static void regeisterNewUserSessionReceiver(Context cxt) {
		IMMsgReceiver receiver = new IMMsgReceiver();
		String processName = getProcessName(cxt, android.os.Process.myPid());
		if (null != processName) {
			IntentFilter intentFilter = new IntentFilter();
			// The action string comes from this app's package name plus "im_message", so it only
			// receives IM broadcasts sent for this package.
			intentFilter.addAction(com.dortavo.jsxx.imc.android.IMMsg.getAction(cxt.getPackageName(), "im_message"));
			// The app's own process and the IM service's register the receiver. In ordered delivery
			// the main process (1000) gets the message before the IM service process (999).
			if (processName.equals(cxt.getPackageName())) {
				intentFilter.setPriority(1000);
				cxt.registerReceiver(receiver, intentFilter);
			} else if (processName.equals("com.dortavo.jsxx.imc.android.IMService")) {
				intentFilter.setPriority(999);
				cxt.registerReceiver(receiver, intentFilter);
			}
	 	}
	}
}
