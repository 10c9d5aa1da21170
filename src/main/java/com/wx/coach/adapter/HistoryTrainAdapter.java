/*
 * Shows training history rows built from student records: name, school, coach evaluation and
 * evaluation time. A null list counts as empty. Row views are inflated once and reused through a
 * holder stored in the tag.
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
 * 历史培训
 *
 */
public class HistoryTrainAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	List<StudentEntity> datalist;
	
	public HistoryTrainAdapter(Context _mContext,List<StudentEntity> _datalist){

		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of a NullPointerException.
		return datalist==null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist==null?null:datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHold vh = null;
		if(convertView==null){
			vh = new ViewHold();
			// Every row uses this same layout; the holder caches its views so later binds skip
			// findViewById.
			convertView = (RelativeLayout) inflater.inflate (R.layout.history_train_list_item_header, parent, false);
			vh.mStudentImg = (ImageView) convertView.findViewById(R.id.student_img);
			vh.mNameTx = (TextView) convertView.findViewById(R.id.name_tx);
			vh.mSchoolNameTx = (TextView) convertView.findViewById(R.id.school_name_tx);
			vh.mCoashEvaluateTx = (TextView) convertView.findViewById(R.id.coash_evaluate_get_tx);
			vh.mDateTx = (TextView) convertView.findViewById(R.id.date_tx);
			
			convertView.setTag(vh);
	    }else{
	    	vh = (ViewHold) convertView.getTag();
	    }
		
		// A null record leaves a recycled row showing the previous record's text.
		if(getItem(position)!=null){
			vh.mNameTx.setText(((StudentEntity)getItem(position)).getName());
			vh.mSchoolNameTx.setText(((StudentEntity)getItem(position)).getSchool());
			vh.mCoashEvaluateTx.setText(((StudentEntity)getItem(position)).getCoash_evaluate());
			vh.mDateTx.setText(((StudentEntity)getItem(position)).getEvaluate_time());

		}
		
		return convertView;
	}
	
	class ViewHold{
		ImageView mStudentImg;
		TextView mNameTx;
		TextView mSchoolNameTx;
		TextView mCoashEvaluateTx;
		TextView mDateTx;
	}

}
