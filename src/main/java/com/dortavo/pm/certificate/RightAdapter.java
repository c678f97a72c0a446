/*
 * A BaseAdapter over a replaceable list of BaseData. Each bind sets the name, red or black text by
 * selected, and a grey background on the row whose index equals selectedPosition.
 */
package com.dortavo.pm.certificate;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.pm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificates of ChooseCertificate's right list. A row's TextView is tagged with its position;
 * chosen certificates are red, the row last touched has a grey background.
 */
public class RightAdapter extends BaseAdapter {

	private final Context context;
	private List<BaseData> data = new ArrayList<BaseData>();
	/**
	 * This starts at 0, so the first row is grey until setSelectedPosition is called.
	 */
	private int selectedPosition;

	public RightAdapter(Context context) {
		this.context = context;
	}

	/**
	 * This only stores the index; the background moves on the next getView, so callers must
	 * refresh the list themselves.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void updateData(List<BaseData> data) {
		// The caller's list object is kept as is, so later changes to that list show up after the
		// next refresh.
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.choose_certificate_right_item, parent, false);
		TextView tv = (TextView) row.findViewById(R.id.tv_right_name);
		tv.setTag(position);
		tv.setText(data.get(position).getName());
		tv.setTextColor(data.get(position).isSelected() ? 0xffe24a3b : Color.BLACK);
		// The background is set on every bind, so a recycled row loses the grey of its previous
		// position.
		row.setBackgroundColor(position == selectedPosition ? 0xfff6f6f6 : Color.WHITE);
		return row;
	}
}
