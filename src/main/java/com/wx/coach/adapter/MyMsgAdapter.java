/*
 * Feeds an expandable list of notices grouped under string titles, from two parallel lists set
 * through the setters. Both setters must be called before the list asks for counts, since the
 * count methods use the lists without a null check. Entry i of the child list holds the notices of
 * group i, and each child row shows a notice's content and time. A titled group header shows an
 * icon that follows its expanded state. Untitled headers are left blank with no icon. Views are
 * reused through a holder in the tag, and child rows can't be selected.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.NoticeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的信息
 * 分组导航
 */
public class MyMsgAdapter extends BaseExpandableListAdapter {

	//分组适配器
	List<String> expandListGroupData;

	
	public void setExpandListGroupData(List<String> expandListGroupData){
		this.expandListGroupData = expandListGroupData;
	}
	
	/**
	 * Notices per group, indexed like expandListGroupData; there must be an entry for every group
	 * or getChildrenCount throws IndexOutOfBoundsException.
	 */
	List<ArrayList<NoticeEntity>> expandListChildData;//二级数据

	
	public void setExpandListChildData(List<ArrayList<NoticeEntity>> expandListChildData){
		this.expandListChildData = expandListChildData;
	}
	
	@Override
	public int getGroupCount() {
		// Throws NullPointerException if setExpandListGroupData hasn't been called.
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
		// Child ids repeat across groups, which fits with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// A new view is inflated with the parent's context and its views cached in the tag; a
		// recycled one reads the holder back.
		ViewHold vh = null;
		if(convertView==null){
			vh = new ViewHold();
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			convertView = (RelativeLayout) inflater.inflate (R.layout.my_msg_group_item_layout, parent, false);
			vh.mGroupItemTx = (TextView) convertView.findViewById(R.id.group_item_tx);
			vh.mGrouItemImg = (ImageView) convertView.findViewById(R.id.group_item_add_img);
			
			convertView.setTag(vh);
	    }else{
	    	vh = (ViewHold) convertView.getTag();
	    }
		
		// A group with a null or empty title shows no title and hides its expand indicator. Only
		// titled groups show the icon.
		if(getGroup(groupPosition)!=null&&!getGroup(groupPosition).equals("")){
			vh.mGroupItemTx.setText(getGroup(groupPosition).toString());
			
			// The icon is made visible again because a recycled header may come from an untitled
			// group that set it to GONE.
			vh.mGrouItemImg.setVisibility(View.VISIBLE);
			// Expanded groups show icon_hide and collapsed ones icon_show, so the icon follows the
			// state on every redraw.
			if(isExpanded){
				vh.mGrouItemImg.setImageResource(R.drawable.icon_hide);
			}else{
				vh.mGrouItemImg.setImageResource(R.drawable.icon_show);
			}
			
		}else{
			// The text is cleared explicitly so a recycled header doesn't keep another group's
			// title.
			vh.mGroupItemTx.setText("");
			vh.mGrouItemImg.setVisibility(View.GONE);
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
			convertView = (RelativeLayout) inflater.inflate (R.layout.my_msg_child_item_layout, parent, false);
			vh.mChildItemTx = (TextView) convertView.findViewById(R.id.child_item_tx);
			vh.mChildItemTimeTx = (TextView) convertView.findViewById(R.id.time_tx);
			
			convertView.setTag(vh);
	    }else{
	    	vh = (ViewHold) convertView.getTag();
	    }
		
		// Each child is cast to NoticeEntity; a null child leaves a recycled row's old content and
		// time in place.
		if(getChild(groupPosition, childPosition)!=null){
			vh.mChildItemTx.setText(((NoticeEntity)getChild(groupPosition, childPosition)).getContent());
			vh.mChildItemTimeTx.setText(((NoticeEntity)getChild(groupPosition, childPosition)).getTime());
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;//不可以点击
	}

	/**
	 * Shared by group and child views; only the fields for the inflated layout are set, the rest
	 * stay null.
	 */
	class ViewHold{
		TextView mGroupItemTx;
		ImageView mGrouItemImg;
		TextView mChildItemTx;
		TextView mChildItemTimeTx;
	}
	
}
