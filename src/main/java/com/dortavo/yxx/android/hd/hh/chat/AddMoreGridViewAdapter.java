/*
 * Adapts a list of maps to grid cells for the chat's extra-actions panel, one inflated
 * chat_addmore_item per entry.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.List;
import java.util.Map;

/**
 * 聊天"更多"面板的格子：图标(img)和文字(title)
 */
public class AddMoreGridViewAdapter extends BaseAdapter {

	private final Context ctx;
	/**
	 * Each map must hold a Bitmap under img and a String under title; other types fail the casts
	 * in getView.
	 */
	private final List<Map<String, Object>> list;

	public AddMoreGridViewAdapter(Context ctx, List<Map<String, Object>> list) {
		this.ctx = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled cell; a recycled cell is rebound to the new
			// position's image and title.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.chat_addmore_item, parent, false);
		}
		Map<String, Object> map = list.get(position);
		((ImageView) convertView.findViewById(R.id.iv_addmore_img)).setImageBitmap((Bitmap) map.get("img"));
		((TextView) convertView.findViewById(R.id.tv_addmore_title)).setText((String) map.get("title"));
		return convertView;
	}
}
