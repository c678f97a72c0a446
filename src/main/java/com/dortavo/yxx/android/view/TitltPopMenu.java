/*
 * Title-bar drop-down menu that appears as soon as it is constructed: the constructor stores the
 * rows and the click listener, then calls popAwindow straight away. Each row shows a
 * TitleMenuBean's icon and name through the inner PopAdapter. While the menu is open the host
 * activity's window is dimmed to half alpha, and the dismiss listener restores full alpha.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class TitltPopMenu
{
	public PopupWindow window;
	private Context context;
	private View v;
	private AdapterView.OnItemClickListener itemClickListener;
	public static final String KEY = "key";
	private ListView listview;
	private int width;
	/**
	 * Never null after construction, because a null argument is replaced by an empty list.
	 */
	private List<TitleMenuBean> datas;

	public TitltPopMenu( View v, Context context,
			List<TitleMenuBean> data, AdapterView.OnItemClickListener itemClickListener,
			int width )
	{
		this.v = v;
		this.context = context;
		if (data != null)
		{
			this.datas = data;
		}
		else
		{
			this.datas = new ArrayList<TitleMenuBean>();
		}

		this.itemClickListener = itemClickListener;
		this.width = width;
		// Because the menu is shown from the constructor, window is always set by the time
		// closeMenu can be called.
		popAwindow(v);
	}

	private void popAwindow( View parent )
	{
		if (window == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.pop, null);
			listview = (ListView) v.findViewById(R.id.js_pop_list);
			PopAdapter adapter = new PopAdapter(context, datas);
			listview.setAdapter(adapter);
			listview.setItemsCanFocus(false);
			// 多选模式
			listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listview.setOnItemClickListener(itemClickListener);
			window = new PopupWindow(v, this.width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.titlemenu_bg));
		// Lets the popup work with the soft keyboard, with the window resized rather than panned
		// when the keyboard appears.
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		backgroundAlpha(0.5f);
		window.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				backgroundAlpha(1f);
			}
		});
		window.update();
		// Anchored below parent, 20 pixels to the left and 16 pixels down.
		window.showAsDropDown(parent, -20, 16);
	}

	/**
	 * 设置主窗体背景半透明
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha( float bgAlpha )
	{
		// context is cast straight to Activity, so this menu must be created with an Activity as
		// its context.
		Activity activity;
		if (((Activity) context).getParent() != null)
		{
			activity = ((Activity) context).getParent();
		}
		else
		{
			activity = (Activity) context;
		}
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = bgAlpha;
		activity.getWindow().setAttributes(params);
	}

	public void closeMenu()
	{
		this.window.dismiss();
	}

	/**
	 * List adapter that renders one TitleMenuBean per row.
	 */
	class PopAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private List<TitleMenuBean> titleMenuBeans;

		public PopAdapter( Context context, List<TitleMenuBean> datas )
		{
			inflater = LayoutInflater.from(context);
			// A null list becomes an empty one, so the menu shows zero rows.
			if (datas != null)
			{
				titleMenuBeans = datas;
			}
			else
			{
				titleMenuBeans = new ArrayList<TitleMenuBean>();
			}
		}

		@Override
		public int getCount()
		{
			return titleMenuBeans.size();
		}

		@Override
		public Object getItem( int position )
		{
			return titleMenuBeans.get(position);
		}

		@Override
		public long getItemId( int position )
		{
			// Every row reports id 0, so click handlers must use the position, not the id, to tell
			// rows apart.
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			final ViewHolder holder;
			// Inflates a row only when there is none to recycle. The holder kept in the view's tag
			// lets reused rows skip findViewById.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.title_menu_item, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.iv_title_menu_icon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_title_menu_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			TitleMenuBean bean = titleMenuBeans.get(position);
			// getIcon is used as a drawable resource id.
			holder.imgIcon.setImageDrawable(context.getResources().getDrawable(bean.getIcon()));
			holder.tvName.setText(bean.getName());
			return convertView;
		}
		class ViewHolder
		{
			ImageView imgIcon;
			TextView tvName;
		}

	}

}
