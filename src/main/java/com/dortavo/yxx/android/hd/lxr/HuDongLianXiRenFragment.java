/*
 * Shows contacts as an expandable list: one group per friend group from the friend cache, then a
 * final group of groups and discussion groups. load builds the group rows and a parallel children
 * list in the background and swaps both in on the UI thread. The click listener reads children to
 * find the friend or IM_Qun to open with openChat.
 */
package com.dortavo.yxx.android.hd.lxr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.HdPageFragment;
import com.dortavo.yxx.android.hd.hh.HuDongHuihuaFragment;

import eb.android.ProgressExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人页：按分组的好友，最后一组是群与讨论组；点一个进入聊天
 */
public class HuDongLianXiRenFragment extends HdPageFragment {

	private ExpandableListView list;
	/**
	 * Indexed [group][child] like the adapter's child data; it is replaced as a whole in doResult
	 * so it always matches the adapter on screen.
	 */
	private List<List<Map<String, Object>>> children = new ArrayList<List<Map<String, Object>>>();

	public static HuDongLianXiRenFragment newInstance(int position) {
		return at(new HuDongLianXiRenFragment(), position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hd_lxr_fragment, container, false);
		list = (ExpandableListView) v.findViewById(R.id.elv_hd_lxr);
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				// Each row map holds its display text under name and its object under obj.
				Object o = children.get(group).get(child).get("obj");
				if (o instanceof IM_Friend) {
					HuDongHuihuaFragment.openChat(getActivity(), (IM_Friend) o, null);
				} else {
					HuDongHuihuaFragment.openChat(getActivity(), null, (IM_Qun) o);
				}
				return true;
			}
		});
		return v;
	}

	private static Map<String, Object> row(String name, Object obj) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("name", name);
		m.put("obj", obj);
		return m;
	}

	@Override
	protected void load() {
		new ProgressExecutor<List<Map<String, Object>>>(null, 0) {
			// Built fresh for each load and kept on the executor, so a running load never touches
			// the children the visible list is using.
			List<List<Map<String, Object>>> c = new ArrayList<List<Map<String, Object>>>();

			@Override
			public List<Map<String, Object>> execute() throws Exception {
				List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
				for (IM_Group g : IMFriendCache.cache.values()) {
					groups.add(row(g.getMc(), g));
					List<Map<String, Object>> fs = new ArrayList<Map<String, Object>>();
					for (IM_Friend f : g.listFriend()) {
						fs.add(row(f.getXm(), f));
					}
					c.add(fs);
				}
				// The fixed last group has no object; its children are the cached groups in cache
				// order.
				groups.add(row("群组", null));
				List<Map<String, Object>> qs = new ArrayList<Map<String, Object>>();
				for (IM_Qun q : IMQunAndDiscusCache.cache.values()) {
					qs.add(row(q.getMc(), q));
				}
				c.add(qs);
				return groups;
			}

			@Override
			public void doResult(List<Map<String, Object>> groups) {
				// The fragment may have been detached while loading; in that case the result is
				// dropped.
				if (getActivity() == null) {
					return;
				}
				children = c;
				list.setAdapter(new SimpleExpandableListAdapter(getActivity(), groups,
						android.R.layout.simple_expandable_list_item_1, new String[] { "name" },
						new int[] { android.R.id.text1 }, c, android.R.layout.simple_list_item_1,
						new String[] { "name" }, new int[] { android.R.id.text1 }));
			}
		}.start();
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		// Incoming messages are not handled here; this list refreshes through load on resume.
		return false;
	}
}
