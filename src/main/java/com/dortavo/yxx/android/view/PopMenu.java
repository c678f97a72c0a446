/*
 * Shows a drop-down PopupWindow under a view, holding either a flat list of items or an expandable
 * list of groups and children. The constructor decides which one: the two flat-list constructors
 * always set data, the two grouped ones leave it null, and popAwindow checks data for null to
 * choose. changPopState toggles the menu, tracking its state in isOpenPop and, when an arrow
 * ImageView is given, swapping that view's background. While the menu is open the host activity's
 * window is dimmed. The dismiss listener undoes the dim, clears the arrow and resets the open
 * flag.
 */
package com.dortavo.yxx.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class PopMenu {
	/**
	 * Built on the first popAwindow call and reused on later calls, so the list view and its
	 * adapter are created only once.
	 */
	public PopupWindow window;
	private Context context;
	private View v;
	/**
	 * True while the menu should be open. changPopState flips it, and the dismiss listener sets it
	 * back to false, so it stays correct when the user closes the window by touch or the back key.
	 */
	public boolean isOpenPop = false;
	private List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;
	/**
	 * Map key whose value is shown as each flat-list row's title.
	 */
	public static final String KEY = "key";
	private ListView listview;
	private AdapterView.OnItemClickListener itemClickListener;
	private int width;
	/**
	 * Rows of the flat list. It is null only for menus built with the grouped constructors, and
	 * that is what makes popAwindow build the expandable list.
	 */
	private List<? extends Map<String, ?>> data;
	private ExpandableListView exList;
	private ExpandableListView.OnChildClickListener childClickListener;
	/**
	 * Optional arrow image: it gets the black arrow background while the menu is open and has it
	 * cleared when the menu closes.
	 */
	private ImageView mImageView;

	public PopMenu(View v, Context context,
			List<Map<String, Object>> data,AdapterView.OnItemClickListener itemClickListener,
			int width) {
		this.v = v;
		this.context = context;
		// A null list becomes an empty one, so the menu still takes the flat branch and simply
		// shows no rows.
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Map<String, Object>>();
		}
		
		this.itemClickListener = itemClickListener;
		this.width = width;

	}
	
	public PopMenu(View v, Context context,
			List<Map<String, Object>> data,AdapterView.OnItemClickListener itemClickListener,
			ImageView mImageView, int width) {
		this.v = v;
		this.context = context;
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Map<String, Object>>();
		}
		this.mImageView = mImageView;
		this.itemClickListener = itemClickListener;
		this.width = width;

	}

	public PopMenu(View v, Context context,
			List<Map<String, Object>> groupData,
			List<List<Map<String, Object>>> childData,
			ExpandableListView.OnChildClickListener childClickListener, int width) {
		this.v = v;
		this.context = context;
		// Null group or child lists become empty ones; data stays null, which marks this menu as
		// grouped.
		if (groupData != null) {
			this.groupData = groupData;
		} else {
			this.groupData = new ArrayList<Map<String, Object>>();
		}
		if (childData != null) {
			this.childData = childData;
		} else {
			this.childData = new ArrayList<List<Map<String, Object>>>();
		}
		this.childClickListener = childClickListener;
		this.width = width;
	}
	
	public PopMenu(View v, Context context,
			List<Map<String, Object>> groupData,
			List<List<Map<String, Object>>> childData,ExpandableListView.OnChildClickListener childClickListener,
			ImageView mImageView,int width) {
		this.v = v;
		this.context = context;
		if (groupData != null) {
			this.groupData = groupData;
		} else {
			this.groupData = new ArrayList<Map<String, Object>>();
		}
		if (childData != null) {
			this.childData = childData;
		} else {
			this.childData = new ArrayList<List<Map<String, Object>>>();
		}
		this.mImageView = mImageView;
		this.childClickListener = childClickListener;
		this.width = width;
	}

	/**
	 * Example: the first call sets isOpenPop to true and shows the menu, and the second sets it to
	 * false and dismisses it. If the user dismisses the window in between, the listener has
	 * already reset the flag, so the next call opens the menu again.
	 */
	public void changPopState(View v) {
		this.isOpenPop = !this.isOpenPop;
		if (this.isOpenPop) {
			popAwindow(v);
			if(mImageView != null)
				mImageView.setBackgroundResource(R.drawable.black_arrow);
		} else {
			if (this.window != null) {
				this.window.dismiss();
				if(mImageView != null)
					mImageView.setBackgroundResource(0);
			}

		}
	}
	
	public void popAwindow(View parent) {
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (this.data == null) {
				v = inflater.inflate(R.layout.pop_exlist, null);
				System.out.println("VW:" + v.getWidth());
				exList = (ExpandableListView) v.findViewById(R.id.list);
				PopApadter apadter = new PopApadter(context,
						groupData, childData);

				exList.setAdapter(apadter);
				// The count is read once before the loop, and every group is then expanded so that
				// all children are visible when the popup first opens.
				int groupCount = exList.getCount();

				for (int i = 0; i < groupCount; i++) {
					exList.expandGroup(i); // 初始化全部group的展开
				}
				exList.setItemsCanFocus(false);
				// 多选模式
				exList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				exList.setOnChildClickListener(childClickListener);
			}else{
				v = inflater.inflate(R.layout.pop, null);
				System.out.println("VW2:" + v.getWidth());
				listview = (ListView) v.findViewById(R.id.js_pop_list);
				SimpleAdapter adapter = new SimpleAdapter(context, data,
						R.layout.pop_list_item, new String[] { PopMenu.KEY },
						new int[] { R.id.title });
				listview.setAdapter(adapter);
				listview.setItemsCanFocus(false);
				// 多选模式
				listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listview.setOnItemClickListener(itemClickListener);
			}
			// The width is the caller's value in pixels; the height wraps the list.
			window = new PopupWindow(v, this.width,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}

		// These settings run on every show, not just the first, and each call installs a new
		// dismiss listener in place of the old one.
		window.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.pop_bg_shape));
		// An alpha of 0.9 dims the host window slightly behind the menu.
		backgroundAlpha(0.9f);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isOpenPop = false;
				if(mImageView != null)
					mImageView.setBackgroundResource(0);
				backgroundAlpha(1f);
			}
		});
		window.update();
		// Anchored below parent and shifted 20 pixels to the left.
		window.showAsDropDown(parent, -20, 0);
	}
	
	
	/**
	 * window is only set once popAwindow has run, so this is meant for a menu that has been shown
	 * at least once.
	 */
	public void closeMenu() {
		this.window.dismiss();
	}


	/**
	 * 设置主窗体背景半透明
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
      // A context that is not an Activity is skipped and nothing is dimmed. When the activity is
      // nested in a parent activity, the parent's window is the one whose alpha is changed.
      if(context instanceof Activity){
      	Activity activity;
      	if (((Activity) context).getParent() != null) {
				activity = ((Activity) context).getParent();
			} else {
				activity = (Activity) context;
			}
      	WindowManager.LayoutParams params = activity.getWindow().getAttributes();
          params.alpha = bgAlpha;
          activity.getWindow().setAttributes(params);
      }		
	}

}
