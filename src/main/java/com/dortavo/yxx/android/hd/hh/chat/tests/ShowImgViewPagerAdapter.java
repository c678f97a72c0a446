/*
 * Builds one preview page per JSON object in pages, each with its image, a position label and a
 * send button, and returns the chosen path to the calling activity as its result.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import eb.android.utils.PictureUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片预览页：每页一张图和序号；签到/发送预览(isSign)时"发送"把该页的path交回调用者
 */
public class ShowImgViewPagerAdapter extends PagerAdapter {

	private final Activity activity;
	private final JSONArray pages;

	public ShowImgViewPagerAdapter(Activity activity, JSONArray pages, String currentPath) {
		this.activity = activity;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.length();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		JSONObject page = pages.optJSONObject(position);
		// A missing path shows the nopicture placeholder and also hides the send button.
		final String path = page.optString("path", null);
		View view = LayoutInflater.from(activity).inflate(R.layout.showimg_page, container, false);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_showimg);
		if (path == null) {
			iv.setImageResource(R.drawable.nopicture);
		} else {
			// w and h default to 0 when absent and are passed straight to getSmallBitmap.
			iv.setImageBitmap(PictureUtils.getSmallBitmap(path, page.optInt("w"), page.optInt("h")));
		}
		((TextView) view.findViewById(R.id.tv_showimg_sequence)).setText(
				(page.optInt("sequence") + 1) + "/" + page.optInt("imgTotal"));
		Button btnSend = (Button) view.findViewById(R.id.btn_showimg_send);
		btnSend.setVisibility(page.optBoolean("isSign") && path != null ? View.VISIBLE : View.GONE);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with the page's path under path, then closes the activity.
				activity.setResult(Activity.RESULT_OK, new Intent().putExtra("path", path));
				activity.finish();
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the match test.
		return view == object;
	}
}
