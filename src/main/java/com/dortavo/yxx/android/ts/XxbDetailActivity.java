/*
 * Builds the fixed content of an expandable list and hands it to XxbDetailAdatper, which also
 * handles child clicks. The content is three groups: the first has five child titles and the other
 * two are empty. initData must run before the adapter is created, because the adapter keeps these
 * same list objects. The first group starts expanded, which relies on initData having added at
 * least one group.
 */
package com.dortavo.yxx.android.ts;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.ListViewSelected;
import com.dortavo.yxx.android.main.BaseTopActivity;

import java.util.ArrayList;
import java.util.List;

public class XxbDetailActivity extends BaseTopActivity {
	private ExpandableListView listView;
	private XxbDetailAdatper adapter;
	private List<String> group;//group titles
    private List<List<ListViewSelected>> childs;//child items per group
    /**
     * Reassigned on each addInfo call, so after initData it points only at the last group's list.
     */
    private List<ListViewSelected> listSelected;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_xxbdetail_expandlistview);
		listView = (ExpandableListView) this.findViewById(R.id.ts_expandableListView);
		TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("\u5b66\u4e60\u5305");
		initData();
		adapter = new XxbDetailAdatper(this,group,childs);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(adapter);
		// expand the first group by default
		listView.expandGroup(0);					
	}
	
	private void initData(){
		group = new ArrayList<String>();
		childs = new ArrayList<List<ListViewSelected>>();
		addInfo("\u77e5\u8bc6\u70b9\u68b3\u7406", new String[]{"\u96c6\u5408\u3001\u51fd\u6570\u6982\u5ff5\u4e0e\u57fa\u672c\u521d\u7b49\u51fd\u6570","\u7acb\u4f53\u51e0\u4f55\u521d\u6b65\u3001\u5e73\u9762\u89e3\u6790\u51e0\u4f55\u521d\u6b65","\u89e3\u4e09\u89d2\u5f62\u3001\u6570\u5217\u3001\u4e0d\u7b49\u5f0f","\u77e9\u9635\u4e0e\u53d8\u6362","\u5750\u6807\u7cfb\u4e0e\u53c2\u6570\u65b9\u7a0b"});
		addInfo("\u5fae\u8bfe\u89c6\u9891", new String[]{});
		addInfo("\u725b\u5200\u5c0f\u8bd5", new String[]{});
	} 

	/**
	 * Adds a group with its child items; the first child starts selected.
	 * @param g group title
	 * @param c child titles
	 */
	private void addInfo(String g, String[] c) {
		group.add(g);
		// Each group gets a new list of its own. An empty array still adds an empty list, which
		// keeps childs index-aligned with group.
		listSelected = new ArrayList<ListViewSelected>();
		for(int i=0;i<c.length;i++){
			ListViewSelected lvSelected = new ListViewSelected();
			if (i==0) {
				lvSelected.setSelected(true);
			}else {
				lvSelected.setSelected(false);
			}
			lvSelected.setTszsd(c[i]);
			listSelected.add(lvSelected);
		}
		 childs.add(listSelected);		
	}
	
	   
}
