/*
 * Shows account entries as rows of time, category, amount and description, each copied to its
 * TextView as given. A null list counts as empty. Row views are inflated once and reused through a
 * holder stored in the tag.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.MyAccountEntity;

import java.util.List;

/**
 * 账户详情
 *
 */
public class MyAccountAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	List<MyAccountEntity> datalist;
	
	public MyAccountAdapter(Context _mContext,List<MyAccountEntity> _datalist){
		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can exist before data is loaded.
		return datalist==null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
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
			// Unlike the other adapters there is no RelativeLayout cast here, so the layout's root
			// may be any View type.
			convertView = inflater.inflate (R.layout.my_account_list_item_layout, parent, false);
			vh.mTimeTx = (TextView) convertView.findViewById(R.id.time_tx);
			vh.mCategoryTx = (TextView) convertView.findViewById(R.id.categary_tx);
			vh.mMoneyCountTx = (TextView) convertView.findViewById(R.id.money_count_tx);
			vh.mMyMoneyDescriptonTx = (TextView) convertView.findViewById(R.id.money_description_tx);
			
			convertView.setTag(vh);
	    }else{
	    	vh = (ViewHold) convertView.getTag();
	    }
		
		if(getItem(position)!=null){
			String time = ((MyAccountEntity)getItem(position)).getTime();
			String category = ((MyAccountEntity)getItem(position)).getCategory();
			// The amount is shown exactly as the entity's string, with no number formatting.
			String amount = ((MyAccountEntity)getItem(position)).getAmount();
			String intorduction = ((MyAccountEntity)getItem(position)).getIntroduction();
			// Each null field becomes "", so all four views are written on every bind and a
			// recycled row never keeps old text.
			if(time == null){
				time = "";
			}
			if(category == null){
				category = "";
			}
			if(amount == null){
				amount = "";
			}
			if(intorduction == null){
				intorduction = "";
			}
			vh.mTimeTx.setText(time);
			vh.mCategoryTx.setText(category);
			vh.mMoneyCountTx.setText(amount);
			vh.mMyMoneyDescriptonTx.setText(intorduction);
		}

		return convertView;
	}
	
	class ViewHold{
		TextView mTimeTx;
		TextView mCategoryTx;
		TextView mMoneyCountTx;
		TextView mMyMoneyDescriptonTx;
	}

}
