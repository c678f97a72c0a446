/*
 * Exposes methods to JavaScript in a WebView: the page can read a JSON string with token, base
 * URL, code, remembered account and user type, and can ask the app to open native screens, finish
 * the activity, flag back navigation or post to a handler. Only methods marked
 * @JavascriptInterface are callable from script on API 17 and later. Script calls arrive on a
 * WebView background thread, so work that must touch the UI belongs behind the handler.
 */
package com.dortavo.pm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dortavo.pm.certificate.AddCertificate;
import com.dortavo.pm.certificate.UpdateCertificate;
import com.dortavo.pm.main.PmApplication;
import com.dortavo.pm.main.ZixunActivity;
import com.dortavo.pm.video.MovieActivity;
import com.dortavo.pm.wd.WdZtActivity;

import eb.android.AppParam;
import eb.client.ClientLoginUser;

import java.util.Map;

public class JavaInterface {
	private PmApplication pm;
	private String tempUrl;
	private Context context;
	private Handler handler;
	public static String FLAG = "AndroidWebView";

	public JavaInterface(Context context, PmApplication pm, String tempUrl,
			Handler handler) {
		this.pm = pm;
		this.tempUrl = tempUrl;
		this.context = context;
		this.handler = handler;
	}

	@JavascriptInterface
	public String getAndroidToken() {
		// If reading the account or the logged-in user throws, uty stays 5 and userId stays empty,
		// so the script still gets all five keys.
		String suty="5";
		String userId = "";
		try {
			userId = AppParam.getInstance().getRememberAccount();
			Short uty = ClientLoginUser.getClientUser().getUser().getUty();
			 suty = uty.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Values are concatenated between quotes as they are, e.g. token abc and uty 2 give
		// "token" : "abc" and "uty":"2".
		return "{"
                +"\"token\" : \""+pm.getToken()+"\","
                +"\"hreUrl\" : \""+PmApplication.getUrl()+"\","
                +"\"code\" : \""+PmApplication.getCode()+"\","
                +"\"userId\":\""+userId+"\","
                +"\"uty\":\""+suty+"\""+
                "}";
	}

	@SuppressWarnings("unchecked")
	@JavascriptInterface
	public void toActivity(String activityName, String urlName) {
		String imgurl = "";
		String title = "";
		String url="";

		// The literal my opens WdZtActivity, passing urlName unchanged as the url extra.
		if(TextUtils.equals(activityName,"my")){
			Intent i = new Intent(context, WdZtActivity.class);
			i.putExtra("url", urlName);
			context.startActivity(i);
		}else{
           // Any other activityName is passed on as docid, and urlName is read as JSON with
           // imgurl, title and url; if parsing or a key fails, the whole string becomes the url,
           // and fields read before the failure keep their values.
           try {
			   Map<String, Object> maps = JsonTools.getMap("",
					   urlName);
			   imgurl = maps.get("imgurl").toString();
			   title =  maps.get("title").toString();
			   url=maps.get("url").toString();
		   }catch (Exception e){
			   url=urlName;
		   }
			Intent i = new Intent(context, ZixunActivity.class);
			i.putExtra("url", url);
			i.putExtra("imgurl", imgurl);
			i.putExtra("docid", activityName);
			i.putExtra("title", title);
			context.startActivity(i);
		}


	}

	@JavascriptInterface
	public void addCertificate() {
		Intent i = new Intent();
		i.setClass(context, AddCertificate.class);
		context.startActivity(i);
	}

	@JavascriptInterface
	public void updateCertificate(String iconId) {
		Intent i = new Intent();
		i.setClass(context, UpdateCertificate.class);
		i.putExtra("iconid", iconId);
		context.startActivity(i);
	}

	@JavascriptInterface
	public void MovieRecorderActivity() {
		Intent i = new Intent();
		i.setClass(context, MovieActivity.class);
		context.startActivity(i);
	}

	/**
	 * The context must be an Activity, or this cast throws.
	 */
	@JavascriptInterface
		public void closeWebView(){
		((Activity) context).finish();
	}

	@JavascriptInterface
	public void goBackWebView(){
		// Only records the request on the application object; no navigation happens here.
		pm.setWebViewGoBack(true);
	}

	@JavascriptInterface
	public void goToTz(){
		// An empty message with what 0; the handler given to the constructor decides what it
		// triggers.
		Message msg = new Message();
		handler.sendMessage(msg);

	}
}
