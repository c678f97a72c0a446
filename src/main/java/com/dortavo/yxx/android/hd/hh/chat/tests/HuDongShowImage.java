/*
 * Shows images full screen in a swipeable ViewPager, with a back button in a custom title bar.
 * onCreate reads the screen size and finds the views. It then builds from the intent extras a JSON
 * array with one entry per image (path, index, total count, sign flag, screen width and height)
 * and gives it to ShowImgViewPagerAdapter together with the tapped path. For a sign image only
 * that one path is shown; otherwise the pager opens on the entry whose path matches the tapped
 * one.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 显示大图界面
 */
public class HuDongShowImage extends Activity {

	private DisplayMetrics dm;
	private int w; // 屏幕的宽
	private int h; // 屏幕的高
	private ViewPager vpImg;
	private Button btnBack;
	public static final String HUIHUA_TYPE = "huihuatype";
	private String path; // 图片的地址
	private List<String> listContent;
	private ShowImgViewPagerAdapter mViewPagerAdapter;
	private JSONArray mJsonArray;
	private boolean isSign; // 是否是签到上的图片，如果是得话，另外处理
	private List<String> onlyOneContent; // 签到只放一个图片
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires a window feature to be requested before setContentView; setFeatureInt
		// then fills the custom title from its layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题栏
		setContentView(R.layout.hudong_chat_camera);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.hudong_showimg_title);
		// Must run before initData, because setupViews copies w and h into every entry; initView
		// must also come first, since initData uses vpImg.
		fenbl(); // 获取分辨率
		initView();
		initData();
		initListener();
	}

	public void initView() {
		btnBack = (Button) findViewById(R.id.btn_hudong_lianxiren_showimg_back);
		vpImg = (ViewPager) findViewById(R.id.vp_hudong_chat_camera_img);
	}

	// 当前点击图片的位置
	private int j;

	public void initData() {
		Intent intent = getIntent();
		path = intent.getExtras().getString("path");
		isSign = intent.getExtras().getBoolean("isSign");
		listContent = intent.getStringArrayListExtra("imgTotalNumPath");
		position = intent.getExtras().getInt("position");
		if (isSign) { // 如果是签到的话按照图片地址，处理显示过程
			onlyOneContent = new ArrayList<String>();
			onlyOneContent.add(path);
			setupViews(path, onlyOneContent);
		} else {
			// With no sign flag and no path list, no adapter is set and the pager stays empty.
			if (listContent != null) {
				setupViews(path, listContent);
				vpImg.setCurrentItem(j);
			}
		}
	}

	public void initListener() {
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 图片填充的方法
	 */
	private void setupViews(String currentpath, List<String> listContent) {
		mJsonArray = new JSONArray();
		for (int i = 0; i < listContent.size(); i++) {
			JSONObject jsonObj = new JSONObject();
			try {
				String p = listContent.get(i);
				// A null path shows a toast but still gets an entry, so sequence numbers stay
				// aligned; org.json's put with a null value leaves that entry without a path key.
				if (p == null) {
					Toast.makeText(getBaseContext(), "取不到图片地址",
							Toast.LENGTH_SHORT).show();
				} else {
					if (listContent.get(i).equals(currentpath)) { // 找到当前需要点击图片的位置
						j = i;
					}
				}
				jsonObj.put("path", listContent.get(i)); // 传递当前需要显示的图片
				jsonObj.put("sequence", i);// 传递图片序号
				jsonObj.put("imgTotal", listContent.size()); // 传递图片总的数量
				jsonObj.put("isSign", isSign); // 传递是否显示签到上的图片
				jsonObj.put("w", w);
				jsonObj.put("h", h);
				mJsonArray.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mViewPagerAdapter = new ShowImgViewPagerAdapter(this, mJsonArray,
				currentpath);
		vpImg.setAdapter(mViewPagerAdapter);
	}

	// 覆盖系统自带的返回键
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 获取分辨率
	 */
	private void fenbl() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w = dm.widthPixels;
		h = dm.heightPixels;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
