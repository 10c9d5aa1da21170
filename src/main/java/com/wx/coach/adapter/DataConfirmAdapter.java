/*
 * Binds a list of key/value pairs to two-column ListView rows and reuses inflated rows through a
 * ViewHold tag. The list is held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.DataConfirmEntity;

import java.util.List;

/**
 * 注册资料确认
 *
 */
public class DataConfirmAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	List<DataConfirmEntity> datalist;

	public DataConfirmAdapter(Context _mContext,List<DataConfirmEntity> _datalist){
		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return datalist==null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist==null?null:datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold vh = null;
		// A new row is inflated and its two TextViews looked up once; recycled rows get them back
		// from the tag, which avoids findViewById on each scroll.
		if(convertView==null){
			vh = new ViewHold();
			// Passing parent with attachToRoot false keeps the item layout's layout params without
			// adding the view to the list directly.
			convertView = inflater.inflate(R.layout.data_list_item, parent, false);
			vh.mKeyTx = (TextView) convertView.findViewById(R.id.data_key);
			vh.mValueTx = (TextView) convertView.findViewById(R.id.data_value);
			convertView.setTag(vh);
		}else{
			vh = (ViewHold) convertView.getTag();
		}

		if(getItem(position)!=null){
			String key = ((DataConfirmEntity)getItem(position)).getKey();
			String value = ((DataConfirmEntity)getItem(position)).getValue();
			// A missing key or value shows as empty, so a reused row keeps nothing of the old one.
			if(key == null){
				key = "";
			}
			if(value == null){
				value = "";
			}
			vh.mKeyTx.setText(key);
			vh.mValueTx.setText(value);
		}

		return convertView;
	}

	class ViewHold{
		TextView mKeyTx;
		TextView mValueTx;
	}

}
