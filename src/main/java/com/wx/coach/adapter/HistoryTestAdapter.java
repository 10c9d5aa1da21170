/*
 * Shows evaluation records as one list row each, with the evaluation time, school, subject and a
 * pass or fail icon taken from the status. A null list counts as empty, so the adapter can be
 * built before data arrives. Row views are inflated once and reused through a holder kept in the
 * tag.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.StudentEntity;

import java.util.List;

/**
 * 历史评价
 *
 */
public class HistoryTestAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	List<StudentEntity> datalist;
	
	public HistoryTestAdapter(Context _mContext,List<StudentEntity> _datalist){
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
		// On a non-null list an out-of-range position throws, like List.get.
		return datalist==null?null:datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Holder pattern: inflate and look up the child views once, then read them back from the
		// tag when the row is recycled.
		ViewHold vh = null;
		if(convertView==null){
			vh = new ViewHold();
			convertView = (RelativeLayout) inflater.inflate (R.layout.history_test_list_item, parent, false);
			vh.mHistoryTestTimeTx = (TextView) convertView.findViewById(R.id.history_test_time_tx);
			vh.mSchoolNameTx = (TextView) convertView.findViewById(R.id.school_name_tx);
			vh.mCoashNameTx = (TextView) convertView.findViewById(R.id.coash_name_tx);
			vh.mCourseTx = (TextView) convertView.findViewById(R.id.course_tx);
			vh.mImageView = (ImageView) convertView.findViewById(R.id.test_tag_img);
			
			convertView.setTag(vh);
	    }else{
	    	vh = (ViewHold) convertView.getTag();
	    }
		
		// A null record writes nothing, so a recycled row keeps the previous record's text and
		// icon.
		if(getItem(position)!=null){
			vh.mHistoryTestTimeTx.setText(((StudentEntity)getItem(position)).getEvaluate_time());
			vh.mSchoolNameTx.setText(((StudentEntity)getItem(position)).getSchool());
			// The subject is appended to the label, e.g. subject "2" shows "科目2"; a null subject
			// would show "科目null".
			vh.mCourseTx.setText("科目"+((StudentEntity)getItem(position)).getSubject());
			
			// Only status "1" counts as a pass and shows the pass icon. Any other non-null value
			// shows the fail icon. A null status shows neither.
			String result = ((StudentEntity)getItem(position)).getStatus();
			if(result!=null){
				if(result.equals("1")){//合格
					vh.mImageView.setImageResource(R.drawable.icon_guishi_pass);
				}else{//不合格
					vh.mImageView.setImageResource(R.drawable.icon_guishi_nopass);
				}
			}else{
				// Clearing the image stops a recycled row from showing the previous record's icon.
				vh.mImageView.setImageDrawable(null);
			}
		}
		
		return convertView;
	}
	
	class ViewHold{
		TextView mHistoryTestTimeTx;
		TextView mSchoolNameTx;
		TextView mCoashNameTx;
		TextView mCourseTx;
		ImageView mImageView;
	}

}
