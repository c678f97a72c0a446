/*
 * Reuses the inherited share helper and its popup. It then replaces the popup grid's adapter with
 * one built from the inherited images and names arrays, minus their first entry.
 */
package com.dortavo.yxx.android.utils;

import android.app.Activity;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dortavo.pm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The yxx share helper: pm's, with a grid without 收藏 (0 QQ, 1 Qzone, 2 WeChat, 3 Moments, 4 Weibo).
 */
public class ShareUntils extends com.dortavo.pm.share.ShareUntils {

	public ShareUntils(Activity ac, ShareEntity shareEntity) {
		super(ac, shareEntity);
	}

	public static PopupWindow initPopGridview(Activity context, OnItemClickListener onItemClickListener) {
		PopupWindow pop = com.dortavo.pm.share.ShareUntils.initPopGridview(context, onItemClickListener);
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Starting at 1 drops entry 0, so grid position p shows array entry p + 1. This offset
		// matters when mapping grid clicks back to those arrays.
		for (int i = 1; i < images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", images[i]);
			map.put("name", names[i]);
			list.add(map);
		}
		((GridView) pop.getContentView().findViewById(R.id.gridView)).setAdapter(new SimpleAdapter(context, list,
				R.layout.pop_gridview_item, new String[] { "image", "name" }, new int[] { R.id.imageView, R.id.textView }));
		return pop;
	}
}
