/*
 * Hosts two tabs in R.id.container: one writes a comment or complaint for an appointment, the
 * other lists past complaints. onCreate reads the appointment's id, student_name, longTime and
 * rating from the launching Intent. It passes them to CommentComplainFragment as arguments,
 * storing id under the key "appoint_id". Each tab click restyles both buttons and replaces the
 * container with a freshly built fragment. The comment tab rebuilds its arguments from the same
 * saved fields, so it gets identical values each time.
 */
package com.wx.coach;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.entity.PersonalEntity;
import com.wx.coach.entity.SchoolEntity;
import com.wx.coach.fragment.CommentComplainFragment;
import com.wx.coach.fragment.ComplainHistoryFragment;
import com.wx.coach.utils.PersonalEntityManager;

public class CommentComplaintActivity extends FragmentActivity implements View.OnClickListener{
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mTitleTx;
	private Button mCommentComplainBtn;
	private Button mComplainHistoryBtn;
	
	/**
	 * Empty strings remain when PersonalEntityManager has no personal entity or no school.
	 */
	String city_id = "";
	String district_id = "";
	String school_id = "";
	String from = "1";
	String count = "100";
	
	String appoint_id = "";
	String student_name = "";
	String longTime = "";
	String rating = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_complaint);
		initView();
		// getStringExtra returns null for a missing extra, and that null is passed on unchanged in
		// the fragment's arguments.
		appoint_id = getIntent().getStringExtra("id");
		student_name = getIntent().getStringExtra("student_name");
		longTime = getIntent().getStringExtra("longTime");
		rating = getIntent().getStringExtra("rating");
		
		PersonalEntityManager personalEntityManager = PersonalEntityManager.getInstance();
		PersonalEntity personalEntity = personalEntityManager.getPersonalEntity();
		if (personalEntity != null) {
			SchoolEntity schoolEntity = personalEntity.getSchool();
			if (schoolEntity != null) {
				city_id = schoolEntity.getCity_id();
				district_id = schoolEntity.getDistrict_id();
				school_id = schoolEntity.getId();
			}
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		CommentComplainFragment commentComplainFragment = new CommentComplainFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("appoint_id", appoint_id);
		bundle.putString("student_name", student_name);
		bundle.putString("longTime", longTime);
		bundle.putString("rating", rating);
		commentComplainFragment.setArguments(bundle);
		
		// The transaction is not added to the back stack, so Back finishes the activity rather
		// than returning to a previous tab.
		ft.replace(R.id.container, commentComplainFragment);
		ft.commit();
	}
	
	@SuppressWarnings("deprecation")
	public void initView(){
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mTitleTx = (TextView) findViewById(R.id.title_tx);
		mCommentComplainBtn = (Button) findViewById(R.id.comment_complaint_btn);
		mComplainHistoryBtn = (Button) findViewById(R.id.complaint_history_btn);
		
		mTitleTx.setText(getResources().getString(R.string.comment_complaint));
		// Sets the comment tab as selected at start, with the highlight color and tab_line_h, to
		// match the fragment that onCreate puts in place.
		mCommentComplainBtn.setTextColor(getResources().getColor(R.color.actionbar_bg));
		mComplainHistoryBtn.setTextColor(getResources().getColor(R.color.app_black));
		mCommentComplainBtn.setBackgroundResource(R.drawable.tab_line_h);
		mComplainHistoryBtn.setBackgroundResource(R.drawable.tab_line_n);
		
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mCommentComplainBtn.setOnClickListener(this);
		mComplainHistoryBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx){
			finish();
		}else if(v.getId() == R.id.comment_complaint_btn){
			mCommentComplainBtn.setTextColor(getResources().getColor(R.color.actionbar_bg));
			mComplainHistoryBtn.setTextColor(getResources().getColor(R.color.app_black));
			mCommentComplainBtn.setBackgroundResource(R.drawable.tab_line_h);
			mComplainHistoryBtn.setBackgroundResource(R.drawable.tab_line_n);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Built new on every click, so any text typed on the comment tab is lost when the user
			// switches tabs and comes back.
			CommentComplainFragment commentComplainFragment = new CommentComplainFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("appoint_id", appoint_id);
			bundle.putString("student_name", student_name);
			bundle.putString("longTime", longTime);
			bundle.putString("rating", rating);
			commentComplainFragment.setArguments(bundle);
			
			ft.replace(R.id.container, commentComplainFragment);
			ft.commit();
		}else if(v.getId() == R.id.complaint_history_btn){
			mCommentComplainBtn.setTextColor(getResources().getColor(R.color.app_black));
			mComplainHistoryBtn.setTextColor(getResources().getColor(R.color.actionbar_bg));
			mCommentComplainBtn.setBackgroundResource(R.drawable.tab_line_n);
			mComplainHistoryBtn.setBackgroundResource(R.drawable.tab_line_h);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Gets no arguments, unlike the comment tab.
			ComplainHistoryFragment complainHistoryFragment = new ComplainHistoryFragment();
			ft.replace(R.id.container, complainHistoryFragment);
			ft.commit();
		}
	}
}
