/*
 * Hosts the home page in a WebView and sets it up lazily, only once the fragment is both prepared
 * and visible. onCreateView inflates one root view and caches it. lazyLoad then configures the
 * WebView, takes the PmApplication, and loads the home URL with a JavaScript bridge and a client.
 * The client keeps same-origin links inside and hands other links to an ACTION_VIEW intent. A load
 * error swaps the WebView for a retry button that reruns initListener. The bridge receives
 * handler, which switches the shared pager to the interaction tab.
 */
package com.dortavo.pm.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.pm.R;
import com.dortavo.pm.utils.JavaInterface;
import com.dortavo.pm.utils.URLUtils;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.view.ProgressWebView;

import eb.android.DialogAction;
import eb.android.DialogUtils;

public class HomeFragment extends BaseFragment {

	private ProgressWebView webHome;
	private Button ibtnLoadFailure; 
	private boolean mHasLoadedOnce;
	private boolean isPrepared;
	private String tempUrl = "";
	private String url;
	private PmApplication pm;
	private boolean isFailure = false;
	private boolean flag = false;
	
	private View mFragmentView;
	private Dialog dlg;
	/**
	 * Messages arrive through the JavaInterface bridge, which is given this handler. It reads pm,
	 * so it relies on initData having run. It sets indicator 1 to full alpha and indicators 0 and
	 * 2 to zero. If no pager is stored, it shows a toast asking the user to open the message
	 * instead.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pm.getmViewPager() != null) {
				pm.setOpenType(1);
				pm.showHuDongTab(pm.getmViewPager());
				pm.getmTabIndicators().get(0).setIconAlpha(0);
				pm.getmTabIndicators().get(1).setIconAlpha(1);
				pm.getmTabIndicators().get(2).setIconAlpha(0);
			} else {
				Toast.makeText(getActivity(), "请点击消息前往", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused on later calls. isPrepared is set before
		// lazyLoad so that a first creation while visible can load at once.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.home_fragment, container, false);
			isPrepared = true;
			lazyLoad();
		}
		// A reused view may still be attached to its previous container. Detaching it first avoids
		// the already-has-a-parent exception when the framework adds it again.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	protected void lazyLoad() {
		// Setup runs at most once per fragment instance: the view must be inflated, the fragment
		// visible, and no load done yet. initView and initData must precede initListener, which
		// uses webHome and pm.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		initView();
		initData();
		initListener();
		mHasLoadedOnce = true;
	};


	@Override
	protected void onVisible() {
		// flag is true only for the duration of this call. onResume skips its own lazyLoad while
		// flag is set.
		flag = true;
		tempUrl = "";
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		flag=false;
		super.onVisible();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The bridge received tempUrl's value when initListener ran, so clearing the field here
		// only affects a bridge created later, such as on retry.
		tempUrl = "";
		if (!flag && !mHasLoadedOnce) {
			lazyLoad();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {
		webHome = (ProgressWebView) mFragmentView.findViewById(R.id.webview_home);
		ibtnLoadFailure = (Button) mFragmentView.findViewById(R.id.ibtn_load_failure_gkzy);
		WebSettings webSettings = webHome.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webHome.setHorizontalScrollBarEnabled(false);
		webHome.setVerticalScrollBarEnabled(false);
	}

	private void initData() {
		pm = (PmApplication) getActivity().getApplication();
	}

	public void initListener() {
		// Each call loads the home URL and registers the bridge, WebView client and key listener
		// again. The retry button relies on this to restart loading from scratch.
		webHome.loadUrl(URLUtils.HOMEURL);
		
		webHome.addJavascriptInterface(new  JavaInterface(getActivity(),pm,tempUrl,handler), JavaInterface.FLAG);
		webHome.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load same-origin URLs itself. Any other URL is
				// sent to an ACTION_VIEW intent, and returning true stops the WebView from loading
				// it. If no activity is attached or the intent throws, the link is dropped.
				if (isHomeOrigin(url)) {
					return false;
				}
				try {
					if (getActivity() != null) {
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			};
			@Override
			public void onPageFinished(WebView view, String url) {
				// isFailure is reset in onPageStarted and set in onReceivedError. The WebView is
				// therefore shown again only when this load finished without an error.
				if (!isFailure) {
					ibtnLoadFailure.setVisibility(View.GONE);
					webHome.setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isFailure = false;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isFailure = true;
				ibtnLoadFailure.setVisibility(View.VISIBLE);
				webHome.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				// The retry button calls initListener, which reloads the home URL and hides the
				// button again once a load finishes cleanly.
				ibtnLoadFailure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						initListener();
					}
				});
			}

			
		});
		
		webHome.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Back steps through the WebView history only when there is history and the
					// application's isWebViewGoBack flag is set. Clearing the flag sends the next
					// back press to the exit dialog unless something sets the flag again.
					if (webHome != null && webHome.canGoBack() && pm.isWebViewGoBack()) {
						pm.setWebViewGoBack(false);
						webHome.goBack();
						return true;
					}
					// The dialog is kept so onDestroy can dismiss it. Confirming stops the IM
					// service and exits the app; an exception is shown as a toast.
					dlg = DialogUtils.showConfirmDialog(getActivity(), "退出", "确实要退出系统吗?", new DialogAction() {
						@Override
						public boolean action() {
							try {
								IMManager.stopService();
								ZnpcApplication.getInstance().exit();
							} catch (Exception e) {
								DialogUtils.showShortToast(getActivity(), "异常："+e);
							}
							return true;
						}
					});
				return true;
				}
				return false;
			}
		});
	}
	private static boolean isHomeOrigin(String url) {
		if (url == null) {
			return false;
		}
		Uri home = Uri.parse(URLUtils.HOMEURL);
		Uri target = Uri.parse(url);
		return home.getScheme() != null && home.getScheme().equalsIgnoreCase(target.getScheme())
				&& home.getHost() != null && home.getHost().equalsIgnoreCase(target.getHost())
				&& home.getPort() == target.getPort();
	}
	@Override
	public void onDestroy() {
		// Dismissing here keeps an exit dialog from outliving the fragment's activity window.
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}
}
