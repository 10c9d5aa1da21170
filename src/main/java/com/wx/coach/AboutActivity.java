/*
 * Presents a screen built from the about layout, titled with the about string. The header's back
 * controls close it, and the special and help rows open SpecialActivity and HelpActivity. The
 * activity is the one click listener for all of these views, so onClick tells the sources apart by
 * view id.
 */
package com.wx.coach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 关于
 *
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	/* 头部 */
	private ImageView mBackImg;
	private RelativeLayout mBackLayout;
	private TextView mBackTx;
	private TextView mTitleTx;
	/* 头部 */
	
	private RelativeLayout mHelpLaout;
	private RelativeLayout mSpecialLayout;
	private ImageView mSpecialImg;
	private TextView mSpecialTx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();
	}
	
	/**
	 * Must run after setContentView, because each findViewById searches the inflated about layout;
	 * if an id were absent, its field would stay null and the setOnClickListener calls below would
	 * throw.
	 */
	public void initView(){
		/* 头部 */
		mBackLayout=(RelativeLayout)findViewById(R.id.back_layout);
		mBackImg=(ImageView)findViewById(R.id.back_img);
		mBackTx=(TextView)findViewById(R.id.back_tx);
		mTitleTx=(TextView)findViewById(R.id.title_tx);
		/* 头部 */
		
		mSpecialLayout=(RelativeLayout)findViewById(R.id.special_layout);
		mHelpLaout=(RelativeLayout)findViewById(R.id.help_layout);
		mSpecialImg=(ImageView)findViewById(R.id.special_img);
		mSpecialTx=(TextView)findViewById(R.id.special_tx);
		
		/* 头部 */
		mTitleTx.setText(getResources().getString(R.string.about));
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this); 
		/* 头部 */
		
		mSpecialLayout.setOnClickListener(this);
		mSpecialImg.setOnClickListener(this);
		mSpecialTx.setOnClickListener(this);
		mHelpLaout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// The back layout, image and text share one action, so a tap anywhere in the header's back
		// area closes this screen and returns to the previous activity.
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img
				|| v.getId() == R.id.back_tx) {
			finish();
		}else if(v.getId() == R.id.special_layout ||  v.getId() == R.id.special_tx || v.getId()==R.id.special_img){
			Intent intent=new Intent();
			intent.setClass(AboutActivity.this, SpecialActivity.class);
			startActivity(intent);
			
		}else if(v.getId()==R.id.help_layout){
			Intent intent=new Intent();
			intent.setClass(AboutActivity.this, HelpActivity.class);
			startActivity(intent);
		}
		
	}
}
