/*
 * Builds the rows of a training history list from StudentEntity records: school and subject,
 * student name, date with a time-of-day label, star rating and two buttons. getView inflates and
 * caches the row views in a ViewHold on first use, then binds the item at that position on every
 * call. Each button's listener captures that row's values and starts an activity, one for a
 * complaint and one for commenting on the student, passing them as intent extras. Whether the
 * coach has already commented decides the evaluate button's text, background and clickability.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.CommentComplaintActivity;
import com.wx.coach.CommentStudentActivity;
import com.wx.coach.R;
import com.wx.coach.entity.StudentEntity;
import com.wx.coach.utils.DateUtils;

import java.util.List;

public class TrainHistoryAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private Context mContext;
	
	List<StudentEntity> datalist;
	
	public TrainHistoryAdapter(Context _mContext,List<StudentEntity> _datalist) {
		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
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
	
	class ViewHold {
		public TextView mStudentTx;
		public TextView mSchoolNameTx;
		public TextView mDateTx;
		public TextView mEvaluationStudentTx;
		public Button mIevaluateBtn;
		public Button mComplaintonBtn;
		public RatingBar mRatingBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			// The row layout is inflated unattached and cast to RelativeLayout.
			convertView = (RelativeLayout) inflater.inflate(R.layout.train_history_list_item_header, parent, false);
			vh = new ViewHold();
			vh.mStudentTx = (TextView)convertView.findViewById(R.id.student_name_tx);
			vh.mSchoolNameTx = (TextView)convertView.findViewById(R.id.school_name_tx);
			vh.mDateTx = (TextView)convertView.findViewById(R.id.date_tx);
			vh.mEvaluationStudentTx = (TextView)convertView.findViewById(R.id.evaluation_student_tx);
			vh.mIevaluateBtn = (Button)convertView.findViewById(R.id.i_evaluation_btn);
			vh.mComplaintonBtn = (Button)convertView.findViewById(R.id.complainton_btn);
			vh.mRatingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		// Nothing is bound when getItem returns null, which happens only for a null list.
		if (getItem(position) != null) {
			// School name, a fixed label, then the subject number, all on one line.
			vh.mSchoolNameTx.setText(((StudentEntity) getItem(position)).getSchool()+" 科目"+((StudentEntity) getItem(position)).getSubject());
			String time="";
			final String longTime = ((StudentEntity) getItem(position)).getEvaluate_time();
			final String name =((StudentEntity) getItem(position)).getName();
			String subject = " 科目"+((StudentEntity) getItem(position)).getSubject();
			// The code maps "0" to the morning string, "1" to the afternoon string and "2" to the
			// night string. Any other value keeps the morning default set on the next line.
			String tempWitch = ((StudentEntity) getItem(position)).getWitch();
			String witch = mContext.getResources().getString(R.string.am);
			if(tempWitch.equals("0")){
				witch = mContext.getResources().getString(R.string.am);
			}else if(tempWitch.equals("1")){
				witch = mContext.getResources().getString(R.string.pm);
			}else if(tempWitch.equals("2")){
				witch = mContext.getResources().getString(R.string.night);
			}
			String commentTime = "";
			// commentTime stays empty if subStringDate throws, and then only the subject part goes
			// into subjectAndTime.
			try {
				commentTime = DateUtils.subStringDate(longTime);
				// time is still empty here, so this clears the date label; the labelled date is
				// written below only when longTime is non-empty.
				vh.mDateTx.setText(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final String student_name = ((StudentEntity) getItem(position)).getStudent_name();
			vh.mStudentTx.setText(student_name);
			// Space-joined subject and formatted date, handed to the comment screen.
			final String subjectAndTime = subject +" "+ commentTime;
			final String id = ((StudentEntity) getItem(position)).getId();
			String coach_comment = ((StudentEntity) getItem(position)).getCoash_evaluate();
			// When longTime is non-empty, the date label shows the formatted date, a space, then
			// the time-of-day label; a parse failure keeps the cleared label.
			if(longTime!=null&&!longTime.equals("")){
				try {
					time = DateUtils.subStringDate(longTime);
					vh.mDateTx.setText(time +" "+ witch);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			final String rating = ((StudentEntity) getItem(position)).getStudent_rating();
			// Resetting to 0 first keeps a reused row from showing the previous item's stars when
			// this rating is missing or cannot be parsed.
			vh.mRatingBar.setRating(0);
			if(rating!=null&&!rating.equals("")){
				float tempRating = 0;
				try {
					tempRating = Float.parseFloat(rating);
					vh.mRatingBar.setRating(tempRating);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Listeners are set again on every bind so a reused row's buttons carry this item's
			// final locals, not the ones captured for an earlier position.
			vh.mComplaintonBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, CommentComplaintActivity.class);
					// The complaint screen gets the record id, student name, raw evaluate time and
					// raw rating string.
					intent.putExtra("id", id);
					intent.putExtra("student_name", student_name);
					intent.putExtra("longTime", longTime);
					intent.putExtra("rating", rating);
					mContext.startActivity(intent);
				}
			});
			vh.mIevaluateBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, CommentStudentActivity.class);
					// The comment screen gets the id, name, student name and the subjectAndTime
					// text built above.
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.putExtra("subjectAndTime", subjectAndTime);
					intent.putExtra("student_name", student_name);
					mContext.startActivity(intent);
				}
			});
			// A coach comment counts as present unless it is null, empty or the literal text
			// "null".
			if(coach_comment!=null&&!coach_comment.equals("")&&!coach_comment.equals("null")){
				vh.mIevaluateBtn.setText(mContext.getResources().getText(R.string.evaluated));
				vh.mIevaluateBtn.setBackgroundResource(R.drawable.comment_btn_n);
				// This runs after setOnClickListener because setting a listener makes the view
				// clickable again; done the other way round, an evaluated row's button would still
				// respond.
				vh.mIevaluateBtn.setClickable(false);
			}else{
				vh.mIevaluateBtn.setText(mContext.getResources().getText(R.string.i_evaluation));
				vh.mIevaluateBtn.setBackgroundResource(R.drawable.comment);
				vh.mIevaluateBtn.setClickable(true);
			}
		}
		return convertView;
	}

}
