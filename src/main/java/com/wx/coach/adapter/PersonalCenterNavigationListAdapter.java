/*
 * Binds side-menu entries, each an icon resource and a label, to recycled ListView rows.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.PersonalCenterNavigationListEntity;

import java.util.List;

/**
 * 个人中心侧边菜单
 * Rows have no listeners of their own: the activity's OnItemClickListener handles the clicks by
 * list position.
 */
public class PersonalCenterNavigationListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	List<PersonalCenterNavigationListEntity> datalist;

	public PersonalCenterNavigationListAdapter(Context _mContext,List<PersonalCenterNavigationListEntity> _datalist){
		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datalist==null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry at position; a position outside the list makes the list throw
		// IndexOutOfBoundsException.
		return datalist==null?null:datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold vh = null;
		if(convertView==null){
			vh = new ViewHold();
			// Inflated only when no recycled row is passed in; the icon and label views are then
			// kept in the tag.
			convertView = inflater.inflate(R.layout.personal_center_list_item, parent, false);
			vh.mIconImg = (ImageView) convertView.findViewById(R.id.personal_center_list_img);
			vh.mNameTx = (TextView) convertView.findViewById(R.id.personal_center_list_name_tx);
			convertView.setTag(vh);
		}else{
			vh = (ViewHold) convertView.getTag();
		}

		if(getItem(position)!=null){
			// The entity's viewId goes straight to setImageResource, so it must hold a drawable
			// resource id such as an R.drawable constant.
			vh.mIconImg.setImageResource(((PersonalCenterNavigationListEntity)getItem(position)).getViewId());
			vh.mNameTx.setText(((PersonalCenterNavigationListEntity)getItem(position)).getText());
		}

		return convertView;
	}

	/**
	 * Holds the looked-up views so getView skips findViewById on recycled rows.
	 */
	class ViewHold{
		ImageView mIconImg;
		TextView mNameTx;
	}

}
