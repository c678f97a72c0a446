/*
 * Plays a lesson video in an IjkVideoView. initData builds the video path from the launch bundle,
 * or from plain extras, by prefixing the app URL. initVideo can replace that source with the
 * intent's VIEW data or SEND stream before configuring and starting the player. onStop either
 * sends playback to the background or releases the player, depending on whether Back was pressed.
 * The full-screen control toggles orientation, and the top back button's role changes with the
 * orientation.
 */
package com.dortavo.yxx.android.hd.tz;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.DialogUtils;

import eb.client.ParamProviderFactory;

import tv.danmaku.ijk.media.example.content.RecentMediaStorage;
import tv.danmaku.ijk.media.example.fragments.TracksFragment;
import tv.danmaku.ijk.media.example.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.example.widget.media.MediaController;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class WeikeActivity extends BaseActivity implements TracksFragment.ITrackHolder,MediaController.onClickIsFullScreenListener {

    private String    mVideoPath;
    private Uri       mVideoUri;// 视频地址
    private IjkVideoView mVideoView;

    /**
     * Set only in onBackPressed. onStop reads it to release the player rather than keep it playing
     * in the background.
     */
    private boolean   mBackPressed;// 启动视频是否按返回键标识

    private String    key;// 微课key

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_main);
        initData();
        initView();
        // finish() in initData does not stop onCreate, so this still runs with a null path. With
        // no URI either, it calls finish again and returns before starting anything.
        initVideo(mVideoPath, true);
        initListener();
    }

    /**
     * 初始化data
     */
    private void initData() {
        Bundle bundle;
        // Prefers the "launchBundle" extra used when the launch is routed through a bundle, and
        // falls back to the intent's own extras.
        if (getIntent().hasExtra("launchBundle")) {
            bundle = getIntent().getBundleExtra("launchBundle");
        } else {
            bundle = getIntent().getExtras();
        }
        String url = bundle.getString("url");
        key = bundle.getString("key");
        String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
        // The stored "url" is relative to the app URL, which is prefixed here; without one there is
        // no path.
        mVideoPath = url == null ? null : appUrl + url;
        if (mVideoPath == null) {
            DialogUtils.showShortToast(WeikeActivity.this, "该视频无法播放");
            finish();
        }
    }

    /**
     * 初始化视频播放器
     */
    private void initView() {
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
    }

    @Override
    public void initVideo(String url, boolean isStart) {
        // The url argument is overwritten when the intent action is VIEW, with its data string.
        // For SEND the stream URI is read. Below API 14 only an android.resource URI is accepted,
        // as its path, and any other scheme finishes the activity.
        mVideoPath = url;
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        finish();
                        return;
                    } else if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        finish();
                        return;
                    } else {
                        finish();
                        return;
                    }
                }
            }
        }
        // Only non-empty paths are recorded in recent media.
        if (!TextUtils.isEmpty(mVideoPath)) {
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }
        AndroidMediaController mMediaController = new AndroidMediaController(this, true);
        //设置视频全屏监听
        mMediaController.setClickIsFullScreenListener(this);
        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView.setMediaController(mMediaController);
        // A path, when present, takes precedence over the URI.
        if (mVideoPath != null)
            mVideoView.setVideoPath(mVideoPath);
        else if (mVideoUri != null)
            mVideoView.setVideoURI(mVideoUri);
        else {
            finish();
            return;
        }
        if (isStart)
            mVideoView.start();
        mVideoView.setActivity(this);
    }

    private void initListener() {
        findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WeikeActivity.this.finish();
            }
        });
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // The track methods may be called before the view exists; these guards return null and -1
        // then.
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
        if (mVideoView == null)
            return -1;
        return mVideoView.getSelectedTrack(trackType);
    }

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            // Playback continues in the background only if Back was not pressed and the view
            // allows it. Otherwise playback stops and the player and background play are released.
            if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.enterBackground();
            } else {
                mVideoView.stopPlayback();
                mVideoView.getCurrentTime();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
            IjkMediaPlayer.native_profileEnd();
        }
    }

    @Override
    public void setOnClickIsFullScreen() {

        // Each call flips between portrait and landscape based on the current orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Replaces the listener set in initListener. In landscape the back button returns to
        // portrait, and in portrait it closes the screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时返回键切回竖屏
            findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        } else {
            findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
        super.onConfigurationChanged(newConfig);
        mVideoView.refreshDrawableState();
    }

}
