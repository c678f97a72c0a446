/*
 * Adapts a list of learning packs to two-line rows, with the name above the price and learner
 * count.
 */
package com.dortavo.yxx.android.ts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of learning packs: name, then price and learners.
 */
public class TsListMyAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Starts empty, so getCount is 0 before data arrives.
	 */
	private List<Ts_xxb> list = new ArrayList<Ts_xxb>();

	public TsListMyAdapter(Context context) {
		this.context = context;
	}

	public void notifyDate(List<Ts_xxb> list) {
		// Keeps the given list itself, without copying. It must not be null, since getCount reads
		// its size.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Recycled rows are reused; a row is inflated only when none is passed in.
			view = View.inflate(context, android.R.layout.simple_list_item_2, null);
		}
		Ts_xxb x = list.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(x.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText("￥" + x.getPrice() + "  " + x.getXxrs() + "人在学");
		return view;
	}
}
