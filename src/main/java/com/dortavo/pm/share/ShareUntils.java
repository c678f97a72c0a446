/*
 * Offers a popup grid of share targets and sends a ShareEntity's title, short title, URL and image
 * to WeChat or QQ. The constructor registers the WeChat API and creates the Tencent instance, so
 * both exist before any share call. The WeChat path builds a webpage message, fetches a thumbnail
 * in a background task and sends it once the task returns on the UI thread. The QQ paths pack the
 * entity into a Bundle and post the SDK call to the main handler. Each share method returns
 * without sending when the entity is null or its title is empty.
 */
package com.dortavo.pm.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dortavo.pm.R;
import com.dortavo.yxx.android.utils.ShareEntity;
import com.dortavo.znpc.android.fx.qq.BaseUIListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ShareUntils {

	/**
	 * Static, so it is shared by every instance; each constructor call replaces it, and
	 * doShareToQQ uses whichever instance was created last.
	 */
	public static Tencent mTencent;
	private static PopupWindow popupWindow;
	
	public ShareEntity shareEntity;

	/**
	 * Grid icons matched by index with names: getAdapter loops over this array's length and reads
	 * names at the same index, so both arrays must keep the same length and order.
	 */
	public static int[] images = { R.drawable.sc, R.drawable.qq_icon,
			R.drawable.qzone_icon, R.drawable.icon_appwx_logo,
			R.drawable.wx_pyq_icon ,R.drawable.weibo_icon};
	public static String[] names = { "收藏", "QQ好友", "QQ空间", "微信好友", "微信朋友圈", "新浪微博" };
	
	private IWXAPI api;

	private Activity activity;

	private int shareType = 1;

	public ShareUntils(Activity ac, ShareEntity shareEntity) {
		this.activity = ac;
		this.shareEntity = shareEntity;
		registerApi();
	}

	/**
	 * Inflates the grid layout, fills it from getAdapter and wraps it in a full-width popup that
	 * is also kept in the static field; the caller's listener decides what each cell does, and the
	 * caller must show the returned window.
	 */
	public static PopupWindow initPopGridview(Activity context,
			OnItemClickListener onItemClickListener) {
		View contentView = context.getLayoutInflater().inflate(
				R.layout.pop_gridview_window, null);
		GridView mGrid = (GridView) contentView.findViewById(R.id.gridView);
		mGrid.setAdapter(getAdapter(context));
		mGrid.setOnItemClickListener(onItemClickListener);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置动画
		popupWindow.setAnimationStyle(R.style.animation);
		// Lets the popup take the soft keyboard and resize with it.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return popupWindow;
	}

	/**
	 * Builds one map per icon with keys image and name, which SimpleAdapter binds, in that order,
	 * to the imageView and textView of each item.
	 */
	public static ListAdapter getAdapter(Activity context) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", images[i]);
			map.put("name", names[i]);
			list.add(map);
		}
		return new SimpleAdapter(context, list,
				R.layout.pop_gridview_item, new String[] { "image", "name" },
				new int[] { R.id.imageView, R.id.textView });
	}

	
	/**
	 * Called only from the constructor; the WeChat API is registered with the app id here, before
	 * DownImage calls sendReq on it.
	 */
	private void registerApi(){
		api = WXAPIFactory.createWXAPI(activity,
				WXConstants.APP_ID);
		api.registerApp(WXConstants.APP_ID);

		// 生成qq
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
	}
	/**
	 * The flag is passed unchanged to DownImage, where 0 sends to a chat and any other value to
	 * the timeline.
	 */
	public void wechatShare(int flag) {
		if(shareEntity==null || Utils.isEmpty(shareEntity.getTitle())){
			return;
		}
		 WXWebpageObject webpage = new WXWebpageObject();
		      webpage.webpageUrl =shareEntity.getUrl();
		      WXMediaMessage msg = new WXMediaMessage(webpage);
		      msg.title =shareEntity.getTitle();
		      msg.description =shareEntity.getShort_title();
		      // The thumbnail is fetched off the UI thread, and the message is sent only after the
		      // task finishes, in onPostExecute.
		      DownImage img = new DownImage(flag,msg);
			  String imgUrl= shareEntity.getType_img();
		      img.execute(imgUrl);
	}
	class DownImage extends AsyncTask<String, String, Bitmap> {
		
		
		 private int flag;
		 private WXMediaMessage wxMsg;
		public DownImage(int flag, WXMediaMessage wxMsg)
		{
			this.flag = flag;
			this.wxMsg = wxMsg;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// An empty URL falls back to the app logo; a download or decode error is printed and
			// leaves the thumbnail null, and the message is still sent. A fetched image is scaled
			// to 100 by 100.
			String imgurl = params[0];
			if (Utils
					.isEmpty(imgurl)) {
				BitmapDrawable bd = (BitmapDrawable) activity.getResources()
						.getDrawable(R.drawable.logo);
				bitmap = bd.getBitmap();
			} else {
				try {
					URL url = new URL(imgurl);
					InputStream is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					bitmap = PictureUtils.getBitmapResize(bitmap, 100, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap thumb) {
			wxMsg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = String.valueOf(System.currentTimeMillis());
	        req.message = wxMsg;
	        // Example: wechatShare(0) gives WXSceneSession, and wechatShare(1) gives
	        // WXSceneTimeline.
	        req.scene = flag == 0? SendMessageToWX.Req.WXSceneSession :  SendMessageToWX.Req.WXSceneTimeline;
	        api.sendReq(req);
			 
		}
	}
	/**
	 * 发送qq朋友
	 */

	public void shareToQQ(int shareType) {
		// The same shareType is stored as the QQ share key type and then used by doShareToQQ to
		// pick the target; shareToQQ(0) stores type 0 and routes to mTencent.shareToQQ.
		if(shareEntity==null || Utils.isEmpty(shareEntity.getTitle())){
			return;
		}
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				shareType);
		params.putString(QQShare.SHARE_TO_QQ_TITLE,shareEntity.getTitle());
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareEntity.getShort_title());
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
				shareEntity.getUrl());
		
		String imgUrl=shareEntity.getType_img();
		ArrayList<String> imageUrls = new ArrayList<String>();
	
		// The image URL is added as given, as the single entry in the list.
		imageUrls.add(imgUrl);
		params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "planme");
		doShareToQQ(params, shareType);
	}

	/**
	 * 发送qq空间
	 */
	public void shareToQzone(int shareType) {
		// Unlike shareToQQ, the key type is fixed to the default, and shareType only picks the
		// target in doShareToQQ, so shareToQzone(1) reaches mTencent.shareToQzone; no app name is
		// set here.
		if(shareEntity==null || Utils.isEmpty(shareEntity.getTitle())){
			return;
		}
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareEntity.getTitle());
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareEntity.getShort_title());
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
				shareEntity.getUrl());

		ArrayList<String> imageUrls = new ArrayList<String>();
		String imgUrl=shareEntity.getType_img();
		imageUrls.add(imgUrl);
		params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		doShareToQQ(params, shareType);
	}

	/**
	 * Runs the Tencent call on the main thread; when mTencent is null, or shareType is neither 0
	 * nor 1, nothing is sent. Each call gets a new BaseUIListener for the activity.
	 */
	private void doShareToQQ(final Bundle params, final int shareType) {
		// QZone分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if(null != mTencent) {
					if (shareType == 0) {
						mTencent.shareToQQ(activity, params, new BaseUIListener(activity));
					} else if (shareType == 1) {
						mTencent.shareToQzone(activity, params, new BaseUIListener(activity));
					}
				}
			}
		});
	}
	

	/**
	 * Callbacks for a QQ share result: only completion reacts, with a short toast, while cancel
	 * and error do nothing.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			// 取消
		}

		@Override
		public void onComplete(Object response) {
			// 分享成功
			DialogUtils.showShortToast(activity, "QQfenxiang");
		}

		@Override
		public void onError(UiError e) {
			// 分享失败
		}
	};

}
