/*
 * Builds a profile tab once it first becomes visible, then refreshes the user's name, score and
 * avatar each later time it becomes visible or resumes. lazyLoad runs the setup chain initView,
 * initData, initViewData, initListener once, and only after the view is inflated and the fragment
 * is visible. Tapping the avatar leads through a gallery or camera pick, then to
 * ClipPictureActivity under REQUEST_TX, and that result reloads the avatar. The fields flag,
 * isRefreshTx and fn carry state between lifecycle callbacks, the picker dialog and activity
 * results.
 */
package com.dortavo.pm.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.pm.R;
import com.dortavo.pm.user.service.UserService;
import com.dortavo.pm.utils.ImageUtils;
import com.dortavo.pm.utils.JavaInterface;
import com.dortavo.pm.utils.URLUtils;
import com.dortavo.pm.video.MovieActivity;
import com.dortavo.pm.wd.WdZtActivity;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.view.ProgressWebView;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WdFragment extends BaseFragment{
	/**
	 * True only while onVisible's body runs, so onResume skips its own initData during that
	 * window.
	 */
	private boolean flag=false;
	private TextView tvZhnlzs,tvNlzs,tvName;
	private Button btnSetting;
	private LinearLayout llcenter;
	private ProgressWebView webWd;
	private View mFragmentView;
	private GridView gvItem;
	private MyAdapter adapter;
	/**
	 * mHasLoadedOnce turns true after lazyLoad's setup chain has run; isPrepared turns true once
	 * onCreateView has inflated mFragmentView.
	 */
	private boolean mHasLoadedOnce,isPrepared;
	private PmApplication pm;
	private ImageView ivTx;
	public static final int REQUEST_CAMERA = 0;
	public static final int REQUEST_XC = 1;
	public static final int REQUEST_TX=2;
	public static final String TYPE_TX="touxiang",TYPE_ZS_ADD="zhengshuadd",TYPE_ZS_MODIFY="zhengshumodify";
	/**
	 * Starts true so the first initData fetches the avatar; after that, initData leaves the avatar
	 * alone and only the REQUEST_TX result reloads it.
	 */
	private boolean isRefreshTx=true;
	/**
	 * fn holds the camera output path set in choosePic, read back when the REQUEST_CAMERA result
	 * arrives.
	 */
	private String userId="",tempUrl = "",fn="";
	/**
	 * The first visible pass tries lazyLoad, which builds everything if the view is ready; later
	 * passes only refresh data through initData.
	 */
	@Override
	protected void onVisible() {
		flag=true;
		tempUrl="";
		if (!mHasLoadedOnce) 
		{
			 lazyLoad();
		}else
		{
			initData();
		}
		super.onVisible();
		flag=false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		 // The inflated view is cached, so a recreated view hierarchy reuses it, and lazyLoad is
		 // attempted only on first inflation.
		 if (mFragmentView == null) {
			 getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			 mFragmentView = inflater.inflate(R.layout.wd_fragment, container, false);
			 isPrepared = true;
			 lazyLoad();
		 }
		 // A cached view may still be attached to its previous container, and a View can have only
		 // one parent, so it is detached before being returned.
		 ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		 if (parent != null) {
			 parent.removeView(mFragmentView);
		 }
		 return mFragmentView;
	  }
    /**
     * Both onCreateView and onVisible call this. Whichever call finds the view inflated and the
     * fragment visible runs setup, and mHasLoadedOnce stops any second run.
     */
    @Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) 
		{
			Log.i("push", "lazyLoad1");
			return;
		}else
		{
			// initView must come first: initData's callbacks write to the text views and the image
			// view, and initViewData and initListener need gvItem and the buttons that it looks
			// up.
			initView();
			initData();
			initViewData();			
			initListener();
			mHasLoadedOnce=true;			
			Log.i("push", "lazyLoad2");
		}		
	}    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		tempUrl="";
		// Refreshes only after setup has run, so the text views already exist.
		if (!flag&&mHasLoadedOnce) 
		{
			initData();
		}		
	}

	@SuppressLint("NewApi") 
	private void initView(){
		llcenter=(LinearLayout)mFragmentView.findViewById(R.id.ll_center);
		// The centre block is shown only for student accounts.
		if (LoginUser.isStudent()) 
		{
			llcenter.setVisibility(View.VISIBLE);
		}else
		{
			llcenter.setVisibility(View.GONE);
		}
		tvZhnlzs=(TextView) mFragmentView.findViewById(R.id.tv_zhnlzs_value);
		tvNlzs=(TextView) mFragmentView.findViewById(R.id.tv_nlzs_value);
		tvName=(TextView) mFragmentView.findViewById(R.id.tv_username);
		ivTx=(ImageView) mFragmentView.findViewById(R.id.iv_tx);
		btnSetting=(Button) mFragmentView.findViewById(R.id.btn_setting);
		gvItem=(GridView) mFragmentView.findViewById(R.id.gv_item);		
		pm = (PmApplication) getActivity().getApplication();
		webWd=(ProgressWebView)mFragmentView.findViewById(R.id.webview_wd);     
	    WebSettings webSettings = webWd.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webWd.setHorizontalScrollBarEnabled(false);
		webWd.setVerticalScrollBarEnabled(false);
		initWeb();
	}
	private void initWeb() {
		webWd.loadUrl(URLUtils.WD);
		// JavaInterface receives tempUrl's current String value, so later assignments to the field
		// do not reach it.
		webWd.addJavascriptInterface(new JavaInterface(getActivity(),pm,tempUrl,null), JavaInterface.FLAG);
		webWd.setWebViewClient(new WebViewClient(){			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this web view.
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override            
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {    			
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
	        }
			});
	}

	@SuppressLint("NewApi") 
	private void initData(){
		try {			
			userId=AppParam.getInstance().getRememberAccount();
			getUserInfo();
			// After the first fetch this flag stays false, so later visibility only refreshes the
			// text through getUserInfo.
			if (isRefreshTx) 
			{
				isRefreshTx=false;
				ImageUtils.getIcon(PmApplication.getImageLoader(),getActivity(), userId, ivTx,pm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void initViewData() {	
		 List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
		 // icons and texts are parallel arrays indexed together, so texts must have at least as
		 // many entries as icons. Grid position follows this order, and the click switch in
		 // initListener relies on it.
		 int[] icons={R.drawable.my_zt,R.drawable.my_jl,R.drawable.my_qy,R.drawable.my_ts,R.drawable.my_sc,R.drawable.my_yj};
		 String[] texts={"我的状态","我的简历","我的企业","我的提升","我的收藏","意见反馈"};
		 for (int i = 0; i < icons.length; i++) 
		 {
			HashMap<String, Object> maps=new HashMap<String, Object>();
			maps.put("icon", icons[i]);
			maps.put("text", texts[i]);
			list.add(maps);
		}
		 adapter=new MyAdapter(getActivity(), list);		
		 gvItem.setAdapter(adapter);	
	}
	class ViewHolder{
		ImageView ivIcon;
		TextView tvText;
	}
	/**
	 * Serves the grid from the list built in initViewData. Each row map holds an Integer drawable
	 * id under "icon" and a label under "text".
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater;		
		private List<HashMap<String, Object>> list;

		public MyAdapter(Context context,List<HashMap<String, Object>> list) {
			this.list=list;
			layoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;	
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.wd_gridview_item, null);
				viewHolder = new ViewHolder();				
				viewHolder.ivIcon=(ImageView) convertView.findViewById(R.id.iv_griditem_icon);
				viewHolder.tvText=(TextView) convertView.findViewById(R.id.tv_griditem_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// A recycled view without a ViewHolder tag shows a toast and yields no view.
				if (viewHolder == null) {
					DialogUtils.showLongToast(getActivity(), "内部错误，viewHoler为空！");
					return null;
				}
			}
			HashMap<String, Object> maps=list.get(position);
			// The stored Integer is turned back into a resource id through its string form.
			viewHolder.ivIcon.setBackgroundResource(Integer.parseInt(maps.get("icon").toString()));		
			viewHolder.tvText.setText(maps.get("text").toString());
			return convertView;
		}
	}
		
	/**
	 * ProgressExecutor runs execute to fetch the user map from UserService, then hands the map to
	 * doResult, or the exception to doException.
	 */
	private void getUserInfo() {
		   ProgressExecutor<Map<String, Object>> userInfo=new ProgressExecutor<Map<String, Object>>(null, R.drawable.progress_bar_loading) {		
			@Override
			public Map<String, Object> execute() throws Exception {
				UserService service=ClientFactory.createService(UserService.class);
				return service.getUserInfo();
			}
			@Override
			public void doResult(Map<String, Object> result) {
				// "name" and "sex" must be present and non-null, because toString is called on
				// both. The score is written only when "jynlzsdj" exists, so a missing key leaves
				// the previous text in place.
				String xm=result.get("name").toString();
				result.get("sex").toString();
				if (result.containsKey("jynlzsdj")) 
				{
					String zhnlzs=result.get("jynlzsdj").toString();
					tvZhnlzs.setText(zhnlzs);
				}				 
				tvName.setText(xm);			
			}
			@Override
			public void doException(Exception ex) {				
				super.doException(ex);
				Toast.makeText(getActivity(), "获取个人信息失败", Toast.LENGTH_SHORT).show();
				tvName.setText("获取信息失败");
				tvZhnlzs.setText("");
				tvNlzs.setText("");
			}			
		};userInfo.start();
	}
	
	private void initListener() {
		ivTx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				choosePic();
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i=new Intent(getActivity(),SettingActivity.class);				
				startActivity(i);
			}
		});
		gvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 opens WdZtActivity on the state route and position 2 opens
				// MovieActivity; every other entry does nothing.
				switch (arg2) {
				case 0:
					Intent i = new Intent();
					i.setClass(getActivity(), WdZtActivity.class);
					i.putExtra("url", "/#!/state");
					startActivity(i);
					break;
				case 2:
					Intent i3 = new Intent();
					i3.setClass(getActivity(), MovieActivity.class);
					startActivity(i3);
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * The dialog items map by index: 0 picks from the gallery, 1 takes a photo and 2 dismisses.
	 */
	private void choosePic() {
		String[] m_Items = { "图库", "拍照", "取消" };
		AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
		listDialog.setItems(m_Items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 这里item是根据选择的方式
							Intent picintent = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(picintent, REQUEST_XC);
							break;
						case 1:
							// 根据用户选择相机和录象拼装意图
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							try {
								// The camera writes its picture to this path through EXTRA_OUTPUT,
								// so the REQUEST_CAMERA branch reads the path from fn instead of
								// from the result intent.
								fn = pm
										.getImagePath();
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(fn)));
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY,
										0.3);
								startActivityForResult(intent, REQUEST_CAMERA);
							} catch (Exception e) {
								DialogUtils
										.showLongToast(getActivity(), "异常："
												+ e);
							}
							break;
						case 2:
							listDialog.create().dismiss();
							break;
						}
					}
				});
		listDialog.create().show();
	}
	
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		try {
			if (requestCode == REQUEST_CAMERA) {
				if (resultCode == Activity.RESULT_OK) {
					skipToShowImg(fn);
				}
			} else if (requestCode == REQUEST_XC) {
				if (resultCode == Activity.RESULT_OK && null != data) {
					Uri uri = data.getData();
					// The gallery returns a content URI, and querying its DATA column resolves the
					// file path that ClipPictureActivity receives.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(uri,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					skipToShowImg(picturePath);
				}
			}else if(requestCode == REQUEST_TX){
				isRefreshTx=false;
				ImageUtils.getIcon(PmApplication.getImageLoader(),getActivity(), userId, ivTx,pm);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the chosen image path with the avatar type to the cropping activity, whose result
	 * comes back under REQUEST_TX.
	 */
	private void skipToShowImg(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("type", TYPE_TX);
		intent.setClass(getActivity(), ClipPictureActivity.class);
		startActivityForResult(intent, REQUEST_TX);
	}
}
