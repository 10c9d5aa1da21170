/*
 * Shows a coach's teaching history screen with three tabs, and on creation fetches lesson history
 * and recommended-student data in the background. The tabs' content fragments are swapped into one
 * container. onCreate binds the views, shows the training history tab, opens a cancelable progress
 * dialog and starts UpdateViewTask. The task sends both GET requests with the stored access token
 * and writes each raw response into SettingsStore; back on the main thread it closes the dialog
 * and reacts to the JSON code of the last response. onDestroy dismisses the dialog and cancels a
 * task still running, while onClick sends the back views to finish and the tab buttons to showTab.
 */
package com.wx.coach;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.coach.constant.Constants;
import com.wx.coach.fragment.ComplainHistoryFragment;
import com.wx.coach.fragment.RecommendedTestFragment;
import com.wx.coach.fragment.TrainHistoryFragment;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.SettingsStore;
import com.wx.coach.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授课历史
 * 
 */
public class TeachHistoryActivity extends FragmentActivity implements
		View.OnClickListener {
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx, mTitleTx;
	private Button mTrainHistoryBtin, mRecommendTestBtn, mCommentComplainBtn;
	/**
	 * Created in onCreate and closed by the task's onPostExecute or by onDestroy;
	 * setCancelable(true) lets the user dismiss it with back while the task keeps running.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Paging values sent with both requests: the lesson history URL gets "from=0&count=100"
	 * appended, and the recommended-student URL gets "0/100".
	 */
	private String from = "0";
	private String count = "100";
	/**
	 * Query parameter names, used only when building the lesson history query string.
	 */
	private final String FROM = "from";
	private final String COUNT = "count";
	int type = 0;

	private final int TRAIN_HISTORY_T = 0;
	private final int RECOMMEND_TEST_T = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_history);
		// Views are bound first; the initial tab styling set there matches the training history
		// fragment added next.
		initView();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TrainHistoryFragment trainHistoryFragment = new TrainHistoryFragment();
		// replace, the same call showTab uses, removes whatever fragment the container held before
		// adding this one.
		ft.replace(R.id.container, trainHistoryFragment);
		ft.commit();

		progressDialog = new ProgressDialog(TeachHistoryActivity.this);
		progressDialog
				.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		// A fresh activity starts with a null task, and a finished task is replaced because an
		// AsyncTask instance can only be executed once. The two URLs are passed in this order,
		// which decides whose response reaches onPostExecute.
		if (updateViewTask == null) {
			updateViewTask = new UpdateViewTask();
			updateViewTask
					.execute(
							Constants.LESSON_HISTORY_URL,
							Constants.RECOMMEND_STUDENT_URL);
		} else if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
			updateViewTask = null;
			updateViewTask = new UpdateViewTask();
			updateViewTask
					.execute(
							Constants.LESSON_HISTORY_URL,
							Constants.RECOMMEND_STUDENT_URL);
		}
	}

	/**
	 * Kept as a field so onDestroy can cancel it; null until onCreate starts it.
	 */
	UpdateViewTask updateViewTask;

	/**
	 * Binds the header and tab views and routes all six clickable views to onClick. It styles the
	 * training tab as selected and the recommend tab as unselected.
	 */
	public void initView() {
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mTitleTx = (TextView) findViewById(R.id.title_tx);
		mTrainHistoryBtin = (Button) findViewById(R.id.history_train_btn);
		mRecommendTestBtn = (Button) findViewById(R.id.recommend_test_btn);
		mCommentComplainBtn = (Button) findViewById(R.id.comment_complaint_btn);
		mTitleTx.setText(getResources().getString(R.string.teach_history));
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mTrainHistoryBtin.setOnClickListener(this);
		mRecommendTestBtn.setOnClickListener(this);
		mCommentComplainBtn.setOnClickListener(this);

		mTrainHistoryBtin.setTextColor(getResources().getColor(
				R.color.actionbar_bg));
		mRecommendTestBtn.setTextColor(getResources().getColor(R.color.app_black));

		mTrainHistoryBtin.setBackgroundResource(R.drawable.tab_line_h);
		mRecommendTestBtn.setBackgroundResource(R.drawable.tab_line_n);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		try {
			// A task still pending or running is cancelled with interruption, so onPostExecute is
			// not called for it and cannot touch the destroyed activity.
			if (updateViewTask != null) {
				if (updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
					updateViewTask.cancel(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// The back layout, its icon and its text all close the screen; each tab button builds a
		// new fragment instance on every click.
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img
				|| v.getId() == R.id.back_tx) {
			finish();
		} else if (v.getId() == R.id.history_train_btn) {
			showTab(mTrainHistoryBtin, new TrainHistoryFragment());
		} else if (v.getId() == R.id.recommend_test_btn) {
			showTab(mRecommendTestBtn, new RecommendedTestFragment());
		} else if (v.getId() == R.id.comment_complaint_btn) {
			showTab(mCommentComplainBtn, new ComplainHistoryFragment());
		}

	}

	/** Marks the tab as the selected one of the three and shows its fragment. */
	private void showTab(Button tab, Fragment fragment) {
		// Selection is decided by reference, so only the passed button gets the highlight color
		// and underline background and the other two are reset.
		for (Button b : new Button[] { mTrainHistoryBtin, mRecommendTestBtn, mCommentComplainBtn }) {
			b.setTextColor(getResources().getColor(b == tab ? R.color.actionbar_bg : R.color.app_black));
			b.setBackgroundResource(b == tab ? R.drawable.tab_line_h : R.drawable.tab_line_n);
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.commit();
	}

	/**
	 * Runs the requests off the main thread. Its result string is the body from the last URL that
	 * matched, and stays empty if none matched.
	 */
	private class UpdateViewTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Every request carries the saved login token in an AccessToken header.
			Map<String, String> header = new HashMap<String, String>();
			header.put("AccessToken", SettingsStore
					.getLoginSettings(TeachHistoryActivity.this));
			String result = "";
			String url = "";
			// Each parameter is compared with the two known URLs; a null or unknown entry is
			// skipped.
			if (params != null && params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					if (params[i] != null
							&& params[i].equals(Constants.LESSON_HISTORY_URL)) {
						String requestParameters = String.format(
								"%s=%s&%s=%s", FROM, from, COUNT, count);
						url = params[0] + requestParameters;
						result = HttpRequest.httpGet(url, header,
								Constants.TIME_OUT);
						// The raw body is stored whatever it contains, before any code check runs.
						SettingsStore.setTrainHistorySettings(
								TeachHistoryActivity.this, result);
						System.out.println("TeachHistory: ");
						Utils.systemoutSplitString(result, 3000);
					} else if (params[i] != null
							&& params[i].equals(Constants.RECOMMEND_STUDENT_URL)) {
						// Paging goes into the path here: with the current values the URL ends in
						// "0/100".
						url = params[i]+from+"/"+count;
						result = HttpRequest.httpGet(url, header,
								Constants.TIME_OUT);
						SettingsStore.setRecommendTestSettings(TeachHistoryActivity.this, result);
						System.out.println("TeachHistory test:" + result);
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed only if it is still showing and the activity is not finishing;
			// onDestroy covers the finishing case.
			if (progressDialog != null && progressDialog.isShowing()
					&& !isFinishing()) {
				progressDialog.cancel();
			}
			// An empty body, which is also what the task returns when no URL matched, is reported
			// with the login_fail message.
			if (result == null || result.equals("")) {
				Toast.makeText(TeachHistoryActivity.this,
						getResources().getString(R.string.login_fail),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString yields an empty string for a missing key, so a body without code
					// falls through to the last branch and shows msg.
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					if (code.equals("1")) {

					} else if (code.equals("2")) {
						SettingsStore.setLoginSettings(
								TeachHistoryActivity.this, "");
						SettingsStore.setUsernameSettings(
								TeachHistoryActivity.this, "");
						SettingsStore.setPasswordSettings(
								TeachHistoryActivity.this, "");
						Intent intent = new Intent();
						intent.setClass(TeachHistoryActivity.this,
								LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(TeachHistoryActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					Toast.makeText(TeachHistoryActivity.this,
							getResources().getString(R.string.login_fail),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}
		}
	}

}
