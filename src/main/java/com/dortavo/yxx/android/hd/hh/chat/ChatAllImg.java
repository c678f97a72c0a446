/*
 * Shows every image path passed in listContent as square thumbnails and opens the full-screen
 * viewer on a tap, passing the whole list and the tapped index so the viewer can page through
 * them.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import eb.android.utils.PictureUtils;

import java.util.ArrayList;

/**
 * 聊天中的所有图片(listContent)，点一张全屏翻看
 */
public class ChatAllImg extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_all_img);
		final ArrayList<String> list = getIntent().getStringArrayListExtra("listContent");
		((TextView) findViewById(R.id.tv_list_title)).setText("聊天图片(" + list.size() + ")");
		// Cell edge is a quarter of the screen width, e.g. 1080 px wide gives 270 px cells, and
		// the same size is passed to getSmallBitmap for the thumbnail.
		final int size = getResources().getDisplayMetrics().widthPixels / 4;
		GridView gv = (GridView) findViewById(R.id.gv_all_img);
		// Resource 0 is never inflated because getView is overridden and builds ImageViews
		// directly.
		gv.setAdapter(new ArrayAdapter<String>(this, 0, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(getContext());
					iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Runs on every bind, recycled cells included, so getSmallBitmap is called again
				// whenever a cell scrolls into view.
				iv.setImageBitmap(PictureUtils.getSmallBitmap(getItem(position), size, size));
				return iv;
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent().setClassName(ChatAllImg.this,
						"com.dortavo.yxx.android.view.HuDongShowImageNoSign");
				intent.putExtra("path", list.get(position));
				intent.putExtra("isSign", false);
				intent.putStringArrayListExtra("imgTotalNumPath", list);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}
}
