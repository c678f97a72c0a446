/*
 * One pager page showing a single picture. newInstance puts the path into the fragment's
 * arguments, which survive recreation by the system. onCreateView loads the picture asynchronously
 * through the app's shared image loader, showing a placeholder while it loads.
 */
package com.dortavo.yxx.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.ViewFactory;

/**
 * 答题卡照片翻页中的一页：显示一张照片(path为地址)
 */
public class PictureTabFrament extends Fragment {

	public static PictureTabFrament newInstance(int index, String path, String ksh, String kmhh, String xth, int testh) {
		PictureTabFrament f = new PictureTabFrament();
		Bundle b = new Bundle();
		b.putString("path", path);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root of this layout must be an ImageView for the cast to work.
		ImageView iv = (ImageView) inflater.inflate(R.layout.photo_show_main, container, false);
		ZnpcApplication.getImageLoader().displayImage(getArguments().getString("path"), iv,
				ViewFactory.configImageLoader(R.drawable.ts_xxb_list_item_img_loading));
		return iv;
	}
}
