/*
 * Shows a web page in a ProgressWebView, built from the application's base URL plus a path taken
 * from the launching intent, with a retry button in place of the page when loading fails. onCreate
 * must call initView, initData and initListener in that order. The settings are applied first.
 * tempUrl is then computed from the "url" extra and the application's first-click flag. Finally
 * the page is loaded and the bridge and client are attached. The client callbacks share the
 * isFailure flag, and onResume and the back key depend on refresh and go-back flags kept in
 * PmApplication.
 */
package com.dortavo.pm.wd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.dortavo.pm.R;
import com.dortavo.pm.main.PmApplication;
import com.dortavo.pm.utils.JavaInterface;
import com.dortavo.yxx.android.view.ProgressWebView;

/**
 * 我的专题
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WdZtActivity extends Activity{

	private PmApplication pm;//全局application
	private String url;//链接
	private ProgressWebView webWdzt;//webview
	private Button ibtnLoadFailure;//webview加载失败
	private String tempUrl = "";//webview链接
	private boolean isFailure = false;//是否加载失败
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdzt_layout);
		
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same tempUrl is reloaded, and the flag is cleared so each time it is set causes only
		// one reload.
		if(pm.isRefresh()){
			webWdzt.loadUrl(PmApplication.getQdUrl() + tempUrl);
			pm.setRefresh(false);
		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webWdzt = (ProgressWebView)findViewById(R.id.webview_wdzt);
		ibtnLoadFailure = (Button) findViewById(R.id.ibtn_load_failure_wdzt);
		
		WebSettings settings = webWdzt.getSettings();
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(false);
		settings.setAllowContentAccess(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		webWdzt.setHorizontalScrollBarEnabled(false);//webview水平不显示
        webWdzt.setVerticalScrollBarEnabled(false); //webview垂直不显示
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		pm = (PmApplication)getApplication();
		// The launching intent must carry a "url" extra; without it, url stays null and the
		// contains check below throws.
		url = getIntent().getExtras().getString("url");
		tempUrl = url;
		// For "x/state", the first visit gives "x/state/1" and clears the flag, and later visits
		// give "x/state/0". URLs without "state" are used as they are.
		if(url.contains("state") && pm.getFirstClick()){
			pm.putFirstClick(false);
			tempUrl = url + "/" + 1;
		} else if(url.contains("state") && !pm.getFirstClick()){
			tempUrl = url + "/" + 0;
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		webWdzt.loadUrl(PmApplication.getQdUrl() + tempUrl);
		// The bridge receives the tempUrl that is current at this call.
		webWdzt.addJavascriptInterface(new JavaInterface(this, pm, tempUrl, null), JavaInterface.FLAG);
		webWdzt.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Only pages of the start page's scheme, host and port load here, beside the
				// JavaScript bridge; any other goes to the system.
				Uri start = Uri.parse(PmApplication.getQdUrl() + tempUrl), target = Uri.parse(url);
				if (start.getScheme() != null && start.getScheme().equalsIgnoreCase(target.getScheme())
						&& start.getHost() != null && start.getHost().equalsIgnoreCase(target.getHost())
						&& start.getPort() == target.getPort()) {
					return false;
				}
				try {
					// If no app can handle the URI, the exception is only logged and the link is
					// still consumed.
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished also fires after an error, so this check keeps the retry button
				// visible.
				if(!isFailure){
					ibtnLoadFailure.setVisibility(View.GONE);
					webWdzt.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The flag is reset at the start of every load so that a successful retry can show
				// the page again.
				isFailure = false;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isFailure = true;
				ibtnLoadFailure.setVisibility(View.VISIBLE);
				webWdzt.setVisibility(View.GONE);
				Toast.makeText(WdZtActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				ibtnLoadFailure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Retrying reloads the same tempUrl and attaches a fresh bridge and
						// client.
						initListener();
					}
				});
			}
		});
	}
	
	/**
	 * 网页返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webWdzt.canGoBack()) {
			// Back is consumed only when there is history and PmApplication allows it. The flag is
			// cleared after one step, so the next press falls through to the default handling
			// unless the flag is set again.
			if(pm.isWebViewGoBack()){
				//如果当前的页面可以返回,则返回上一页
				webWdzt.goBack();
				pm.setWebViewGoBack(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
