/*
 * Shows one image, loaded through the application's shared image loader into a MatrixImageView,
 * with the "xth" extra as the title. The image comes from the "url" extra. onCreate runs its init
 * steps in the order they depend on: the view is found and the extras are read before the title
 * and the image load use them.
 */
package com.dortavo.yxx.android.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.ViewFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class PhotoShowActivity extends BaseActivity {

	private MatrixImageView imageView;
	private TextView tvTitle;
	private String url;
	private String xth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; the top layout is
		// applied right after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.photo_show_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top);

		initView();
		// Reads url and xth; initTitle needs xth and initViewData needs url, so this has to run
		// before both.
		initData();
		initTitle();
		initViewData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTitle() {
		Button btnBack = (Button) this.findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoShowActivity.this.onBackPressed();
			}
		});

		Button btnOK = (Button) this.findViewById(R.id.btn_top_ok);
		// The top bar's OK button has no role on this screen, so it is hidden.
		btnOK.setVisibility(View.GONE);
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		tvTitle.setText(xth);
	}
	
	private void initData(){
		url = this.getIntent().getExtras().getString("url");
		xth = this.getIntent().getExtras().getString("xth");
	}
	
	private void initView(){
		imageView = (MatrixImageView)this.findViewById(R.id.iv_photo_show_main);
	}
	
	private void initViewData(){
		// The options are built from the loading drawable and passed to the loader together with
		// the URL and the target view.
		DisplayImageOptions options = ViewFactory.configImageLoader(
				R.drawable.ts_xxb_list_item_img_loading);
		ZnpcApplication.getImageLoader().displayImage(url,
				imageView,options);
	}
	
}
