/*
 * Shows a paid study package with a video player at the top, a two-tab pager of detail fragments,
 * and controls to rate, collect, share and download it. onCreate reads the package twice from
 * intent extras: "xxb" goes into ts_xxb, whose id and timing fields go to the services, and
 * "ts_xxb_detail" feeds the screen, the fragments and the local rating and collection records.
 * initData inflates the layout and binds views and listeners, and proData builds the tokenized
 * video URL and the pager only when a login token exists. Rating, collecting and uncollecting each
 * call XsXxbService through a ProgressExecutor, then patch ts_xxb_detail so later clicks compare
 * against the new state without refetching. onStop either releases the player or sends it to the
 * background, depending on whether back was pressed.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MyLoginUser;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.HttpDownloader;
import com.dortavo.yxx.android.utils.ShareEntity;
import com.dortavo.yxx.android.utils.ShareUntils;
import com.dortavo.yxx.android.utils.WeiboShareActivity;
import com.dortavo.yxx.android.view.ConfirmDialog;
import com.dortavo.yxx.android.view.PagerSlidingTabStrip;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_pj;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;
import com.dortavo.znpc2.student.ts.service.XsXxbService;
import com.dortavo.znpc2.student.ts.service.XxbLxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Also acts as the track holder for the player's tracks fragment and as the media controller's
 * full-screen listener, answering both through mVideoView.
 */
public class TsXxbDetailPayOffActivity extends BaseFragmentActivity implements
		TracksFragment.ITrackHolder,MediaController.onClickIsFullScreenListener {
	private static final String TAG = "TAG";
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * Package passed as "xxb"; its id is what the collect, uncollect and rate calls send, and
	 * testonclick reads its time limit, end time and exercise set id from it.
	 */
	private Ts_xxb ts_xxb;
	private LinearLayout llPf, llStars,layoutGone;
	private RatingBar rbPf;
	private TextView tvShowWord;
	/**
	 * Last star value picked on rbPf, or the stored rating truncated to an int by proData; 0 means
	 * nothing was picked, and then the confirm click only hides the stars.
	 */
	private float remember = 0;
	private TranslateAnimation leftToRight, rightToLeft;
	/**
	 * Screen width in pixels, taken as the first entry of AppMethod.getWidthandHeight; the rating
	 * panel slides across three quarters of it.
	 */
	private int windowWidth = 0;
	private ImageView ivCollection;
	private ShareUntils shareutils;
	private ShareEntity shareEntity = null;
	private View parent;
	/**
	 * Page 0 fragment, kept so a new average rating can be drawn on it; it stays null until the
	 * pager has built or restored page 0.
	 */
	private TsXxbDetailJjFragment tsXxbDetailJjFragment;
	private PopupWindow pop;
	/**
	 * Download source and target for downloadPdf, both set in initView.
	 */
	private String fileurl;
	private String filepath;
	/**
	 * Detailed package passed as "ts_xxb_detail"; proData, getTtitles and the fragments
	 * dereference it, so the activity needs this extra in its intent.
	 */
	private Ts_xxb ts_xxb_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowWidth = AppMethod.getWidthandHeight(this)[0];
		ts_xxb = (Ts_xxb) getIntent().getSerializableExtra("xxb");
		ts_xxb_detail = (Ts_xxb) getIntent().getSerializableExtra("ts_xxb_detail");
		// initData builds only while tabs is still null, so the layout is created once per
		// instance.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}

	/**
	 * Inflates into the parent field, which the share popup later anchors to, and binds views
	 * before listeners because initListener uses the views that initView found.
	 */
	public void setContentViews() {
		parent = View.inflate(this, R.layout.ts_xxb_detail_payoff_activity,
				null);
		setContentView(parent);
		initView();
		initListener();
	}

	private void initData() {
		// tabs is set only by initView, so this guard runs setup once; proData must follow
		// setContentViews because it uses pager, tabs and rbPf.
		if(tabs==null){
			setContentViews();
			proData();
			// Slides the star panel right by three quarters of the screen width, for example 810
			// px on a 1080 px screen, over 200 ms; rightToLeft is the reverse slide.
			leftToRight = new TranslateAnimation(0, windowWidth
							* 3 / 4, 0, 0);
			leftToRight.setDuration(200);
			rightToLeft = new TranslateAnimation(windowWidth * 3 / 4, 0,
					0, 0);
			rightToLeft.setDuration(200);
			
			leftToRight.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the panel once it has slid out, because a translate animation alone
					// leaves the view visible at its layout position.
					llStars.setVisibility(View.GONE);
				}
			});
			// The panel starts hidden, so the first click on llPf takes the show branch.
			llStars.setVisibility(View.GONE);
		}
		
	}

	@SuppressLint("NewApi")
	private void proData() {
		// Server base URL plus the package's relative video path; genSsoUrl then adds the login
		// token for the video request.
		String weikeUrl = ParamProviderFactory.getParamProvider().getAppURL()+ts_xxb_detail.getWkUrl();
		// Without a session (as in a new process) or a token, nothing below runs. No video, pager
		// adapter, tabs, rating or share data are set up, and only a toast is shown.
		if(ClientLoginUser.user!=null&&ClientLoginUser.user.getUser().getToken()!=null){
			weikeUrl = Utils.genSsoUrl(weikeUrl, ClientLoginUser.user.getUser().getToken());
			initVideo(weikeUrl, true);
			adapter = new MyPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(adapter);
			pager.setCurrentItem(0);
			// Two dp of margin between pages, converted to pixels with the display density; at
			// density 3 this gives 6 px.
			final int pageMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
							.getDisplayMetrics());
			pager.setPageMargin(pageMargin);
			tabs.setViewPager(pager);
			// A non-null collection record means the package is already collected, which is shown
			// by the filled icon.
			if(ts_xxb_detail.getXxbSc()!=null){
				ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
			}
			if(ts_xxb_detail.getXxbPj()!=null){
				// The stored rating is truncated to an int, so 3.5 becomes 3; the rating click
				// compares against this value.
				remember = ts_xxb_detail.getXxbPj().getPj().intValue();
				rbPf.setRating(remember);
			}
			// Share data exist only when the package has a non-empty icon URL; otherwise
			// shareutils stays null and the share grid shows a missing-data toast.
			if(ts_xxb_detail.getIconUrl()!=null&&!ts_xxb_detail.getIconUrl().isEmpty()){
				shareEntity = new ShareEntity();
				shareEntity.setContent_id("test");
				shareEntity.setTitle(ts_xxb_detail.getName());
				shareEntity.setType_img(ts_xxb_detail.getIconUrl());
				shareEntity.setUrl(ts_xxb_detail.getShareUrl());
				shareutils = new ShareUntils(TsXxbDetailPayOffActivity.this,
						shareEntity);
			}
		}else{
			DialogUtils.showShortToast(this, "会话丢失，请重新登录");
		}
		
	}

	private void initView() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.ts_tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) findViewById(R.id.ts_pager);
		// With a limit of 1 and only two pages, both fragments stay alive while the other is
		// shown.
		pager.setOffscreenPageLimit(1);
		llPf = (LinearLayout) findViewById(R.id.ll_tx_xxb_detail_pf);
		llStars = (LinearLayout) findViewById(R.id.ll_ts_xxb_stars);
		layoutGone = (LinearLayout) findViewById(R.id.layout_g);
		rbPf = (RatingBar) findViewById(R.id.rb_tx_xxb_detail_pf);
		ivCollection = (ImageView) findViewById(R.id.iv_collection);
		tvShowWord = (TextView) findViewById(R.id.tv_ts_xxb_detail_payoff_showword);
		fileurl = "";
		filepath = "";

		// 调用PopupWindow的初始化类
		pop = ShareUntils.initPopGridview(this, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (shareutils == null) {
					DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this,"分享数据不存在");
				} else {
					// Position 0 shares to QQ and 1 to Qzone, 2 and 3 both go to wechatShare with
					// 0 and 1, and 4 opens WeiboShareActivity with the share entity; any other
					// position only dismisses the popup.
					if (position == 0) {
						shareutils.shareToQQ(position);
					} else if (position == 1) {
						shareutils.shareToQzone(position);
					} else if (position == 2) {
						shareutils.wechatShare(0);
					} else if (position == 3) {
						shareutils.wechatShare(1);
					} else if (position == 4) {
						Intent i = new Intent(TsXxbDetailPayOffActivity.this,
								WeiboShareActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("shareEntity", shareEntity);
						i.putExtras(b);
						startActivity(i);
					}
					// The popup is dismissed only after a share attempt; when shareutils is null
					// it stays open behind the toast.
					if (pop.isShowing()) {
						pop.dismiss();
					}
				}
			}
		});
	}
	
	// video player
		private String mVideoPath;
		/**
		 * Set only for an ACTION_SEND intent, and used as the source only if mVideoPath ends up
		 * null.
		 */
		private Uri mVideoUri;
		/**
		 * Player view found in initVideo; it is null until proData has run with a token, which the
		 * track and stop methods check.
		 */
		private IjkVideoView mVideoView;

	
		/*
		 * 初始化视频播放器
		 * @param url
		 * 视频路径
		 * @param isStart
		 * 是否在初始化的时候开始播放
		 */
		@Override
		public void initVideo(String url,boolean isStart){
			// The given URL is the default source; an external ACTION_VIEW or ACTION_SEND intent
			// can replace it below.
			mVideoPath = url;

			Intent intent = getIntent();
			String intentAction = intent.getAction();

			if (!TextUtils.isEmpty(intentAction)) {
				if (intentAction.equals(Intent.ACTION_VIEW)) {
					// The data string of the launching intent replaces the tokenized URL.
					mVideoPath = intent.getDataString();
				} else if (intentAction.equals(Intent.ACTION_SEND)) {
					mVideoUri = (Uri) intent
							.getParcelableExtra(Intent.EXTRA_STREAM);
					// Below ICS, only android.resource Uris become a path; a content Uri or a
					// missing scheme finishes the activity before any player is made.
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
							Log.e(TAG,
									"Can not resolve content below Android-ICS\n");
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

			// Each non-empty path is added to the recent-media list.
			if (!TextUtils.isEmpty(mVideoPath)) {
				new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
			}

			AndroidMediaController mMediaController = new AndroidMediaController(this,true);
			mMediaController.setClickIsFullScreenListener(this);
			// 初始化播放器资源
			IjkMediaPlayer.loadLibrariesOnce(null);
			IjkMediaPlayer.native_profileBegin("libijkplayer.so");
			
			mVideoView = (IjkVideoView) findViewById(R.id.video_view);
			mVideoView.setMediaController(mMediaController);
			
			// mVideoPath takes priority over mVideoUri; for ACTION_SEND on ICS and later it still
			// holds the given URL, so the Uri is used only when that URL was null.
			if (mVideoPath != null) {
				mVideoView.setVideoPath(mVideoPath);
			} else if (mVideoUri != null) {
				mVideoView.setVideoURI(mVideoUri);
			} else {
				Log.e(TAG, "Null Data Source\n");
				finish();
				return;
			}
			
			if(isStart){
				mVideoView.start();
			}
			
			mVideoView.setFragmentActivity(this);
		}
		@Override
		public void setOnClickIsFullScreen() {
			// Requests the orientation opposite to the current one: landscape when in portrait,
			// portrait otherwise.
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){    
				//切换为横屏    
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
				
			}else{    
				//切换为竖屏    
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			}
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig){
			// In landscape, the top back button returns to portrait instead of closing and
			// layoutGone is hidden; portrait restores finish and shows layoutGone again.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				});
				layoutGone.setVisibility(View.GONE);
			}else{
				findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				layoutGone.setVisibility(View.VISIBLE);
			}
			super.onConfigurationChanged(newConfig);
			if (mVideoView != null)
				mVideoView.refreshDrawableState();
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
		}
		
		private boolean mBackPressed;

		@Override
		public void onBackPressed() {
			// Marks a user exit so that onStop releases the player even when background play is
			// enabled.
			mBackPressed = true;
			super.onBackPressed();
		}

		@Override
		protected void onStop() {
			super.onStop();
			if (mVideoView != null) {

				// Releases the player on a back press or when background play is off; otherwise
				// playback continues in the background. The top back button calls finish without
				// setting mBackPressed.
				if (mBackPressed || !mVideoView.isBackgroundPlayEnabled()) {

					mVideoView.stopPlayback();
					mVideoView.getCurrentTime();
					mVideoView.release(true);
					mVideoView.stopBackgroundPlay();
				} else {
					mVideoView.enterBackground();
				}
				// Closes the profile opened in initVideo, but only when a player view exists.
				IjkMediaPlayer.native_profileEnd();
			}
		}
		
		private void initListener() {
			llPf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first click shows and slides in the stars and relabels the button; the
					// second click decides whether to upload.
					if (llStars.getVisibility() == View.GONE) {
						llStars.setVisibility(View.VISIBLE);
						llStars.startAnimation(rightToLeft);
						tvShowWord.setText("确定");
					} else {
						tvShowWord.setText("评分");
						int mypingjia = 0;
						if(ts_xxb_detail.getXxbPj()!=null){
							 mypingjia = ts_xxb_detail.getXxbPj().getPj().intValue();
						}
						// Uploads only when a star was picked and it differs from the stored
						// integer rating: stored 3 with 4 picked uploads, while 3 picked just
						// hides the panel; 3.5 also differs from 3 and uploads. On upload, the
						// panel slides out after the call finishes.
						if (remember != 0 && mypingjia!=remember) {
							uploadMyPingJia();
						} else {
							llStars.startAnimation(leftToRight);
						}
					}
				}
			});
			// Giving the panel a click listener makes it clickable, so taps on it are consumed and
			// do not reach the views beneath.
			llStars.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					download();
				}
			});
			ivCollection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(ts_xxb_detail==null){
						DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "数据获取失败，请等待或重新进入");
						return;
					}
					// An existing collection record asks for confirmation before uncollecting;
					// otherwise collecting starts at once.
					if(ts_xxb_detail.getXxbSc()!=null){
						final ConfirmDialog confirmDialog = new ConfirmDialog(
								TsXxbDetailPayOffActivity.this,
								R.drawable.icon_warning, "学习包已收藏", "确定要取消收藏吗?", "确定",
								"取消");
						confirmDialog.show();
						confirmDialog
								.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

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
					}else{
						collection();
					}
				}
			});
			// Default back action; onConfigurationChanged later swaps it between finish and a
			// return to portrait.
			findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					share();
				}
			});
			rbPf.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					// Every rating change, from the user or from setRating, is stored here;
					// nothing is sent until the confirm click.
					remember = rating;
				}
			});
		}

		private void download() {
			// Runs the download on an AsyncTask, and onPostExecute shows the result toast.
			downloadPdf d = new downloadPdf();
			d.execute();
		}
		
		/**
		 * 收藏学习包
		 */
		private void collection() {
			new ProgressExecutor<Void>(null,
					R.drawable.progress_bar_loading) {
				int result = 0;
				// The student id is read when the executor is built, before the call runs; result
				// stays 0 unless the call returns.
				String ksh = MyLoginUser.getStudent().getId();

				@Override
				public Void execute() throws Exception {
					// Sends ts_xxb's id, while the local record below uses ts_xxb_detail's id.
					result = ClientFactory
							.createService(XsXxbService.class)
							.scXxb(ksh, ts_xxb.getId());
					return null;
				}

				@Override
				public void doException(Exception ex) {
					DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "收藏失败");
					Log.e("", "", ex);
				}

				@Override
				public void doResult(Void r) {
					// Only 1 counts as success; a local record with the student, the current time
					// and the package id is then attached, so the icon and the next click show the
					// collected state.
					if (result == 1) {
						DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "收藏成功");
						Ts_xxb_sc sc = new Ts_xxb_sc();
						sc.setScr(ksh);
						sc.setScsj(new Timestamp(new Date().getTime()));
						sc.setXxbId(ts_xxb_detail.getId());
						ts_xxb_detail.setXxbSc(sc);
						ivCollection.setImageResource(R.drawable.ts_xxb_collection_allready);
					} else {
						DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "收藏失败");
					}
				}
			}.start();
		}
		
		/**
		 * 取消收藏学习包
		 */
		private void unCollection() {
			new ProgressExecutor<Void>(null,
					R.drawable.progress_bar_loading) {
				int result = 0;
				String ksh = MyLoginUser.getStudent().getId();

				@Override
				public Void execute() throws Exception {
					// Uncollects by the same student id and ts_xxb id used for collecting.
					result = ClientFactory
							.createService(XsXxbService.class)
							.qxscXxb(ksh, ts_xxb.getId());
					return null;
				}

				@Override
				public void doException(Exception ex) {
					DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "取消收藏失败");
					Log.e("", "", ex);
				}

				@Override
				public void doResult(Void r) {
					if (result == 1) {
						DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "取消收藏成功");
						// Clearing the record makes the next click collect again without asking
						// for confirmation.
						ts_xxb_detail.setXxbSc(null);
						ivCollection.setImageResource(R.drawable.ts_xxb_collection);
					} else {
						DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this, "取消收藏失败");
					}
				}
			}.start();
		}
		
		private void share() {
			// Shows the share grid at the bottom of the root view, which requires parent to have
			// been set by setContentViews.
			pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
		
		private void uploadMyPingJia() {
			new ProgressExecutor<Void>(this,
					R.drawable.progress_bar_loading) {
				// The service returns the new average rating, or -1 on failure.
				Double result = 0.0;
				String ksh = MyLoginUser.getStudent().getId();

				@Override
				public Void execute() throws Exception {
					result = ClientFactory
						.createService(XsXxbService.class)
						.pjXxb(ksh, ts_xxb.getId(),remember,null);
					return null;
				}

				@Override
				public void doException(Exception ex) {
					DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this,"评价失败");
					llStars.startAnimation(leftToRight);
				}

				@Override
				public void doResult(Void r) {
					if (result == -1) {
						DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this,"评价失败");
					}else{
						DialogUtils.showShortToast(TsXxbDetailPayOffActivity.this,"评价成功");
						String strPingjia = ""+result;
						// 取平均分的第一位小数，决定星级取整方式及是否显示半星
						String str = strPingjia.substring(strPingjia.indexOf(".")+1, strPingjia.indexOf(".")+2);
						int index = Integer.valueOf(str);
						// The first decimal digit decides the stars: below 2 rounds down, above 8
						// rounds up, and 2 to 8 keeps the whole part plus a half star. So 3.1
						// gives 3 stars, 3.9 gives 4, 3.5 gives 3 and a half, and 4.0 reads digit
						// 0 and gives 4.
						if(index<2||index>8){
							if(index<2){
								tsXxbDetailJjFragment.buildStar(result, result.intValue(),false);
							}else{
								tsXxbDetailJjFragment.buildStar(result, result.intValue()+1,false);
							}
						}else{
							tsXxbDetailJjFragment.buildStar(result, result.intValue(),true);
						}
					}
					// Only a saved rating goes into the local record, so after a failure the next
					// click uploads again. A missing record is created here, so later clicks compare
					// against it without refetching.
					if(result != -1){
						if(ts_xxb_detail.getXxbPj()!=null){
							// remember+0.0 widens the float to the double that the record holds.
							ts_xxb_detail.getXxbPj().setPj(remember+0.0);
						}else{
							Ts_xxb_pj pj = new Ts_xxb_pj();
							pj.setPj(remember+0.0);
							pj.setPjr(ksh);
							pj.setPjsj(new Timestamp(new Date().getTime()));
							pj.setXxbId(ts_xxb_detail.getId());
							ts_xxb_detail.setXxbPj(pj);
						}
					}
					// The panel slides out after both success and failure.
					llStars.startAnimation(leftToRight);
				}
			}.start();
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		}

		/**
		 * Titles are fixed when the adapter is built, so ts_xxb_detail must be set before proData
		 * creates it; the page count equals the two titles.
		 */
		public class MyPagerAdapter extends FragmentPagerAdapter {
			String[] TITLES = getTtitles();

			public MyPagerAdapter(FragmentManager fm) {
				super(fm);
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					// uploadMyPingJia draws the new stars through tsXxbDetailJjFragment. A recreated
					// screen's pager restores its fragments without getItem; instantiateItem keeps it.
					tsXxbDetailJjFragment = TsXxbDetailJjFragment
							.newInstance(0, ts_xxb_detail);
					return tsXxbDetailJjFragment;
				// Page 1 is always TsXxbDetailZsslFragment, whichever of the two titles getTtitles
				// gave it.
				case 1:
						return TsXxbDetailZsslFragment.newInstance(1,ts_xxb_detail);
				default:
					return null;
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// super returns a restored fragment when one exists, so page 0 is captured here as
				// well as in getItem.
				Object f = super.instantiateItem(container, position);
				if (position == 0) {
					tsXxbDetailJjFragment = (TsXxbDetailJjFragment) f;
				}
				return f;
			}

		}
		
		public String[] getTtitles(){
			String[] TITLES;
			// A package with more than one child gets a different second title; a null list or a
			// single child uses the other one. Both arrays have two entries.
			if (ts_xxb_detail.getChildren() != null&&ts_xxb_detail.getChildren().size()>1) {
				TITLES = new String[] { "简介", "详情" };
			} else {
				TITLES = new String[] { "简介", "知识梳理" };
			}
			return TITLES;
		}
		
		/**
		 * Builds a fresh TsXxbDetailJjFragment for any position, not one held by the pager.
		 */
		public Fragment skipToTab(int position) {
			return TsXxbDetailJjFragment.newInstance(position, ts_xxb_detail);
		}

		/**
		 * Loads the package's exercise list and opens TsXxbCePingActivity with it, asking first
		 * when a time limit applies.
		 */
		public void testonclick(View v) {
			ProgressExecutor<List<Map<String, Object>>> peZxlxData = new ProgressExecutor<List<Map<String, Object>>>(
					this, R.drawable.progress_bar_loading) {
				@Override
				public List<Map<String, Object>> execute() throws Exception {
					// Students use their own id and parents the id of their student from
					// AppMethod.getStudent; any other user sends an empty id.
					String studentId="";
					if (LoginUser.isStudent()) {
						studentId =  LoginUser.user.getUserid();
					} else if (LoginUser.isParent()) {
						studentId =  AppMethod.getStudent(LoginUser.getParent(),
								TsXxbDetailPayOffActivity.this).getId();
					}
					// The exercise list is the "stList" entry of the service's map, fetched by
					// student, package id and the exercise set from xxbXs.
					List<Map<String, Object>> sjTemps = (List<Map<String, Object>>) ClientFactory
							.createService(XxbLxService.class).getXxbLxj(studentId,ts_xxb_detail.getId(),ts_xxb_detail.getXxbXs().getLxjcjh())
							.get("stList");
					return sjTemps;
				}

				@Override
				public void doException(Exception ex) {
					DialogUtils.showMessageDialog(
							TsXxbDetailPayOffActivity.this, ex.getMessage());
					super.doException(ex);
				}

				@Override
				public void doResult(final List<Map<String, Object>> rsZxlx0) {
					// An empty or missing list stops with a toast and opens nothing.
					if (rsZxlx0 == null || rsZxlx0.size() == 0) {
						DialogUtils.showShortToast(
								TsXxbDetailPayOffActivity.this, "该学习包没有评测题目");
						return;
					}
					if (rsZxlx0 == null || rsZxlx0.isEmpty()) {
						DialogUtils.showShortToast(
								TsXxbDetailPayOffActivity.this, "该学习包没有评测题目");
						return;
					}
					// A limit that is present and not "0" counts as timed: "30" asks for
					// confirmation, while "0" or null starts at once.
					if (ts_xxb.getTimeLimitString()!=null&&!"0".equals(ts_xxb.getTimeLimitString())) {
						final ConfirmDialog confirmDialog = new ConfirmDialog(
								TsXxbDetailPayOffActivity.this,
								R.drawable.icon_warning, "提示", "该评测有限时条件，是否开始进行评测？",
								"确定", "取消");
						confirmDialog.show();
						confirmDialog
								.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

									@Override
									public void doConfirm() {
										// Registers this activity in TsUtils.jxxxContexts under
										// its class name before the test screen starts.
										TsUtils.jxxxContexts.put(
												"TsXxbDetailPayOffActivity",
												TsXxbDetailPayOffActivity.this);
										Intent intent = new Intent(
												TsXxbDetailPayOffActivity.this,
												TsXxbCePingActivity.class);
										intent.putExtra("xxb", ts_xxb_detail);
										intent.putExtra("lxdata",
												(Serializable) rsZxlx0);
										intent.putExtra("lxjcjId", ts_xxb.getSjId());
										intent.putExtra("endoftime", ts_xxb.getEndTime());
										intent.putExtra("time", ts_xxb.getTimeLimitString());
										startActivity(intent);
										confirmDialog.dismiss();
									}

									@Override
									public void doCancel() {
										confirmDialog.dismiss();
									}
								});
					} else {
						TsUtils.jxxxContexts.put(
								"TsXxbDetailPayOffActivity",
								TsXxbDetailPayOffActivity.this);
						Intent intent = new Intent(
								TsXxbDetailPayOffActivity.this,
								TsXxbCePingActivity.class);
						intent.putExtra("xxb", ts_xxb_detail);
						intent.putExtra("lxdata", (Serializable) rsZxlx0);
						intent.putExtra("lxjcjId", ts_xxb.getSjId());
						intent.putExtra("lxjcjh", ts_xxb.getXxbXs().getLxjcjh());
						intent.putExtra("endoftime", ts_xxb.getEndTime());
						intent.putExtra("time", ts_xxb.getTimeLimitString());
						startActivity(intent);
					}

				}
			};
			peZxlxData.start();
		}

		@Override
		public ITrackInfo[] getTrackInfo() {
			// Returns null before the player exists, so callers get no track list at that point.
			if (mVideoView == null)
				return null;

			return mVideoView.getTrackInfo();
		}

		@Override
		public void selectTrack(int stream) {
			mVideoView.selectTrack(stream);
		}

		@Override
		public void deselectTrack(int stream) {
			mVideoView.deselectTrack(stream);
		}

		@Override
		public int getSelectedTrack(int trackType) {
			// Returns -1 when no player view exists.
			if (mVideoView == null)
				return -1;

			return mVideoView.getSelectedTrack(trackType);
		}

		/**
		 * Returns the detail package, not ts_xxb.
		 */
		public Ts_xxb getTsXxb() {
			return ts_xxb_detail;
		}
		
		/**
		 * Downloads fileurl to filepath off the main thread and maps the result code to a toast.
		 */
		class downloadPdf extends AsyncTask<Void, Void, Integer> {
			@Override
			protected Integer doInBackground(Void... params) {
				// Stays -1 when HttpDownloader throws, so an exception shows the failure toast.
				int flag = -1;
				try {
					HttpDownloader download = new HttpDownloader();
					flag = download.downfile(fileurl, filepath, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return flag;
			}
			@Override
			protected void onPostExecute(Integer t) {
				// 0 means success, 1 means the file was already downloaded, and any other code
				// means failure.
				if (t == 0) {
					Toast.makeText(getBaseContext(), "下载成功", Toast.LENGTH_SHORT)
							.show();
				} else if (t == 1) {
					Toast.makeText(getBaseContext(), "已经下载过", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getBaseContext(), "下载失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

}
