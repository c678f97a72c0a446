/*
 * Shows a dropdown list below an anchor view and dims the host window while it is open.
 * changPopState toggles between opening and dismissing; popAwindow builds the content view and
 * PopupWindow on first use only, then reuses them and re-applies background, focus and dismiss
 * handling on each show. Rows come from maps whose name value is shown as the row text. Because
 * the dismiss listener resets isOpenPop, the arrow image and window alpha, the state stays
 * consistent however the popup closes.
 */
package com.dortavo.pm.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dortavo.pm.R;
import com.dortavo.yxx.android.view.PopApadter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class PopMenu {
	public static final String KEY = "name";
	public boolean isOpenPop = false;
	private List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;
	private ImageView mImageView;
	private Context context;
	private int width;
	private View v;
	private List<? extends Map<String, ?>> data;
	private AdapterView.OnItemClickListener itemClickListener;
	public PopupWindow window;
	private ExpandableListView.OnChildClickListener childClickListener;
	private ExpandableListView exList;
	private ListView listview;

	@SuppressWarnings("unchecked")
	public PopMenu(View v, Context context, List<Map<String, Object>> data,
			AdapterView.OnItemClickListener itemClickListener, int width) {
		this.v = v;
		this.context = context;
		// A null list becomes an empty one, so the popup opens with no rows instead of failing in
		// the adapter.
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList();
		}
		this.itemClickListener = itemClickListener;
		this.width = width;
	}

	public void changPopState(View v) {
		// The flag is flipped first and then acted on, e.g. false becomes true and the popup is
		// shown.
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popAwindow(v);
			if (mImageView != null) {
				mImageView.setBackgroundResource(R.drawable.black_arrow);
			}

		} else {
			if (window != null) {
				window.dismiss();
				if (mImageView != null) {
					mImageView.setBackgroundResource(0);
				}
			}
		}
	}

	public void popAwindow(View parent) {
		// Built only on the first show; later shows reuse the same view, adapter and width.
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (data == null) {
				v = inflater.inflate(R.layout.pop_exlist, null);
				System.out.println("VW:" + v.getWidth());
				exList = (ExpandableListView) v.findViewById(R.id.list);
				PopApadter apadter = new PopApadter(context, groupData,
						childData);
				exList.setAdapter(apadter);
				int groupCount = exList.getCount();
				for (int i = 0; i < groupCount; i++) {
					exList.expandGroup(i);
				}
				exList.setItemsCanFocus(false);
				exList.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
				exList.setOnChildClickListener(childClickListener);
			} else {
				v = inflater.inflate(R.layout.pop, null);
				System.out.println("VW2:" + v.getWidth());
				listview = (ListView) v.findViewById(R.id.js_pop_list);

				// SimpleAdapter puts each map's name value into the title view of pop_list_item; a
				// map without that key shows empty text.
				SimpleAdapter adapter = new SimpleAdapter(context, data,
						R.layout.pop_list_item, new String[] { KEY },
						new int[] { R.id.title });
				listview.setAdapter(adapter);
				listview.setItemsCanFocus(false);
				listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listview.setOnItemClickListener(itemClickListener);
			}

			// Width is the fixed constructor value; height wraps the list.
			window = new PopupWindow(v, width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		window.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.pop_bg_shape));
		// The host window drops to 90% opacity while the popup is open; the dismiss listener
		// restores it to 1.
		backgroundAlpha(0.9f);
		// 设置背景后才能响应外面焦点
		window.setFocusable(true);
		// Being focusable lets the popup take the back key, which dismisses it and runs the
		// listener below.
		window.setOutsideTouchable(false);

		// 窗口关闭时进行的处理
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isOpenPop = false;
				if (mImageView != null) {
					mImageView.setBackgroundResource(0);
				}
				backgroundAlpha(1f);
			}
		});

		window.update();
		// Anchored under parent and shifted 20 pixels left.
		window.showAsDropDown(parent, -20, 0);
		}

	public void closeMenu(){
		// window only exists after popAwindow has run once; dismissing goes through the same
		// listener, so flag and alpha reset as on any close.
		window.dismiss();
	}

	/**
	 * 设置窗体背景及透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		if (context instanceof Activity) {
			// For an embedded activity the parent owns the visible window, so that window is
			// dimmed; non-Activity contexts are left alone.
			Activity activity = ((Activity) context).getParent() != null ? ((Activity) context)
					.getParent() : (Activity) context;
			WindowManager.LayoutParams params = activity.getWindow()
					.getAttributes();
			params.alpha = bgAlpha;
			activity.getWindow().setAttributes(params);
		}
	}
}
