/*
 * Lets a coach rate a student for one appointment and send a written comment to the server.
 * onCreate fills the header text from intent extras. Two toggle buttons set the rating and a title
 * string, and the submit button checks that the text is not empty before calling initParm.
 * initParm loads the shared parm map and starts UpdateViewTask, which posts the map with the
 * stored access token. onPostExecute closes the screen on code "1", clears saved login data and
 * opens LoginActivity on code "2", and otherwise shows the server message.
 */
package com.wx.coach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.coach.constant.Constants;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.net.HttpResult;
import com.wx.coach.utils.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentStudentActivity extends Activity implements View.OnClickListener{

	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mTitleTx;
	private ProgressDialog progressDialog = null;
	private Button mKeepOnFightBtn,mRecommendTestBtn,mCommentSubmitBtn;
	private EditText mCommentEdt;
	private TextView mCoachNameTx,mClassTx,mStudentNameTx;
	/**
	 * Current upload task. initParm checks it to avoid starting a second post, and onDestroy
	 * cancels it if it is still running.
	 */
	UpdateViewTask updateViewTask;
	/**
	 * Filled on the UI thread in initParm and read on the background thread in doInBackground, so
	 * it must be complete before execute is called.
	 */
	Map<String,String> parm = new HashMap<String, String>();
	/**
	 * Rating "1" is the default so that it matches the keep-on-fighting button as the initial
	 * choice; appoint_id is replaced in onCreate.
	 */
	String appoint_id = "1",comment = "",commentTitle = "",rating = "1",name = "",subjectAndTime = "",student_name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_student);
		initView();
		// getStringExtra returns null for any extra that is absent, so these fields and labels can
		// end up null.
		appoint_id = this.getIntent().getStringExtra("id");
		name = this.getIntent().getStringExtra("name");
		subjectAndTime = this.getIntent().getStringExtra("subjectAndTime");
		student_name = this.getIntent().getStringExtra("student_name");
		// Starts with the keep-on-fighting label, consistent with the default rating "1".
		commentTitle = this.getResources().getString(R.string.keep_on_fighting);
		mCoachNameTx.setText(name);
		mClassTx.setText(subjectAndTime);
		mStudentNameTx.setText(student_name);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// cancel(true) interrupts a post that is still running; any exception here is only
			// logged, because the activity is already being torn down.
			if (updateViewTask != null && updateViewTask.getStatus() != UpdateViewTask.Status.FINISHED){
				updateViewTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView(){
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mTitleTx = (TextView) findViewById(R.id.title_tx);
		mCommentEdt = (EditText) findViewById(R.id.comment_edt);
		mKeepOnFightBtn = (Button) findViewById(R.id.keep_on_fighting_btn);
		mRecommendTestBtn = (Button) findViewById(R.id.recommend_test_btn);
		mCommentSubmitBtn = (Button) findViewById(R.id.comment_submit_btn);
		mCoachNameTx = (TextView) findViewById(R.id.name_tx);
		mClassTx = (TextView) findViewById(R.id.course_name_tx);
		mStudentNameTx = (TextView) findViewById(R.id.student_name_tx);
		
		//标题的初始页面
		mTitleTx.setText(this.getResources().getString(R.string.teach_student_comment));

	    //设置点击事件
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mKeepOnFightBtn.setOnClickListener(this);
		mRecommendTestBtn.setOnClickListener(this);
		mCommentSubmitBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.back_layout||view.getId() == R.id.back_img||view.getId() == R.id.back_tx){
			finish();
		}else if(view.getId() == R.id.keep_on_fighting_btn){
			// Each choice pairs a rating with a label: keep-on-fighting gives "1" and recommended
			// test gives "3". Each branch swaps the backgrounds and text colours so that only the
			// chosen button appears highlighted.
			rating = "1";
			commentTitle = this.getResources().getString(R.string.keep_on_fighting);
			mKeepOnFightBtn.setBackgroundResource(R.drawable.comment_coach_h);
			mRecommendTestBtn.setBackgroundResource(R.drawable.comment_coach_n);
			mKeepOnFightBtn.setTextColor(this.getResources().getColor(R.color.actionbar_bg));
			mRecommendTestBtn.setTextColor(this.getResources().getColor(R.color.app_black));
		}else if(view.getId() == R.id.recommend_test_btn){
			rating = "3";
			commentTitle = this.getResources().getString(R.string.recommended_test);
			mKeepOnFightBtn.setBackgroundResource(R.drawable.comment_coach_n);
			mRecommendTestBtn.setBackgroundResource(R.drawable.comment_coach_h);
			mKeepOnFightBtn.setTextColor(this.getResources().getColor(R.color.app_black));
			mRecommendTestBtn.setTextColor(this.getResources().getColor(R.color.actionbar_bg));
		}else if(view.getId() == R.id.comment_submit_btn){
			// An empty comment only shows the comment_null toast; nothing is sent.
			comment = mCommentEdt.getText() == null? "" :mCommentEdt.getText().toString();
			if(comment==null||comment.equals("")){
				Toast.makeText(CommentStudentActivity.this, this.getResources().getString(R.string.comment_null), Toast.LENGTH_LONG).show();
			}else{
				initParm();
			}
		}
	}
	public void initParm(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Please wait...");
		// Cancelable, so the user can dismiss the dialog while the post continues in the
		// background.
		progressDialog.setCancelable(true);
		progressDialog.show();
		// Cleared before refilling so the map holds exactly appoint_id, comment and rating.
		if(parm!=null&&parm.size()>0){
			parm.clear();
		}
		parm.put("appoint_id", appoint_id);
		parm.put("comment", comment);
		parm.put("rating", rating);
		// An AsyncTask instance runs only once, so a fresh one is created when none exists or the
		// previous one has FINISHED. A tap while a post is running starts no new request.
		if (updateViewTask == null) {
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.APPOINT_COMMENT_URL);	
		} else {
			if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateViewTask = null;
				updateViewTask = new UpdateViewTask();
				updateViewTask.execute(Constants.APPOINT_COMMENT_URL);	
			}
		}
	}
	private class UpdateViewTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> header = new HashMap<String,String>();
			// The saved login token is sent as the AccessToken header.
			header.put("AccessToken", SettingsStore.getLoginSettings(CommentStudentActivity.this));
			String result = "";
			HttpResult httpResult = HttpRequest.HttpPost(params[0],header,parm,Constants.TIME_OUT);
			// result stays "" when no HttpResult comes back, and onPostExecute then shows the
			// failure toast.
			if(httpResult!=null&&!httpResult.equals("")){
				result = httpResult.getResult();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is cancelled only if it is still showing and the activity is not
			// finishing.
			if (progressDialog != null&&progressDialog.isShowing()&&!CommentStudentActivity.this.isFinishing()) {
				progressDialog.cancel();
			}
			if(result!=null&&!result.equals("")){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					// Code "1" shows the server message and closes this screen. Code "2" wipes the
					// saved token, username and password and opens LoginActivity with CLEAR_TOP.
					// Any other code just shows the message.
					if(code.equals("1")){
						Toast.makeText(CommentStudentActivity.this, msg, Toast.LENGTH_LONG).show();
						finish();
					}else if(code.equals("2")){
						SettingsStore.setLoginSettings(CommentStudentActivity.this, "");
						SettingsStore.setUsernameSettings(CommentStudentActivity.this, "");
						SettingsStore.setPasswordSettings(CommentStudentActivity.this, "");
						//重新登录
						Intent intent = new Intent();
						intent.setClass(CommentStudentActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						CommentStudentActivity.this.startActivity(intent);
					}else{
						Toast.makeText(CommentStudentActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// An unparseable body shows the same login_fail text as an empty response.
					Toast.makeText(CommentStudentActivity.this, CommentStudentActivity.this.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}else{
				Toast.makeText(CommentStudentActivity.this, CommentStudentActivity.this.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
			}
		}

	}
}
