package eb.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用参数，保存在SharedPreferences中，save()写入
 */
public class AppParam {

	private static AppParam instance;

	private final SharedPreferences sp;
	private String rememberAccount;
	private String rememberPassword;
	private String loginAccount;
	private String loginPwd;
	private String loginDeviceId;
	private String loginModel;
	private String loginSim;
	private String loginPhone;
	private boolean loginUseAccount;
	private boolean loginCheckDevice;
	private boolean logout;
	private String qy;
	private String specAppUrl;

	private AppParam(Context ctx) {
		sp = ctx.getSharedPreferences("AppParam", Context.MODE_PRIVATE);
		rememberAccount = sp.getString("rememberAccount", null);
		rememberPassword = sp.getString("rememberPassword", null);
		loginAccount = sp.getString("loginAccount", null);
		loginPwd = sp.getString("loginPwd", null);
		loginDeviceId = sp.getString("loginDeviceId", null);
		loginModel = sp.getString("loginModel", null);
		loginSim = sp.getString("loginSim", null);
		loginPhone = sp.getString("loginPhone", null);
		loginUseAccount = sp.getBoolean("loginUseAccount", false);
		loginCheckDevice = sp.getBoolean("loginCheckDevice", false);
		logout = sp.getBoolean("logout", false);
		qy = sp.getString("qy", null);
		specAppUrl = sp.getString("specAppUrl", null);
	}

	public static synchronized AppParam getInstance() {
		if (instance == null) {
			instance = new AppParam(EBApplication.context);
		}
		return instance;
	}

	public void save() throws Exception {
		if (!sp.edit().putString("rememberAccount", rememberAccount).putString("rememberPassword", rememberPassword)
				.putString("loginAccount", loginAccount).putString("loginPwd", loginPwd)
				.putString("loginDeviceId", loginDeviceId).putString("loginModel", loginModel)
				.putString("loginSim", loginSim).putString("loginPhone", loginPhone)
				.putBoolean("loginUseAccount", loginUseAccount).putBoolean("loginCheckDevice", loginCheckDevice)
				.putBoolean("logout", logout).putString("qy", qy).putString("specAppUrl", specAppUrl).commit()) {
			throw new Exception("参数保存失败");
		}
	}

	public String getRememberAccount() {
		return rememberAccount;
	}

	public void setRememberAccount(String rememberAccount) {
		this.rememberAccount = rememberAccount;
	}

	public String getRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(String rememberPassword) {
		this.rememberPassword = rememberPassword;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getLoginDeviceId() {
		return loginDeviceId;
	}

	public void setLoginDeviceId(String loginDeviceId) {
		this.loginDeviceId = loginDeviceId;
	}

	public String getLoginModel() {
		return loginModel;
	}

	public void setLoginModel(String loginModel) {
		this.loginModel = loginModel;
	}

	public String getLoginSim() {
		return loginSim;
	}

	public void setLoginSim(String loginSim) {
		this.loginSim = loginSim;
	}

	public String getLoginPhone() {
		return loginPhone;
	}

	public void setLoginPhone(String loginPhone) {
		this.loginPhone = loginPhone;
	}

	public boolean isLoginUseAccount() {
		return loginUseAccount;
	}

	public void setLoginUseAccount(boolean loginUseAccount) {
		this.loginUseAccount = loginUseAccount;
	}

	public boolean isLoginCheckDevice() {
		return loginCheckDevice;
	}

	public void setLoginCheckDevice(boolean loginCheckDevice) {
		this.loginCheckDevice = loginCheckDevice;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public void setQy(String qy) {
		this.qy = qy;
	}

	public String getSpecAppUrl() {
		return specAppUrl;
	}

	public void setSpecAppUrl(String specAppUrl) {
		this.specAppUrl = specAppUrl;
	}
}
