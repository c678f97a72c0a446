/*
 * Adapts two parallel lists to an ExpandableListView. groups holds one map per group, and children
 * holds, at the same index, that group's child maps. Every row is a single platform TextView.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The expandable list of the pop menus: each group and child shows the value of its map's "key"
 * (the menus' PopMenu.KEY).
 */
public class PopApadter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<Map<String, Object>> groups;
	private final List<List<Map<String, Object>>> children;

	public PopApadter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no matching child list, because children is shorter, shows no children
		// instead of throwing.
		return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions and hasStableIds is false, so the list cannot track rows across
		// data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_expandable_list_item_1, groups.get(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return row(android.R.layout.simple_list_item_1, children.get(groupPosition).get(childPosition), convertView,
				parent);
	}

	private View row(int layout, Map<String, Object> item, View convertView, ViewGroup parent) {
		// Both platform layouts have a TextView as their root, so a recycled row is reused by
		// resetting its text. A map without the key shows the text null.
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(layout, parent, false));
		tv.setText(String.valueOf(item.get("key")));
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
