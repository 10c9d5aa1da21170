/*
 * Feeds an expandable list whose group titles and child rows are plain strings, held in two
 * parallel lists that callers pass in through the setters. Both setters must be called before the
 * list asks for counts, since the count methods use the lists without a null check. Entry i of the
 * child list holds the rows of group i. Group and child views are inflated once, reused through a
 * holder stored in the view's tag, and filled with the item's toString.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组适配器
 */
public class HistoryAdapter extends BaseExpandableListAdapter {

	//分组适配器
	List<String> expandListGroupData;

	
	public void setExpandListGroupData(List<String> expandListGroupData){
		this.expandListGroupData = expandListGroupData;
	}
	
	/**
	 * Rows per group, indexed like expandListGroupData; it needs at least one entry per group or
	 * getChildrenCount throws IndexOutOfBoundsException.
	 */
	List<ArrayList<String>> expandListChildData;//二级数据

	
	public void setExpandListChildData(List<ArrayList<String>> expandListChildData){
		this.expandListChildData = expandListChildData;
	}
	
	@Override
	public int getGroupCount() {
		return this.expandListGroupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.expandListChildData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.expandListGroupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.expandListChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups (child 0 of every group gets 0), which fits with
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// A fresh view is inflated and its TextView cached in the tag; a recycled view reads the
		// holder back, so findViewById runs once per view.
		ViewHold vh = null;
		if(convertView==null){
			vh = new ViewHold();
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			convertView = (RelativeLayout) inflater.inflate (R.layout.group_item_layout, parent, false);
			vh.mGroupItemTx = (TextView) convertView.findViewById(R.id.group_item_tx);
			
			convertView.setTag(vh);
	    }else{
	    	vh = (ViewHold) convertView.getTag();
	    }
		
		// A null group leaves the text untouched, so a recycled view keeps the title it showed
		// before.
		if(getGroup(groupPosition)!=null){
			vh.mGroupItemTx.setText(getGroup(groupPosition).toString());
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHold vh = null;
		if(convertView==null){
			vh = new ViewHold();
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			convertView = (RelativeLayout) inflater.inflate (R.layout.child_item_layout, parent, false);
			vh.mChildItemTx = (TextView) convertView.findViewById(R.id.child_item_tx);
			
			convertView.setTag(vh);
	    }else{
	    	vh = (ViewHold) convertView.getTag();
	    }
		
		if(getChild(groupPosition, childPosition)!=null){
			vh.mChildItemTx.setText(getChild(groupPosition, childPosition).toString());
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows can't be selected, so taps on them fire no child-click events.
		return false;
	}

	/**
	 * One holder type serves both view kinds; only the field for the inflated layout is set and
	 * the other stays null.
	 */
	class ViewHold{
		TextView mGroupItemTx;
		TextView mChildItemTx;
	}
}
