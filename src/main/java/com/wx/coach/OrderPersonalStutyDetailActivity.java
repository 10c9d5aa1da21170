/*
 * Shows a student's training history and test history in two tabs that share one fragment
 * container. onCreate reads the student id from the intent and opens the training tab. Each tab
 * button restyles both buttons and swaps in a new fragment that receives the id through its
 * arguments Bundle. The back views close the activity.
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

import com.wx.coach.fragment.HistoryTestFragment;
import com.wx.coach.fragment.HistoryTrainFragment;

public class OrderPersonalStutyDetailActivity extends FragmentActivity implements View.OnClickListener {
	private RelativeLayout mBackLayout;
	private ImageView  mBackImg;
	private TextView mBackTx;
	private TextView  mTitleTx;
	private Button mHistoryTrainBtn;
	private Button mHistryTestBtn;
	/**
	 * The default "1" is overwritten in onCreate, with null if the intent carries no "id" extra.
	 */
	String id = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_personal_study_detail);
		// initView styles the training tab as selected, which matches the fragment committed
		// below.
		initView();
		id = getIntent().getStringExtra("id");
		FragmentManager fm =getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		HistoryTrainFragment historyTrainFragment  = new HistoryTrainFragment();
		Bundle bundle =new Bundle();
        bundle.putString("id", id);
        historyTrainFragment.setArguments(bundle);
		// replace removes whatever fragment the container holds, so only one tab's fragment is
		// shown at a time.
		ft.replace(R.id.container, historyTrainFragment);
		// Nothing is added to the back stack, so switching tabs does not create steps that the
		// back button would undo.
		ft.commit();
	}
	
	
	public void initView(){
		mBackLayout =(RelativeLayout)findViewById(R.id.back_layout);
		mBackImg =(ImageView)findViewById(R.id.back_img);
		mBackTx =(TextView)findViewById(R.id.back_tx);
		mTitleTx =(TextView)findViewById(R.id.title_tx);
		mHistoryTrainBtn =(Button)findViewById(R.id.history_train_btn);
		mHistryTestBtn =(Button)findViewById(R.id.history_test_btn);
		mTitleTx.setText(getResources().getString(R.string.student_track));
		
		mHistoryTrainBtn.setTextColor(getResources().getColor(R.color.actionbar_bg));
		mHistryTestBtn.setTextColor(getResources().getColor(R.color.app_black));
		mHistoryTrainBtn.setBackgroundResource(R.drawable.tab_line_h);
		mHistryTestBtn.setBackgroundResource(R.drawable.tab_line_n);
		
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		
		mHistoryTrainBtn.setOnClickListener(this);
		mHistryTestBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back_layout||v.getId()==R.id.back_img||v.getId()==R.id.back_tx){
			finish();
		}else if(v.getId()==R.id.history_train_btn){
			mHistoryTrainBtn.setTextColor(getResources().getColor(R.color.actionbar_bg));
			mHistryTestBtn.setTextColor(getResources().getColor(R.color.app_black));
			mHistoryTrainBtn.setBackgroundResource(R.drawable.tab_line_h);
			mHistryTestBtn.setBackgroundResource(R.drawable.tab_line_n);
			FragmentManager fm =getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			HistoryTrainFragment historyTrainFragment  = new HistoryTrainFragment();
			Bundle bundle =new Bundle();
	        bundle.putString("id", id);
	        historyTrainFragment.setArguments(bundle);
			ft.replace(R.id.container, historyTrainFragment);
			ft.commit();
		}else if(v.getId()==R.id.history_test_btn){
			mHistoryTrainBtn.setTextColor(getResources().getColor(R.color.app_black));
			// The selected tab gets the actionbar_bg text color and the tab_line_h background. The
			// other tab gets app_black and tab_line_n.
			mHistryTestBtn.setTextColor(getResources().getColor(R.color.actionbar_bg));
			mHistoryTrainBtn.setBackgroundResource(R.drawable.tab_line_n);
			mHistryTestBtn.setBackgroundResource(R.drawable.tab_line_h);
			FragmentManager fm =getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			HistoryTestFragment historyTestFragment  = new HistoryTestFragment();
			Bundle bundle =new Bundle();
	        bundle.putString("id", id);
	        historyTestFragment.setArguments(bundle);
			ft.replace(R.id.container, historyTestFragment);
			ft.commit();
		}
		
	}
}
