/*
 * Drives Android client login and logout against the server's login and user services. The
 * interactive login gathers device identifiers, checks the network, runs the service call through
 * a ProgressExecutor, and answers each status with a dialog or the caller's action. The plain
 * login call persists the credentials to AppParam and then fills the shared ClientLoginUser state
 * through initLoginUser. Status 2, a still-open earlier login, is settled by forceLogout, then
 * logout, then a fresh login. autoLogin and relogin replay the saved credentials without dialogs.
 */
package eb.android.user;

import android.app.Activity;
import android.util.Log;

import eb.android.AndroidUtils;
import eb.android.AppParam;
import eb.android.DeviceInfo;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProvider;
import eb.client.ParamProviderFactory;
import eb.http.HttpClient;
import eb.http.HttpClientManager;
import eb.io.FileUtils;
import eb.io.IOUtils;
import eb.user.AndroidLoginService;
import eb.user.IUserMsgParser;
import eb.user.LoginUser;
import eb.user.User;
import eb.user.UserService;
import eb.user.model.ClientUser;

import java.io.File;

public class Login{
	private static final String TAG = "LOGIN";
	/**
	 * Stays null when the parameter provider names no parser class, and in that case initLoginUser
	 * skips user-object parsing.
	 */
	public static IUserMsgParser userMsgParser = null;
	static
	{
		ParamProvider pp = ParamProviderFactory.getParamProvider();
		String userMsgParserImplClass = pp.getUserMsgParserImplClass();
		if(userMsgParserImplClass!=null)
		{
			try{
				// If the named class cannot be instantiated or cast, DefaultUserMsgParser is used
				// instead, so a configured but broken class never leaves the field null.
				userMsgParser = (IUserMsgParser)IOUtils.newInstance(userMsgParserImplClass);
			}
			catch(Throwable e){
				Log.v(TAG, "没有定义实现类,使用默认的实现类", e);
				userMsgParser = new DefaultUserMsgParser();
			}
		}
	}

	
	/**
	 * Same as the next overload with useAccount set to false.
	 */
	public static void login(String userid,String pwd,boolean checkDevice,final Activity context,final DialogAction loginedAction,int progressResource)
	{
		login(userid, pwd, checkDevice, context, loginedAction,false,progressResource);
	}
	public static void login(String userid,String pwd,boolean checkDevice,final Activity context,final DialogAction loginedAction,boolean useAccount,int progressResource)
	{
		// Reads device id, model, SIM id and phone number from the device and sends them with the
		// credentials.
		DeviceInfo device = new DeviceInfo(context);
		String deviceId = device.getDeviceId();
		String model = DeviceInfo.getModel();
		String simid = device.getSimId();
		String phone = device.getPhone();
		login(context, userid, pwd, useAccount,deviceId, model, simid, phone, checkDevice, loginedAction, progressResource);
	}
	public static void login(final Activity context,String userid,String pwd,boolean useAccount,String deviceid,String model,String sim,String phone,boolean checkDevice,final DialogAction loginedAction,final int progressResource)
	{
		// Without a network connection only a toast is shown, and no progress task is started.
		if(!AndroidUtils.isNetworkConnect(context))
		{
			DialogUtils.showLongToast(context,"您的网络不给力，请检查后再试！");
			return;
		}
		final String u;
		final String p;
		// When the provider asks for it, the user id is upper-cased once here, so "abc" is sent
		// and persisted as "ABC"; the password is never changed.
		if(ParamProviderFactory.getParamProvider().isUseUpperUserid())
		{
			u = userid.toUpperCase();
			p = pwd;
		}
		else
		{
			u = userid;
			p = pwd;
		}
		// The parameters are copied into final locals so the anonymous ProgressExecutor and its
		// dialog callbacks can capture them.
		final String deviceid_=deviceid;
		final String model_=model;
		final String simid_=sim;
		final String phone_=phone;
		final boolean checkDevice_ = checkDevice;
		final boolean useAccount_=useAccount;
		ProgressExecutor<LoginUser> pe = new ProgressExecutor<LoginUser>(context,progressResource)
		{
			@Override
			public LoginUser execute() throws Exception
			{
				// Statuses 1, 3 and unknown values come back from this call as exceptions thrown
				// by initLoginUser, so they are reported through doException.
				return login(u,p,deviceid_,model_,simid_,phone_,checkDevice_,useAccount_);
			}
			@Override
			public void doResult(eb.user.LoginUser lu)
			{
				//状态2:之前的登录还没退出,需确认后强制之前的用户退出再重新登录
				if(lu.getStatus()==2)
				{
					String msg = "您之前已登录到系统且还没退出来,\n确实要重新登录吗?\n注意,重新登录后之前登录的用户将不能使用本系统";
					final String sid = lu.getSid();
					final String sessionid = lu.getSessionId();
					// With a context the user must confirm before the earlier session is ended;
					// without one the same steps run right away.
					if(context!=null)
					{
						DialogUtils.showConfirmDialog(context, "重复登录确认", msg, 
							new DialogAction(){
								public boolean action(){
										try{
											// A failed forced logout is only reported, and the
											// local logout and new login still go ahead.
											forceLogout(u,sid,sessionid);
										}catch(Exception e){
											DialogUtils.showMessageDialog(context,"强制之前登录用户退出失败",e);
										}
										logout();
										// The whole interactive flow restarts, including the
										// network check and device lookup, using the already
										// upper-cased id.
										Login.login(u,p,checkDevice_,context,loginedAction,useAccount_,progressResource);
										return true;
									}
								},
								new DialogAction(){
									public boolean action(){
										return false;
									}
								});
					}
					else
					{
						try{
							forceLogout(u,sid,sessionid);
						}catch(Exception e){
							DialogUtils.showMessageDialog(context,"强制之前登录用户退出失败",e);
						}
						logout();
						Login.login(u,p,checkDevice_,context,loginedAction,useAccount_,progressResource);
					}
				}
				else if(lu.getStatus()!=0)
				{
					if(context!=null)
					{
						DialogUtils.showMessageDialog(context,"登录失败，返回值："+(int)lu.getStatus());
					}
					else
						Log.d(TAG, "登录失败，返回值: "+(int)lu.getStatus());
				}
				else
				{
					// Status 0 means initLoginUser has already set ClientLoginUser, so the
					// caller's action can rely on it.
					loginedAction.action();
					return;
				}
			}
			@Override
			public void doException(Exception ex)
			{
				String err = ex.getMessage();
				if(err!=null)
					DialogUtils.showMessageDialog(context,err);
				else
					DialogUtils.showMessageDialog(context,"登录异常");
			}
		};
		pe.start();
	}
	/**
	 * 初始化登录信息,但是不在客户端根据不同的状态产生不能的提示与对话框
	 * 需要业务上根据这些返回状态处理自己的交互消息！
	 * @param lu
	 * @throws Exception
	 */
	public static void initLoginUser(LoginUser lu)throws Exception
	{
		// Only status 0 sets shared state; status 2 returns quietly and leaves ClientLoginUser
		// unchanged.
		if(lu.getStatus()==0)
		{
			User user = new User();
			user.setUserid(lu.getUserid());
			user.setSid(lu.getSid());
			user.setUserName(lu.getUserName());
			user.setUty(lu.getUty());
			user.setToken(lu.getToken());
			user.setServerIp(lu.getServerIp());
			user.setServerPort(lu.getServerPort());
			user.setClientIp(lu.getClientIp());
			user.setLocalIp(IOUtils.getLocalIp());
			
			ClientUser cu = new ClientUser();
			cu.setUser(user);
			cu.setvProfile(lu.getvUserProfile());
			cu.setUserObject(lu.getUserObject());
			// These static fields are the process-wide current login that logout and autoLogin
			// later read.
			ClientLoginUser.user = cu;
			ClientLoginUser.loginTime = lu.getServerTime();
			// The per-user directory is the current directory plus the user id, e.g. curDir
			// "/data/app" and user "ABC" give "/data/app/ABC".
			ClientLoginUser.userDir = ClientLoginUser.curDir + File.separator + user.getUserid();
			FileUtils.makeDir(ClientLoginUser.userDir);
			
			//根据自己的相应的业务模块的情况看是否进行用户对象数据的转换
			if(userMsgParser!=null)
			{
				// A parser failure is only logged, so a bad user object never fails a login that
				// the server accepted.
				try{
					userMsgParser.parseUserMsg(lu.getSid(), lu.getUserObject());
				}catch(Exception e){
				Log.i("TAG","e="+e.getMessage());	
				}
				
			}
		}
		else if(lu.getStatus()==1)
		{
			throw new Exception("系统已超过能支持的登录数,\n请与系统管理员联系!");
		}
		else if(lu.getStatus()==3)
		{
			throw new Exception("您已在别的地方登录,系统不允许重复登录.\n如果有问题请联系系统管理员！");
		}
		//状态2(重复登录)不抛异常,由调用方处理
		else if(lu.getStatus()!=2)
		{
			throw new Exception("未知的登录状态："+(int)lu.getStatus());
		}
	}

	/**
	 * 客户端新登录系统
	 * @param userid
	 * @param pwd
	 * @param deviceId IMEI号
	 * @param model 手机型号
	 * @param sim sim卡号
	 * @param phone 手机号码
	 * @param checkDevice 是否检查设备
	 * @return LoginUser
	 * @throws Exception
	 */
	public static LoginUser login(String userid,String pwd,String deviceId,String model,String sim, String phone,boolean checkDevice)
	throws Exception
	{
		return login(userid, pwd, deviceId, model, sim, phone, checkDevice, false);
	}
	/**
	 * 客户端新登录系统
	 * @param userid
	 * @param pwd
	 * @param deviceId IMEI号
	 * @param model 手机型号
	 * @param sim sim卡号
	 * @param phone 手机号码
	 * @param checkDevice 是否检查设备
	 * @param useAccount 是否使用账号登录
	 * @return LoginUser
	 * @throws Exception
	 */
	public static LoginUser login(String userid,String pwd,String deviceId,String model,String sim, String phone,boolean checkDevice,boolean useAccount)
		throws Exception
	{
		// With useAccount false, any exception from the normal login falls back to an account
		// login using the same arguments.
		AndroidLoginService service = ClientFactory.createService(AndroidLoginService.class);
		LoginUser lu;
		if(useAccount)
			lu = service.accountLogin(userid, pwd, deviceId, model, sim, phone, checkDevice);
		else
		{
			try{
				lu = service.login(userid, pwd, deviceId, model, sim, phone, checkDevice);
			}catch(Exception e){
				lu = service.accountLogin(userid, pwd, deviceId, model, sim, phone, checkDevice);
			}
		}
		
		// The credentials are saved only after the server answered, but before the status is
		// checked, so a rejected status 1 or 3 still leaves them stored and the logout flag
		// cleared.
		AppParam.getInstance().setLoginUseAccount(useAccount);
		AppParam.getInstance().setLoginAccount(userid);
		AppParam.getInstance().setLoginPwd(pwd);
		AppParam.getInstance().setLoginDeviceId(deviceId);
		AppParam.getInstance().setLoginModel(model);
		AppParam.getInstance().setLoginSim(sim);
		AppParam.getInstance().setLoginPhone(phone);
		AppParam.getInstance().setLoginCheckDevice(checkDevice);
		AppParam.getInstance().setLogout(false);
		AppParam.getInstance().save();
		initLoginUser(lu);
		return lu;
	}

	public static void forceLogout(String userid,String sid,String sessionid)throws Exception
	{
		// With a null session id nothing is done, and no call reaches the server.
		if(sessionid!=null)
		{
			//使用单独的HttpClient携带之前登录的会话cookie进行强制退出
			HttpClient hc = HttpClientManager.getInstance().getHttpClient();
			HttpClientManager.getInstance().resetHttpClient();
			HttpClientManager.getInstance().getHttpClient().addRequestHeader("Cookie", sessionid);
			UserService us = ClientFactory.createService(UserService.class);
			boolean isSessionNull = false;
			try{
			us.fourceLogout(userid);
			}
			catch(Exception e)
			{
				String msg = e.getMessage();
				// Only a "会话丢失" (session lost) message is acted on; any other failure of the
				// forced logout is dropped silently.
				if(msg!=null && msg.indexOf("会话丢失")>=0)
				{
					isSessionNull = true;
				}
			}
			// The original client is restored before any later request, including the sid-only
			// fallback below.
			HttpClientManager.getInstance().setHttpClient(hc);
			//当发现session丢失时，不需要再传sessionid ，只需要传sid即可		
			if(isSessionNull)
			{
				us.setLoginUserFoceLogout(sid,userid);
			}
		}
	}
	
	/**
	 * 客户端正常从后台返回到应用程序,该方法自动登录系统,不弹出提示框
	 * @return
	 */
	public static boolean relogin() throws Exception
	{
		return autoLogin(false);
	}
	/**
	 * 客户端正常启动,该方法自动检测登录是否存在,不存在才进行登录；该方法不弹出提示框
	 * @return
	 */
	public static boolean autoLogin() throws Exception
	{
		return autoLogin(true);
	}
	private static boolean autoLogin(boolean check) throws Exception
	{
		// Login is the default; only an existing user with a still-valid session skips it, and
		// only when check is true.
		boolean mustLogin = true;//现在默认每次都要自动登录
		if(check)
		{
			if(ClientLoginUser.user==null)
				mustLogin = true;
			else
			{
				mustLogin = Login.isSessionInvidate();//判断session也丢失或已过期，这时需要重新登录
			}
		}
		
		if(mustLogin)
		{
			String userid = AppParam.getInstance().getLoginAccount();
			String pwd = AppParam.getInstance().getRememberPassword();
			// Missing saved credentials make the call return false without contacting the server.
			if(userid==null || pwd==null)
				return false;
			boolean useAccount = AppParam.getInstance().isLoginUseAccount();
			String deviceId = AppParam.getInstance().getLoginDeviceId();
			String model = AppParam.getInstance().getLoginModel();
			String sim = AppParam.getInstance().getLoginSim();
			String phone = AppParam.getInstance().getLoginPhone();
			boolean checkDevice = AppParam.getInstance().isLoginCheckDevice();
		AndroidLoginService service = ClientFactory.createService(AndroidLoginService.class);
		LoginUser lu;
		if(useAccount)
			lu = service.accountLogin(userid, pwd, deviceId, model, sim, phone, checkDevice);
		else
		{
			// Unlike the interactive path, a failed normal login is logged and rethrown with no
			// account-login fallback.
			try{
				lu = service.login(userid, pwd, deviceId, model, sim, phone, checkDevice);
			}catch(Exception e){
				Log.i("TAG","",e);
				throw e;
			}
		}
		// Statuses 1, 3 and unknown values throw here, out of autoLogin.
		initLoginUser(lu);
		//状态2:之前的登录还没退出,不弹对话框,强制之前的用户退出再重新登录
		if(lu.getStatus()==2)
		{
			forceLogout(userid,lu.getSid(),lu.getSessionId());
			logout();
			// The repeated login saves and initialises the credentials again, and a bad status
			// from it also throws.
			login(userid,pwd,deviceId,model,sim,phone,checkDevice,useAccount);
		}
		}
		return true;
	}

	public static boolean isSessionInvidate()
	{
		UserService service = ClientFactory.createService(UserService.class);
		try{
			// A throwaway session read is used to probe the session. Only an exception whose
			// message mentions "会话" or "Session" counts as invalid; success or any other error
			// returns false.
			service.getValueFromSession("check");
		}
		catch(Exception e)
		{
			String msg = e.getMessage();
			if(msg!=null && (msg.indexOf("会话")>=0 || msg.indexOf("Session")>=0))
			{
				return true;//表明session已经失效
			}
		}
		return false;
	}
	public static void logout()
	{
		try{
			// The logout flag is saved first and its failure only logged, so the server logout
			// still runs.
			AppParam.getInstance().setLogout(true);
			AppParam.getInstance().save();
		}catch(Exception e){
			Log.d(TAG,"设置为正常退出",e);
		}
		if(ClientLoginUser.user!=null)
		{
			UserService us = ClientFactory.createService(UserService.class);
			try{
				us.logout(ClientLoginUser.getSid());
			}catch(Throwable e){
				Log.d(TAG,"注销失败",e);
			}
			// The local user is cleared even when the server logout failed.
			ClientLoginUser.user = null;
		}
	}
}
