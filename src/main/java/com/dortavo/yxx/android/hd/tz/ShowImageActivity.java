/*
 * Shows a single image passed in as bytes, with a title, on a layout that also holds a top bar and
 * a web view. It hides those and shows the image view instead. Pinch and zoom come from attaching
 * PhotoViewAttacher to the image view.
 */
package com.dortavo.yxx.android.hd.tz;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.view.SFWebView;
import com.dortavo.yxx.android.view.photo.PhotoViewAttacher;

import eb.android.utils.PictureUtils;

public class ShowImageActivity extends BaseActivity {

	private TextView tvTitle;
	private Button btnBack;
	private String title;
	private byte[] bytePic;
	private ImageView imgPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_xiaoti_dtk);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top);

		title = this.getIntent().getExtras().getString("title");
		// Requires extras with "bytePic" holding the encoded image bytes.
		bytePic = (byte[]) this.getIntent().getExtras().get("bytePic");

		initView();
		initViewData();
		initListener();

	}

	private void initView() {
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		btnBack = (Button) this.findViewById(R.id.ib_top_back);

		// 设置不可见
		Button btnMore = (Button) this.findViewById(R.id.btn_top_ok);
		btnMore.setVisibility(View.GONE);
		// Hides the layout's own top bar and web view so only the image area shows.
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.top);
		layout.setVisibility(View.GONE);
		SFWebView sfwv = (SFWebView) this.findViewById(R.id.fx_tm_webview);
		sfwv.setVisibility(View.GONE);
		imgPic = (ImageView) this.findViewById(R.id.fx_xt_img);
		imgPic.setVisibility(View.VISIBLE);

	}

	private void initViewData() {
		tvTitle.setText(title);
		Bitmap bm = PictureUtils.Bytes2Bimap(bytePic);
		imgPic.setImageBitmap(bm);
		// Attaches zoom and pan handling to imgPic; the object needs no reference kept here.
		new PhotoViewAttacher(imgPic);
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
