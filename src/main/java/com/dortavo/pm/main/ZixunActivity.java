/*
 * Shows one web page named by the launching intent, with a title bar styled by its URL and a share
 * popup at the bottom. initData reads the url, docid, title and imgurl extras, loads the page and
 * installs a client whose isFailure flag decides whether the page or a retry view is shown. The
 * first tap on the share button builds a ShareEntity and ShareUntils from those extras. Popup item
 * clicks then go to ItemClickListener, which either favorites the document or hands it to a share
 * target. onCreate runs initView before initData because initData writes to the views found there.
 */
package com.dortavo.pm.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.pm.R;
import com.dortavo.pm.share.ShareUntils;
import com.dortavo.pm.share.WeiboShareActivity;
import com.dortavo.pm.user.service.UserService;
import com.dortavo.pm.utils.BaseActivity;
import com.dortavo.yxx.android.utils.ShareEntity;

import eb.android.AppParam;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface"})
public class ZixunActivity extends BaseActivity{
	private Button btnBack,btnTopShare;
	private WebView webZxDetail;
	private RelativeLayout rlTop;
	private View parent;
	private ShareUntils shareutils;
	private PopupWindow popupWindow;
	private TextView tvTitle,ibtnLoadFailure,tvBackTitle;
	// Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it.
	private boolean isFailure=false;
	private PmApplication pm;
	private String docId="",imgurl, title,url,userId;
    private ShareEntity shareEntity=null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_activity_show_detail);
		PmApplication.getInstance_2().addActivity(this);
		pm=(PmApplication)getApplication();
		initView();
		initData();		
		popupWindow = ShareUntils.initPopGridview(ZixunActivity.this,
								new ItemClickListener());
		initListener();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() { 
		parent=this.findViewById(R.id.rl_main);		
		btnTopShare= (Button) findViewById(R.id.btn_top_ok);
		btnTopShare.setVisibility(View.VISIBLE);
		btnTopShare.setText("");
		btnTopShare.setBackground(getResources().getDrawable(R.drawable.top_share_hover));
		tvTitle=(TextView) findViewById(R.id.tv_top_title);
		tvBackTitle=(TextView) findViewById(R.id.tv_top_back_title);
		ibtnLoadFailure=(TextView) findViewById(R.id.ibtn_load_failure_zixun);
		rlTop=(RelativeLayout) findViewById(R.id.rl_title);
		btnBack=(Button) findViewById(R.id.ib_top_back);
		btnBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_gray));
    	webZxDetail=(WebView)findViewById(R.id.webview_zixun_show_detail);
    	WebSettings webSettings = webZxDetail.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowContentAccess(true);
	}

	// The "url" extra must be present, because contains is called on it. This method is also the
	// retry action, so each retry re-reads the extras, restyles the bar, reloads the page and
	// installs a fresh client.
	@SuppressLint("NewApi") private void initData() {
		Bundle bundle=getIntent().getExtras();
		url=bundle.getString("url");
		docId=bundle.getString("docid");
		title=bundle.getString("title");
		imgurl=bundle.getString("imgurl");
		tvBackTitle.setVisibility(View.GONE);
		tvTitle.setText("");
		// Pages whose URL contains "PhotoView" get a black bar with R.color.wh text; every other
		// page gets the fixed color with R.color.bl text.
		if (!url.contains("PhotoView")) 
		{
			tvBackTitle.setTextColor(getResources().getColor(R.color.bl));
			rlTop.setBackgroundColor(0xfff2f0ee);
			tvTitle.setTextColor(getResources().getColor(R.color.bl));
		}else
		{
			rlTop.setBackgroundColor(Color.BLACK);
			tvTitle.setTextColor(getResources().getColor(R.color.wh));
			tvBackTitle.setTextColor(getResources().getColor(R.color.wh));
		}		
		userId=AppParam.getInstance().getRememberAccount();
		webZxDetail.loadUrl(url);
		webZxDetail.setWebViewClient(new WebViewClient(){			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			// onPageFinished also fires after a failed load, so the page replaces the retry view
			// only when no error has been recorded since the last onPageStarted.
			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				if (!isFailure)
				{
					ibtnLoadFailure.setVisibility(View.GONE);
					webZxDetail.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
				isFailure=false;
			}
			// Swaps the web view for the retry view, whose click calls initData to reload.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {				
				super.onReceivedError(view, errorCode, description, failingUrl);
				isFailure = true;
				ibtnLoadFailure.setVisibility(View.VISIBLE);
				webZxDetail.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(), "加载失败", Toast.LENGTH_SHORT).show();
				ibtnLoadFailure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						initData();
					}
				});
			}
		});
	}

	private void initListener(){
		btnTopShare.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View arg0) {
				// The entity and ShareUntils are built once, on the first tap, from the intent
				// extras; later taps reuse them.
				if (null==shareEntity) 
				{
					shareEntity=new ShareEntity();
					shareEntity.setType_img(imgurl);
					shareEntity.setShort_title(title);
					shareEntity.setContent_id(docId);
					shareEntity.setTitle(title);
					shareEntity.setUrl(url);					
					shareutils=new ShareUntils(ZixunActivity.this, shareEntity);
				}
				openPopWindow();		
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
	}	
	
// Does nothing until the share button has created shareutils. Position 0 favorites docId through
// UserService.sc, positions 1 to 4 call ShareUntils methods, and position 5 opens
// WeiboShareActivity with the serialized ShareEntity; the popup then closes.
private final class ItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (null != shareutils) {
			if (position == 0) {
				ProgressExecutor<Map<String, Object>> sc = new ProgressExecutor<Map<String, Object>>(
						ZixunActivity.this, R.drawable.progress_bar_loading) {
					@Override
					public void doResult(Map<String, Object> arg0) {
						// The reply's "msg" must be present, and only "success" counts as a
						// successful favorite.
						if(arg0.get("msg").equals("success")){
							Toast.makeText(getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public Map<String, Object> execute() throws Exception {
						UserService service = ClientFactory
								.createService(UserService.class);
						return service.sc(docId);
					}
				};
				sc.start();
			} else if (position == 1) {
				shareutils.shareToQQ(0);
			} else if (position == 2) {
				shareutils.shareToQzone(1);
			} else if (position == 3) {
				shareutils.wechatShare(0);
			} else if (position == 4) {
				shareutils.wechatShare(1);
			}
			else if (position == 5) {
				Intent i=new Intent(ZixunActivity.this,WeiboShareActivity.class);
				Bundle b=new Bundle();
				b.putSerializable("shareEntity", shareEntity);
				i.putExtras(b);
				startActivity(i);
			}
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}
}
	
	// Shows the share popup anchored to the bottom of the main layout, with no offset.
	public void openPopWindow(){
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
