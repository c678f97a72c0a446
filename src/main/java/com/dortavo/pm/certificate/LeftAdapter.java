/*
 * An array adapter that shows each ConstantEntity's getMc text in a recycled or newly inflated
 * row. On every bind it resets the row's position tag and colours, black on white for the first
 * group and grey on light grey for the rest.
 */
package com.dortavo.pm.certificate;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortavo.pm.R;

import eb.entity.ConstantEntity;

import java.util.List;

/**
 * The certificate groups of ChooseCertificate's left list. Each row's name TextView is tagged with
 * its position, which ChooseCertificate uses to move the highlight; the first group starts highlighted.
 */
public class LeftAdapter extends ArrayAdapter<ConstantEntity> {

	public LeftAdapter(Context context, List<ConstantEntity> groups) {
		super(context, R.layout.choose_certificate_left_item, groups);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is offered; otherwise a row is inflated without
		// attaching it, because the list adds it itself.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.choose_certificate_left_item, parent, false);
		TextView tv = (TextView) row.findViewById(R.id.tv_left_name);
		// The tag is rewritten on every bind, so a recycled TextView always carries the position
		// it now shows.
		tv.setTag(position);
		tv.setText(getItem(position).getMc());
		// Colours are set for every row, not just row 0, because a recycled row may still carry
		// the colours of the row it showed before.
		tv.setTextColor(position == 0 ? Color.BLACK : getContext().getResources().getColor(R.color.text_color_gray));
		tv.setBackgroundColor(position == 0 ? Color.WHITE : 0xfff6f6f6);
		return row;
	}
}
