/*
 * Shows a list of StudentEntity records as list rows, each with a name, a subject, a pass or
 * no-pass label and a reward. The constructor keeps the context and the list and gets the layout
 * inflater from the context. getCount and getItem both read that one list. getView inflates a row
 * only when no recycled row is given, keeps its four text views in a ViewHold stored as the row's
 * tag, and refills them from the item at that position.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.StudentEntity;

import java.util.List;

public class RecommendTestAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private Context mContext;
	
	List<StudentEntity> datalist;
	
	/**
	 * The caller's list is kept by reference, not copied.
	 */
	public RecommendTestAdapter(Context _mContext,List<StudentEntity> _datalist) {
		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position.
		return datalist==null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns null, which getView checks before it binds anything.
		return datalist==null?null:datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	} 
	
	
	/**
	 * Caches the looked-up child views so a recycled row skips findViewById.
	 */
	class ViewHold {
		public TextView mNameTx;
		public TextView mMyCommentTx;
		public TextView mTestStatus;
		public TextView mRewardx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			// Passing false for attachToRoot lets the parent's layout params apply while the list
			// view attaches the row itself.
			convertView = (RelativeLayout) inflater.inflate(R.layout.recommend_test_list_item, parent, false);
			vh = new ViewHold();
			vh.mNameTx = (TextView)convertView.findViewById(R.id.name_tx);
			vh.mMyCommentTx = (TextView)convertView.findViewById(R.id.my_comment_tx);
			vh.mTestStatus = (TextView)convertView.findViewById(R.id.test_status_tx);
			vh.mRewardx = (TextView)convertView.findViewById(R.id.reward_tx);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		String tempResult="";
		if (getItem(position) != null) {
			// The text is the localized name label, a colon, then the name; a name "X" gives
			// "<label>:X".
			vh.mNameTx.setText(mContext.getResources().getString(R.string.name)+":"+((StudentEntity) getItem(position)).getName());
			vh.mMyCommentTx.setText(((StudentEntity) getItem(position)).getSubject());
			tempResult = ((StudentEntity) getItem(position)).getStatus();
			// Only the status "1" shows the pass text, and any other non-null status shows
			// no-pass; a null status leaves the label as it was.
			if(tempResult!=null){
				if(tempResult.equals("1")){
					vh.mTestStatus.setText(mContext.getResources().getString(R.string.pass));
				}else{
					vh.mTestStatus.setText(mContext.getResources().getString(R.string.noPass));
				}
			}
			vh.mRewardx.setText(((StudentEntity) getItem(position)).getReward());
		}
		return convertView;
	}

}
