/*
 * Fills a list of complaint history rows, each with a date, student, comment and complaint text
 * plus a star rating. getView reuses rows through a ViewHold tag and passes the raw date through
 * DateUtils.subStringDate. It parses the rating string into the RatingBar.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.ComplainEntity;
import com.wx.coach.utils.DateUtils;

import java.util.List;

public class ComplainHistoryAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * A null list makes getCount return zero, so no rows are requested.
	 */
	List<ComplainEntity> datalist = null;

	public ComplainHistoryAdapter(Context _mContext, List<ComplainEntity> _datalist) {
		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return datalist == null ? 0 : datalist.size();
	}

	public Object getItem(int position) {
		return datalist == null ? null : datalist.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		// Inflation happens only when no recycled row is offered; otherwise the cached ViewHold is
		// reused.
		if (convertView == null) {
			vh = new ViewHold();
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.complain_history_item, parent, false);
			vh.mDateContentTx = (TextView) convertView.findViewById(R.id.date_content_tx);
			vh.mStudentContentTx = (TextView) convertView.findViewById(R.id.student_content_tx);
			vh.mCommentContentTx = (TextView) convertView.findViewById(R.id.comment_content_tx);
			vh.mComplainHistoyTx = (TextView) convertView.findViewById(R.id.compain_content_tx);
			vh.mRatingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		if (getItem(position) != null) {
			String date = DateUtils.subStringDate(((ComplainEntity) getItem(position))
					.getDate());
			String rating = ((ComplainEntity) getItem(position))
					.getStudent_rating();
			// A rating of "3.5" is passed to the bar as 3.5f. Any parse failure, including a null
			// or non-numeric value, sets zero, which also clears a rating left over from a
			// recycled row.
			try {
				float tempRating = Float.parseFloat(rating);
				vh.mRatingBar.setRating(tempRating);
			} catch (Exception e) {
				vh.mRatingBar.setRating(0);
			}
			
			// All four texts are set on every bind, so a recycled row always shows the current
			// entity's values.
			vh.mDateContentTx.setText(date);
			vh.mStudentContentTx.setText(((ComplainEntity) getItem(position)).getStudent());
			vh.mCommentContentTx.setText(((ComplainEntity) getItem(position)).getComment());
			vh.mComplainHistoyTx.setText(((ComplainEntity) getItem(position)).getComplain());
		}
		return convertView;
	}

	class ViewHold {
		TextView mDateContentTx,mStudentContentTx,mCommentContentTx,mComplainHistoyTx;
		RatingBar mRatingBar;
	}

}
