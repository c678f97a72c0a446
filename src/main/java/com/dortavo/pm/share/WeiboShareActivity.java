/*
 * Shares a ShareEntity to Weibo as soon as the activity starts. onCreate reads the entity from the
 * "shareEntity" extra, creates and registers the share API, checks whether the Weibo client is
 * installed and builds the auth info, then starts the share. A background task fetches a thumbnail
 * and builds the request; the request goes straight to the client when it is installed, and
 * otherwise through the overload that authorizes first. The client's result comes back through
 * onNewIntent to onResponse, which shows a toast and finishes the activity.
 */
package com.dortavo.pm.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dortavo.pm.R;
import com.dortavo.yxx.android.utils.ShareEntity;
import com.dortavo.znpc.android.fx.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.io.InputStream;
import java.net.URL;

@SuppressLint("ShowToast")
public class WeiboShareActivity extends Activity implements IWeiboHandler.Response{
	private ShareEntity shareEntity;
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI = null;
    public static SsoHandler mSsoHandler;
    private SendMultiMessageToWeiboRequest request;
    /**
     * Set once in onCreate; it decides whether DownImageByWeibo sends directly or through the
     * authorization overload.
     */
    private boolean isInstalledWeibo = false; 
    private String token = "";
    /**
     * Built in onCreate from the app key, redirect URL and scope, and used only when the Weibo
     * client is missing.
     */
    private AuthInfo authInfo;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.blank);
        // getExtras must be non-null here; a missing entity or an empty title makes
        // sendMultiMessage return, and only the blank layout stays on screen.
        shareEntity = (ShareEntity) getIntent().getExtras().getSerializable("shareEntity");
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WbConstants.APP_KEY);
        // 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
        // NOTE：请务必提前注册，即界面初始化的时候或是应用程序初始化时，进行注册
        mWeiboShareAPI.registerApp();

        // 检查是否安装了新浪微博客户端
        isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        authInfo = new AuthInfo(this, WbConstants.APP_KEY,
        		WbConstants.REDIRECT_URL, WbConstants.SCOPE);
        // Runs last because the task it starts reads the registered API, the install flag and
        // authInfo.
        sendMultiMessage();
    }

    /**
     * Returns nothing: it fills a webpage object and starts DownImageByWeibo, passing url as the
     * page link while the image comes from the entity's type_img.
     */
    private void getWebpageObj(String title, String description, String url) {
        WebpageObject mediaObject = new WebpageObject();
     
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        DownImageByWeibo imgWeibo = new DownImageByWeibo(url,mediaObject);
        imgWeibo.execute(shareEntity.getType_img());
    }


    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    public void sendMultiMessage() {
    	if(shareEntity==null || Utils.isEmpty(shareEntity.getTitle())){
			return;
		}
        getWebpageObj(shareEntity.getTitle(), shareEntity.getShort_title(), shareEntity.getUrl());
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleWeiboResponse parses the client's reply from the intent and calls onResponse on
        // this activity.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 接收微博客户端返回的分享结果。
     * 
     * @param baseResp 微博响应数据对象
     * @see {@link IWeiboShareAPI#handleWeiboResponse}
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Every result closes the activity; an errCode outside the three cases finishes it without
        // a toast.
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            Toast.makeText(this, "分享成功！" , Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            Toast.makeText(this, "取消分享" , Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            Toast.makeText(this, "错误" , 2000).show();
            break;
        }
        finish();
    }
    
    
    /**
     * 微博认证授权回调类。
     * 当授权成功后，保存 Token 并发送分享请求。
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
        	//  从 Bundle 中解析 Token
            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
            if (newToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(WeiboShareActivity.this, newToken);
                mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request);
				Toast.makeText(WeiboShareActivity.this,
						"分享成功", Toast.LENGTH_SHORT)
						.show();
            }
        }

        @Override
        public void onCancel() {
        	Log.i("push", "微博取消:");
        }
 
        @Override
        public void onWeiboException(WeiboException e) {
        	Log.i("push", "微博异常:"+e.getLocalizedMessage());
        }
    }
    
    
    
    @SuppressLint("ShowToast") class DownImageByWeibo extends AsyncTask<String, String, Bitmap> {
    	private String urls;
    	private WebpageObject mediaObject;
    	public DownImageByWeibo(String urls,WebpageObject mediaObject)
    	{
    		this.urls = urls;
    		this.mediaObject = mediaObject;
    	}
    	@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// An empty image URL uses the logo; errors are printed and leave a null thumbnail,
			// which onPostExecute still sets. A fetched image is scaled to 65 by 65.
			String imgurl = params[0];
			if (Utils
					.isEmpty(imgurl)) {
				BitmapDrawable bd = (BitmapDrawable) getResources()
						.getDrawable(R.drawable.logo);
				bitmap = bd.getBitmap();
			} else {
				try {
					URL url = new URL(imgurl);
					InputStream is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					bitmap = PictureUtils.getBitmapResize(bitmap, 65, 65);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return bitmap;
		}

    	@Override
    	protected void onPostExecute(Bitmap bitmap) {
    		mediaObject.setThumbImage(bitmap);
    		// urls holds the target page link, not the image URL.
    		mediaObject.actionUrl = urls;
    		mediaObject.defaultText = "资讯分享：";
    		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    		weiboMessage.mediaObject = mediaObject;
    		// Kept in a field so AuthListener can send this same request after authorizing.
    		request = new SendMultiMessageToWeiboRequest();
    		request.transaction = String.valueOf(System.currentTimeMillis());
    		request.multiMessage = weiboMessage;
    		// Example: with the client installed, the request goes straight to it; otherwise
    		// authInfo and token go to the overload, so the SDK can authorize first and then
    		// share.
    		if (isInstalledWeibo) {
    			mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request);
    		} else {
    			// 第一次授权
    			mWeiboShareAPI.sendRequest(WeiboShareActivity.this, request, authInfo, token,
    					new WeiboAuthListener() {

    				@Override
    				public void onWeiboException(WeiboException arg0) {
    				}

    				@Override
    				public void onComplete(Bundle bundle) {
    					// Saves the token parsed from the bundle and shows a toast; the exception
    					// and cancel callbacks do nothing.
    					Oauth2AccessToken newToken = Oauth2AccessToken
    							.parseAccessToken(bundle);
    					AccessTokenKeeper.writeAccessToken(
    							WeiboShareActivity.this, newToken);
    					Toast.makeText(WeiboShareActivity.this, "分享成功",
    							Toast.LENGTH_SHORT).show();
    				}

    				@Override
    				public void onCancel() {
    				}
    			}); // 授权并分享
    		}
    	}
    }

}
