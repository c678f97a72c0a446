/*
 * Builds a grid of smiley images from parallel text and drawable arrays; tapping one inserts its
 * text into the given EditText.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 表情格子：点一个表情，把它的文字插入输入框的光标处
 */
public class ChatBiaoQingAdapter extends BaseAdapter {

	private final Context ctx;
	private final String[] texts;
	private final int[] resIds;
	private final EditText editText;

	public ChatBiaoQingAdapter(Context ctx, String[] texts, int[] resIds, EditText editText) {
		this.ctx = ctx;
		this.texts = texts;
		this.resIds = resIds;
		this.editText = editText;
	}

	@Override
	public int getCount() {
		// The shorter array sets the count, e.g. 36 texts and 12 images give 12 cells.
		return Math.min(texts.length, resIds.length);
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(ctx);
			// 36 dp in pixels: at density 2.0 a cell is 72 px square.
			int size = (int) (36 * ctx.getResources().getDisplayMetrics().density);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		iv.setImageResource(resIds[position]);
		iv.setContentDescription(texts[position]);
		// A new listener is set on every bind so a recycled view inserts the text of its current
		// position.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSelectionStart is -1 when the field has no cursor, so the text then goes in
				// at position 0.
				int start = Math.max(editText.getSelectionStart(), 0);
				editText.getText().insert(start, texts[position]);
			}
		});
		return iv;
	}
}
