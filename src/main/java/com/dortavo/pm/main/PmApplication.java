/*
 * Acts as the app's Application object: it installs the IM app provider, keeps a static reference
 * to itself and to a private "login" preferences file, and holds UI state such as tab indicators,
 * the ViewPager and WebView flags that activities set and read. Each preference getter or putter
 * reads or writes one key, and the static ones reach the file through the shared static field, so
 * onCreate must have run first. The remaining methods build storage paths for photos and videos
 * under external storage or a fixed fallback, create directories and a .nomedia marker, and delete
 * directory trees recursively.
 */
package com.dortavo.pm.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.pm.hd.service.PmAppProvider;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;
import com.nostra13.universalimageloader.core.ImageLoader;

import eb.android.utils.PictureUtils;

import im.fir.sdk.FIR;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PmApplication extends ZnpcApplication {
	
	/**
	 * Assigned in onCreate; getInstance_2 constructs an object itself only while this is still
	 * null.
	 */
	private static PmApplication instance;

	/**
	 * Opened in onCreate; every preference accessor below, static ones included, dereferences it,
	 * so none may be called before onCreate.
	 */
	private static SharedPreferences share;
	public static ZnpcApplication getInstance() {
		return getInstance_2();
	}

	
	public static Context context;
	public Activity mainActivity;
	public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Chosen once, when the class loads: the external storage root if its state is MEDIA_MOUNTED,
     * otherwise the literal fallback path.
     */
    public static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";//保存到SD卡
	public static PmApplication getInstance_2() {
		if(instance == null){
			instance = new PmApplication();
		}
		return instance;

	}

	private List<ChangeColorIconWithText> mTabIndicators;

	private ViewPager mViewPager;

	private boolean isWebViewGoBack = false;

	public String tag = "首页";
	public int openType = 0;
	//判断默认的webview是否加载了其他地址，有的话需要重新加载
	public String isLoadUrl = "";

	public Intent intent;

	private boolean isRefresh = false;

	public List<ChangeColorIconWithText> getmTabIndicators() {
		return mTabIndicators;
	}

	public void setmTabIndicators(List<ChangeColorIconWithText> mTabIndicators) {
		this.mTabIndicators = mTabIndicators;
	}

	public ViewPager getmViewPager() {
		return mViewPager;
	}

	public void setmViewPager(ViewPager mViewPager) {
		this.mViewPager = mViewPager;
	}

	public boolean isWebViewGoBack() {
		return isWebViewGoBack;
	}

	public void setWebViewGoBack(boolean isWebViewGoBack) {
		this.isWebViewGoBack = isWebViewGoBack;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	@Override
	public void onCreate() {
		// The IM provider, instance and share are all set before FIR.init and the superclass
		// onCreate run.
		CreateAppProvider();
		instance = this;
		share = getSharedPreferences("login", Context.MODE_PRIVATE);

		FIR.init(this);
		super.onCreate();

	}

	public String getTempFileName() {
		return tempFileName;
	}

	public void setTempFileName(String tempFileName) {
		this.tempFileName = tempFileName;
	}

	private String tempFileName = "";

	public int getShareNum(){
		return share.getInt("num", 0);
	}
	public void putShareNum(int num){
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("num", num);		
		// commit writes synchronously and its boolean result is not checked; every putter below
		// follows the same pattern.
		editor.commit();
	}
	public String getTxName(){
		return share.getString("txName", "");
	}
	public void putTxName(String name){
		SharedPreferences.Editor editor = share.edit();
		editor.putString("txName", name);		
		editor.commit();
	}
	public String getSPName(){
		return share.getString("spName", "");
	}
	public void putSpName(String name){
		SharedPreferences.Editor editor = share.edit();
		editor.putString("spName", name);		
		editor.commit();
	}
	public static String getQdUrl(){
		return share.getString("qdUrl", "");
	}
	public static String getCode(){
		return share.getString("code", "");
	}
	public static String getUrl(){
		return share.getString("url", "");
	}
	public static void putQdUrlAndCode(String qdUrl,String code,String url){
		// All three keys go into one editor, so a single commit stores them together.
		SharedPreferences.Editor editor = share.edit();
		editor.putString("qdUrl", qdUrl);
		editor.putString("code", code);
		editor.putString("url", url);
		editor.commit();
	}
	public boolean getFirstClick(){
		// Defaults to true while the key has never been written.
		return share.getBoolean("firstclick", true);
	}
	public void putFirstClick(boolean name){
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("firstclick", name);		
		editor.commit();
	}
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	public String getIsLoadUrl() {
		return isLoadUrl;
	}

	public void setIsLoadUrl(String isLoadUrl) {
		this.isLoadUrl = isLoadUrl;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	protected void CreateAppProvider() {
		// This sets a static field on IMManager, so the provider is process-wide rather than held
		// by this object.
		IMManager.imAppProvider = new PmAppProvider();

	}
	/**
	 * 获取保存文件的目录
	 * @param type
	 * @return 失败时为空字符串
	 */
	public static String savePhotoPath(String type){
		String path = "";
		try {

			// The base directory is SAVE_PIC_PATH plus a planme folder; how type becomes a
			// subfolder is decided by PictureUtils.getSaveTemp.
			path = PictureUtils.getSaveTemp(SAVE_PIC_PATH+ File.separator+"planme", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 创建.nomedia文件
	 * @param path
	 */
	public void createNoMedia(String path)
	{
		// An existing marker is left as is; a failure to create it is only printed.
		File nomedia = new File(path+"/.nomedia");
		if (!nomedia.exists())
		{
			try {
				nomedia.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取要保存图片的绝对路径
	 * @return
	 * @throws Exception
	 */
	@SuppressLint("SimpleDateFormat")
	public String getImagePath() throws Exception{
		StringBuilder sb = new StringBuilder();
		// The pattern yields eight date digits, an underscore and six time digits, so calls within
		// the same second return the same path.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());

		String path = savePhotoPath("photo");
		sb.append(path).append(File.separator);

		sb.append(timeStamp).append(".jpg");	
		// The marker goes into the photo directory itself; if savePhotoPath returned an empty
		// string, the result is just the separator and the file name.
		createNoMedia(path);
		return sb.toString();
	}

	public static String getVideoPath(String userid,String filename,Context c) throws Exception{
		// Example: userid "u1" and filename "clip" give <video dir>/u1/clip.mp4; the user
		// directory is created with any missing parents, but the file itself is not.
		String fileName = filename+".mp4";
		StringBuilder sb = new StringBuilder();
		String path = savePhotoPath("video");
		sb.append(path).append(File.separator).append(userid);

		String sDir = sb.toString();
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		sb.append(File.separator).append(fileName);
		return sb.toString();
	}
	/**
	 * Same directory logic as the three-argument overload, but returns only <video dir>/<userid>
	 * after creating it.
	 */
	public static String getVideoPath(String userid) {
		StringBuilder sb = new StringBuilder();
		String path = savePhotoPath("video");
		sb.append(path).append(File.separator).append(userid);

		String sDir = sb.toString();
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		return sb.toString();
	}


	/**
	 * mkdir creates only the last path element, so the parent must already exist; any exception is
	 * swallowed and nothing is reported.
	 */
	public static void makeRootDirectory(String filePath) {  
		File file = null;  
		try {  
			file = new File(filePath);  
			if (!file.exists()) {  
				file.mkdir();  
			}  
		} catch (Exception e) {  

		}  
	}  

	/**
	 * Recurses depth first: plain files are deleted directly, a directory's children go before the
	 * directory, and the first failed deletion stops the walk with false, leaving the remaining
	 * entries in place.
	 */
	public static boolean deleteDir(File dir) { //删除文件夹
		if (dir.isDirectory()) {
			String[] children = dir.list();
			//递归删除目录中的子目录下
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// 目录此时为空，可以删除

		return dir.delete();
	}
}
