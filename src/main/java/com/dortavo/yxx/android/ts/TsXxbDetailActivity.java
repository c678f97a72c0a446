/*
 * Shows one learning package's details from the launching intent: enrolment count, a five-star
 * rating with a percentage, introduction, price, collection state, and a streamed lesson video.
 * onCreate reads two serialized Ts_xxb extras, inflates the layout and then runs initView,
 * initListener and initData in that order. The listener and data steps write to the views that
 * initView looks up, and any exception from the three steps ends in a single toast. Collecting and
 * uncollecting call XsXxbService inside a ProgressExecutor and keep ts_xxb_detail's collection
 * record and the icon in step. onStop either sends the ijk video view to background play or
 * releases it, depending on whether back was pressed.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.ListViewSelected;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.ShareEntity;
import com.dortavo.yxx.android.utils.ShareUntils;
import com.dortavo.yxx.android.utils.WeiboShareActivity;
import com.dortavo.yxx.android.view.ConfirmDialog;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.sql.Timestamp;
import java.util.Date;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/** 学习包详情 */
public class TsXxbDetailActivity extends Activity implements TracksFragment.ITrackHolder,MediaController.onClickIsFullScreenListener {
	private static final String TAG = "TAG";
	private ImageView ivStar1,ivStar2,ivStar3,ivStar4,ivStar5,ivCollection;
	private LinearLayout llPay;
	private TextView tvZaixueRenshu,tvBaifenbi,tvMoney,tvZhishishuli,tvJianJie;
	/**
	 * ts_xxb comes from the "xxb" extra and only supplies the id sent to the collection service.
	 * ts_xxb_detail comes from "ts_xxb_detail" and supplies everything displayed, and it also
	 * holds the local collection record.
	 */
	private Ts_xxb ts_xxb,ts_xxb_detail;
	//页面中的视频对象
	private IjkVideoView mVideoView;
	private String mVideoPath;
	private Uri mVideoUri;
	private AndroidMediaController mMediaController;
	/**
	 * Set only in onBackPressed; onStop reads it to choose between background play and releasing
	 * the player.
	 */
	private boolean mBackPressed;
	/**
	 * Hidden in landscape and shown again in portrait by onConfigurationChanged.
	 */
	private LinearLayout layoutGone;
	
	/**
	 * initView fills this with fixed values. initData rebuilds it from the package only when the
	 * icon URL is non-empty. The share popup reads this field at click time, so it uses whichever
	 * object was set last.
	 */
	private ShareEntity shareEntity = null;// 分享内容实体
	private ShareUntils shareutils;
	private PopupWindow pop;
	/**
	 * The inflated root view, kept as the anchor for the share popup.
	 */
	private View parent;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ts_xxb = (Ts_xxb) this.getIntent().getSerializableExtra("xxb");
		// If this extra is absent, the first access in initData throws, and the catch in onCreate
		// turns that into the toast.
		ts_xxb_detail = (Ts_xxb) this.getIntent().getSerializableExtra("ts_xxb_detail");
		parent = View.inflate(this, R.layout.ts_xxb_detail_activity, null);
		this.setContentView(parent);
		// Order matters: initListener and initData dereference views that initView assigns.
		try {
			initView();
			initListener();
			initData();
		} catch (Exception e) {
			DialogUtils.showShortToast(this, "出现异常，请重新加载或联系管理员");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("NewApi")
	private void initData() throws Exception{
		//在学人数
		tvZaixueRenshu.setText(ts_xxb_detail.getXxrs()+"人在学");
		//评价星星
		String strPingjia = ts_xxb_detail.getAvgPj()+"";
		Double avgPj = ts_xxb_detail.getAvgPj();
		if(strPingjia.indexOf(".") == -1){
			buildStar(avgPj.intValue(), false);
		}else{
			// Only one digit is taken, so 3.15 reads as 1 and gives three full stars, while 3.95
			// reads as 9.
			String str = strPingjia.substring(strPingjia.indexOf(".")+1, strPingjia.indexOf(".")+2);
			int index = Integer.valueOf(str);
			// For example, an average of 3.5 gives digit 5, which shows three full stars and a
			// half star.
			if(index >= 2 && index <= 8){
				buildStar(avgPj.intValue(), true);
			}else if(index < 2){
				buildStar(avgPj.intValue(), false);
			}else{
				// For example, 4.9 gives digit 9, so buildStar(5, false) shows five full stars.
				buildStar(avgPj.intValue()+1, false);
			} 
		}
		//简介
		if(ts_xxb_detail.getJs() != null){
			// The two leading full-width spaces indent the first line; Html.fromHtml renders the
			// intro's HTML markup.
			tvJianJie.setText(TextUtils.concat("　　", Html.fromHtml(ts_xxb_detail.getJs())));
		}
		//价格
		tvMoney.setText(""+ts_xxb_detail.getPrice());
		//知识树 
		if(ts_xxb_detail.getChildren() != null && ts_xxb_detail.getChildren().size() > 1){
			tvZhishishuli.setText("详情");
		}
		//是否收藏
		if(ts_xxb_detail.getXxbSc() != null){
			ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
		}
		//分享
		if(ts_xxb_detail.getIconUrl() != null && !ts_xxb_detail.getIconUrl().isEmpty()){
			shareEntity = new ShareEntity();
			shareEntity.setContent_id("test");
			shareEntity.setTitle(ts_xxb_detail.getName());
			shareEntity.setType_img(ts_xxb_detail.getSwdtUrl());
			shareEntity.setUrl(ts_xxb_detail.getShareUrl());
			shareutils = new ShareUntils(this, shareEntity);
		} 
		//加载微课视频
		if(ClientLoginUser.user.getUser().getToken() != null){
			String weikeUrl = ParamProviderFactory.getParamProvider().getAppURL()+ts_xxb_detail.getWkUrl();
			weikeUrl = Utils.genSsoUrl(weikeUrl, ClientLoginUser.user.getUser().getToken());
			initVideo(weikeUrl,true);
		}else{
			DialogUtils.showShortToast(this, "会话丢失，请重新登录");
		}
	}
	
	/**
	 *生成星星
	 *@param zhengshuwei
	 *@param isHalf
	 */
	private void buildStar(int zhengshuwei,boolean isHalf){
		// All five stars are reset to the empty image first, so a second call leaves no stale full
		// or half stars.
		ivStar5.setImageResource(R.drawable.star2);
		ivStar4.setImageResource(R.drawable.star2);
		ivStar3.setImageResource(R.drawable.star2);
		ivStar2.setImageResource(R.drawable.star2);
		ivStar1.setImageResource(R.drawable.star2);
		// The cases fall through on purpose. Entering at case n fills stars n down to 1. isHalf
		// puts a half star just above the highest full star and is then cleared, so at most one
		// half star appears. For example, (3, true) fills stars 3, 2 and 1 and makes star 4 half.
		// Case 5 clears isHalf because there is no sixth star. Values outside 0–5 leave every star
		// empty.
		switch (zhengshuwei){
		case 5:
			isHalf = false;
			ivStar5.setImageResource(R.drawable.star);
		case 4:
			ivStar4.setImageResource(R.drawable.star);
			if(isHalf){
				isHalf = false;
				ivStar5.setImageResource(R.drawable.star3);
			}
		case 3:
			ivStar3.setImageResource(R.drawable.star);
			if(isHalf){
				isHalf = false;
				ivStar4.setImageResource(R.drawable.star3);	
			}
		case 2:
			ivStar2.setImageResource(R.drawable.star);
			if(isHalf){
				isHalf = false;
				ivStar3.setImageResource(R.drawable.star3);
			}
		case 1:
			ivStar1.setImageResource(R.drawable.star);
			if(isHalf){
				isHalf = false;
				ivStar2.setImageResource(R.drawable.star3);
			}
		case 0:
			if(isHalf){
				ivStar1.setImageResource(R.drawable.star3);
			}
			break;
		}
		//百分比
		int baifenbi = (int) (ts_xxb_detail.getAvgPj()*100/5);
		tvBaifenbi.setText(baifenbi+"%");
	}
	
	/**
	 *初始化视图
	 */
	private void initView() throws Exception{
		llPay = (LinearLayout) this.findViewById(R.id.ll_tx_xxb_detail_by);
		tvZhishishuli = (TextView) this.findViewById(R.id.tv_ts_xxb_detail_zhishishuli);
		tvZaixueRenshu = (TextView) this.findViewById(R.id.tv_ts_xxb_detail_zaizuerenshu);
		tvMoney = (TextView) this.findViewById(R.id.tv_ts_xxb_detail_money);
		tvBaifenbi = (TextView) this.findViewById(R.id.tv_ts_xxb_detail_baifenbi);
		layoutGone = (LinearLayout) this.findViewById(R.id.layout_g);
		tvJianJie = (TextView) this.findViewById(R.id.tv_ts_xxb_detail_jj);
		ivStar1 = (ImageView) this.findViewById(R.id.iv_star1);
		ivStar2 = (ImageView) this.findViewById(R.id.iv_star2);
		ivStar3 = (ImageView) this.findViewById(R.id.iv_star3);
		ivStar4 = (ImageView) this.findViewById(R.id.iv_star4);
		ivStar5 = (ImageView) this.findViewById(R.id.iv_star5);
		ivCollection = (ImageView) this.findViewById(R.id.iv_collection);
		// Fixed share values, so shareutils is non-null even when initData does not rebuild it.
		shareEntity = new ShareEntity();
		shareEntity.setContent_id("test");
		shareEntity.setTitle("test");
		shareEntity.setType_img("http://pic44.nipic.com/20140721/11624852_001107119409_2.jpg");
		shareEntity.setUrl("https://www.baidu.com/");
		shareutils = new ShareUntils(this, shareEntity);
		// Grid positions 0–4 map to the QQ, Qzone, WeChat session, WeChat timeline and Weibo
		// activity shares. Any other position only closes the popup.
		pop = ShareUntils.initPopGridview(this, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				if(shareutils != null){
					if (position == 0) {
						shareutils.shareToQQ(position);
					} else if (position == 1) {
						shareutils.shareToQzone(position);
					} else if (position == 2) {
						shareutils.wechatShare(0);
					} else if (position == 3) {
						shareutils.wechatShare(1);
					} else if(position == 4){
						Intent i = new Intent(TsXxbDetailActivity.this,WeiboShareActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("shareEntity", shareEntity);
						i.putExtras(b);
						startActivity(i);
					}
					// Dismissed after any handled position, so the popup closes once a share
					// starts.
					if (pop.isShowing()) {
						pop.dismiss();
					}
				}else{
					DialogUtils.showShortToast(TsXxbDetailActivity.this, "分享数据不存在");
				}
			}
		});
	}
	
	
	private void initVideo(String url,boolean isStart) {
		// The given URL is the default, but a VIEW or SEND action on the launching intent
		// overrides the source below.
		mVideoPath = url;
		final Intent intent = getIntent();
		final String intentAction = intent.getAction();

		if (!TextUtils.isEmpty(intentAction)) {
			if (intentAction.equals(Intent.ACTION_VIEW)) {
				mVideoPath = intent.getDataString();
			} else if (intentAction.equals(Intent.ACTION_SEND)) {
				mVideoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				// Below ICS, only android.resource URIs are resolved into a path. Content URIs and
				// unknown schemes finish the activity.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					String scheme = mVideoUri.getScheme();
					if (TextUtils.isEmpty(scheme)) {
						Log.e(TAG, "Null unknown ccheme\n");
						finish();
						return;
					}

					if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
						mVideoPath = mVideoUri.getPath();
					} else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
						Log.e(TAG, "Can not resolve content below Android-ICS\n");
						finish();
						return;
					} else {
						Log.e(TAG, "Unknown scheme " + scheme + "\n");
						finish();
						return;
					}
				}
			}
		}

		// Records the path through RecentMediaStorage before playback is set up.
		if (!TextUtils.isEmpty(mVideoPath)) {
			new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
		}

		// init UI
		mMediaController = new AndroidMediaController(this, true);
		// Registers this activity so the controller's full-screen button calls
		// setOnClickIsFullScreen.
		mMediaController.setClickIsFullScreenListener(this);
		// init player
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		mVideoView.setMediaController(mMediaController);
		// A path takes priority over a URI; with neither present, the activity finishes.
		if (mVideoPath != null)
			mVideoView.setVideoPath(mVideoPath);
		else if (mVideoUri != null)
			mVideoView.setVideoURI(mVideoUri);
		else {
			Log.e(TAG, "Null Data Source\n");
			finish();
			return;
		}
		if(isStart){
			mVideoView.start();
		}
	}
	
	/**
	 *初始化监听器
	 */
	private void initListener() throws Exception{
		//支付页面监听事件
		llPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the price as a string along with the fixed extras TsPayOrderActivity
				// reads. Finishing here removes this screen from the back stack.
				Intent i = new Intent(TsXxbDetailActivity.this,TsPayOrderActivity.class);
				Bundle b = new Bundle();
				b.putString("money", ""+ts_xxb_detail.getPrice());
				b.putSerializable("tc", new ListViewSelected());
				b.putInt("type", 1);
				b.putString("sjid", "13800000000");
				i.putExtras(b); 
				startActivity(i);
				TsXxbDetailActivity.this.finish();
			}
		});
		//知识树 
		tvZhishishuli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showShortToast(TsXxbDetailActivity.this, "请先购买");
			}
		});
		//返回按钮
		this.findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsXxbDetailActivity.this.finish();
			}
		});
		//下载
		this.findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showShortToast(TsXxbDetailActivity.this, "请先购买");
			}
		});
		//收藏　
		ivCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards taps when the detail extra never arrived.
				if(ts_xxb_detail == null){ 
					DialogUtils.showShortToast(TsXxbDetailActivity.this, "数据获取失败，请等待或重新进入");
				}else{
					//取消收藏
					if(ts_xxb_detail.getXxbSc() != null){
						// An existing collection record means the package is already collected, so
						// removal needs confirmation first.
						final ConfirmDialog confirmDialog = new ConfirmDialog(TsXxbDetailActivity.this, R.drawable.icon_warning, "学习包已收藏", "确定要取消收藏吗?", "确定","取消");
						confirmDialog.show();
						confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
						@Override
						public void doConfirm() {
								unCollection();
								confirmDialog.dismiss();
							}
						@Override
						public void doCancel() {
								confirmDialog.dismiss();
							}
						});
					}else{//收藏
						collection();
					}
				}
			}
		});
		//分享
		this.findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}
	
	
	/**
	 *收藏
	 */
	private void collection(){
		new ProgressExecutor<Void>(null, R.drawable.progress_bar_loading){
			// result and ksh belong to this executor. ksh is read when it is constructed, and
			// result is written by execute and read by doResult.
			int result = 0;
			String ksh = MyLoginUser.getStudent().getId();
			@Override
			public Void execute() throws Exception {
				// Sends the id from ts_xxb, not from ts_xxb_detail.
				result = ClientFactory.createService(XsXxbService.class).scXxb(ksh,ts_xxb.getId());
				return null;
			}
			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(TsXxbDetailActivity.this, "收藏失败");
				Log.e("", "", ex);
			} 
			@Override
			public void doResult(Void r) {
				// A result of 1 counts as success. Any other value, or an exception, shows the
				// failure toast.
				if(result == 1){
					DialogUtils.showShortToast(TsXxbDetailActivity.this, "收藏成功");
					// Builds a local collection record so the next icon tap takes the uncollect
					// branch without reloading the package.
					Ts_xxb_sc sc = new Ts_xxb_sc();
					sc.setScr(ksh);
					sc.setScsj(new Timestamp(new Date().getTime()));
					sc.setXxbId(ts_xxb_detail.getId());
					ts_xxb_detail.setXxbSc(sc);
					ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
				} else { 
					DialogUtils.showShortToast(TsXxbDetailActivity.this, "收藏失败");
				}
			}
		}.start();
	}
	
	/**
	 *取消收藏
	 */
	private void unCollection(){
		new ProgressExecutor<Void>(null, R.drawable.progress_bar_loading){
			int result = 0;
			String ksh = MyLoginUser.getStudent().getId();
			@Override
			public Void execute() throws Exception {     
				result = ClientFactory.createService(XsXxbService.class).qxscXxb(ksh,ts_xxb.getId());
				return null; 
			}
			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(TsXxbDetailActivity.this, "取消收藏失败");
				Log.e("", "", ex);
			}
			@Override
			public void doResult(Void r) {
				if(result == 1){
					DialogUtils.showShortToast(TsXxbDetailActivity.this, "取消收藏成功");
					// Clearing the record makes the next tap collect again instead of asking to
					// cancel.
					ts_xxb_detail.setXxbSc(null);
					ivCollection.setImageResource(R.drawable.ts_xxb_collection);
				}else{
					DialogUtils.showShortToast(TsXxbDetailActivity.this, "取消收藏失败");
				}
			}
		}.start();
	}
	
	/** 分享 */
	private void share(){
		// Shows the popup that initView built, anchored to the bottom of the root view.
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void testonclick(View v){
		DialogUtils.showShortToast(this, "请先购买");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the shared Tencent instance before super, so QQ share callbacks
		// are delivered.
		ShareUntils.mTencent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	// -------------------------
	// Track Helpers
	// -------------------------

	@Override
	public ITrackInfo[] getTrackInfo() {
		// Returns null before initVideo has assigned the view.
		if (mVideoView == null)
			return null;
		
		return mVideoView.getTrackInfo();
	}
	
	@Override
	public void selectTrack(int stream) {
		// No null guard here: initVideo must have run first.
		mVideoView.selectTrack(stream);
	}
	
	@Override
	public void deselectTrack(int stream) {
		mVideoView.deselectTrack(stream);
	}
	
	@Override
	public int getSelectedTrack(int trackType) {
		// -1 stands for no selected track while the view is unset.
		if (mVideoView == null)
			return -1;
		
		return mVideoView.getSelectedTrack(trackType);
	}

	@Override
	public void onBackPressed() {
		// Set before super so the onStop that follows finishing sees it.
		mBackPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (mVideoView != null) {
			// Without a back press and with background play enabled, playback continues. Otherwise
			// the player is stopped, released and background play ends.
			if (!mBackPressed &&  mVideoView.isBackgroundPlayEnabled()) {
				mVideoView.enterBackground();
			} else {
				mVideoView.stopPlayback();
				mVideoView.getCurrentTime();
				mVideoView.release(true);
				mVideoView.stopBackgroundPlay();
			}
	
			// Pairs with native_profileBegin in initVideo.
			IjkMediaPlayer.native_profileEnd();
		}
	}

	@Override
	public void setOnClickIsFullScreen() {
		// Toggles orientation from the current one; the result reaches onConfigurationChanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
        	//横屏
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The back button's listener is replaced on each change. In landscape it returns to
		// portrait; in portrait it finishes, as the one set in initListener does.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			//横屏
			findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TsXxbDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
			layoutGone.setVisibility(View.GONE);
		}else{
			//竖屏
			findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TsXxbDetailActivity.this.finish();
				}
			});
			layoutGone.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
		// The view may still be null if initData stopped before initVideo ran.
		if (mVideoView != null)
			mVideoView.refreshDrawableState();
	}
}
