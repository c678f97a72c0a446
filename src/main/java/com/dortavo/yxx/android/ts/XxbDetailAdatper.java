/*
 * Backs an ExpandableListView with group titles and per-group lists of ListViewSelected, holding
 * the references it is given. Group rows get an icon chosen by position. Child rows are numbered
 * from 1 and mirror each item's selected flag in a checkbox. A child tap rewrites the flags so
 * only the tapped child is selected and opens XxbDjActivity for child 0. It then calls
 * notifyDataSetChanged so the checkboxes are redrawn.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.ListViewSelected;

import java.util.List;

 /**
 * 书学习包详情界面的adapter
 */
@SuppressLint("InflateParams")
public class XxbDetailAdatper extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
	 private Context context;  
	 private List<String> group;
	 private List<List<ListViewSelected>> childs;
	 
	 public XxbDetailAdatper(Context context ,List<String> group,List<List<ListViewSelected>>childs){
		 this.context = context;
		 this.group = group;
		 this.childs=childs;
     } 
	 
	 
	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ListViewSelected> listChild = childs.get(groupPosition);
		// Both branches yield the size, so an empty group simply reports 0 children.
		return listChild.size()>0?listChild.size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ListViewSelected> listChild = childs.get(groupPosition);
		// An empty group yields null instead of an index error; otherwise childPosition must be
		// within the list.
		return listChild.size()>0?listChild.get(childPosition):null;
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		ViewHolder holder;			
		// Group and child rows share ViewHolder. A group holder fills textView, img and view and
		// leaves cbSelect null.
		if (convertView==null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ts_xxbdetail_listitem,null);	
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_ts_xxb_content);
				holder.img = (ImageView) convertView.findViewById(R.id.image);
				holder.view = convertView.findViewById(R.id.view_2);
				convertView.setTag(holder);	
		}else {
				holder = (ViewHolder) convertView.getTag();
		}	  
				holder.textView.setText(group.get(groupPosition));
				// Positions 0, 1 and 2 pick the ts_zsd, ts_wk and ts_st icons respectively.
				switch (groupPosition) {
			   case 0:
				   holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.ts_zsd));
				     // Only group 0 sets view_2: it is hidden while the group is expanded and
				     // shown while it is collapsed.
				     if (isExpanded) {
				    	 holder.view.setVisibility(View.GONE);
				      }else {
				    	  holder.view.setVisibility(View.VISIBLE);
				      }
			         break;
			   case 1:
			  	   holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.ts_wk));
					  break;
			   case 2:
			  	   holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.ts_st));
		     }  
		
		return convertView;
	}
	
	

   @Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
	   ViewHolder holder;			
		if (convertView==null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ts_xxbdetail_child_listitem,null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_ts_xxb_child_title);
				holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_ts_xxb_zsd);
				convertView.setTag(holder);	
		   }else{
				holder = (ViewHolder) convertView.getTag();
		 }	  
		
			List<ListViewSelected> listChild = childs.get(groupPosition);
		    ListViewSelected select = listChild.get(childPosition);
		    // Numbering is one-based, so child 0 is shown as "1. " followed by its getTszsd text.
		    int xh = childPosition +1;
		
			String text = select.getTszsd();
			holder.textView.setText(xh+". "+text);  
			
			// Both states are set explicitly because a recycled row may still carry the previous
			// child's check.
			if (select.isSelected()) {
				holder.cbSelect.setChecked(true);
			}else {
				holder.cbSelect.setChecked(false);
			}
			
		return convertView;
	}



	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** A tap on a child selects it; the first child opens its detail screen. */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		List<ListViewSelected> listChild = childs.get(groupPosition);
		// Enforces single selection: tapping child 2 of a five-child group leaves the flags false,
		// false, true, false, false.
		for(int i=0;i<listChild.size();i++){
			
			if (i==childPosition) {
				listChild.get(i).setSelected(true);
			}else {
				listChild.get(i).setSelected(false);
			}
		}
		
		// Only child 0 starts XxbDjActivity, through the context given to the constructor; other
		// children are just selected.
		if(childPosition==0){
			Intent i = new Intent();
			i.setClass(context, XxbDjActivity.class);
			context.startActivity(i);
		}
		
	    // Redraws the rows so every checkbox matches the new flags, and returning true marks the
	    // click as handled.
	    notifyDataSetChanged();
		return true;
	}

     class ViewHolder{
		 ImageView img ;
    	 TextView textView;
    	 View view;
    	 CheckBox cbSelect;
     }


	
}
