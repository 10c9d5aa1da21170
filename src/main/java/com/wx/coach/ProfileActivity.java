/*
 * Lets the coach edit the about text received in the "about" extra and save it. Save checks that
 * the text is not empty, puts it in the shared map and runs UpdateViewTask against ABOUT_URL as a
 * POST. On code "1" onPostExecute chains a GET of ME_URL, whose parsed profile is stored in
 * PersonalEntityManager before the activity finishes. The type field tells onPostExecute which
 * request ran, and code "2" clears the stored credentials and returns to login.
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
import com.wx.coach.entity.PersonalEntity;
import com.wx.coach.json.JsonParser;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.net.HttpResult;
import com.wx.coach.utils.PersonalEntityManager;
import com.wx.coach.utils.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mBackLayout;

	private ImageView mBackImg;

	private TextView mBackTx;

	private EditText mProfileTx;
	String about;
	private Button mSaveBtn;

	private ProgressDialog progressDialog = null;

	/**
	 * Form fields for the POST; cleared and refilled on each save and read from the background
	 * thread.
	 */
	Map<String, String> map = new HashMap<String, String>();

	/**
	 * ABOUT or ME, set by doInBackground so onPostExecute knows how to read the reply.
	 */
	int type = 0;

	private final int ABOUT = 0;

	private final int ME = 1;

	UpdateViewTask updateViewTask;

	public PersonalEntity personalEntity;

	PersonalEntityManager personalEntityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		about = getIntent().getStringExtra("about");
		initView();
		personalEntityManager = PersonalEntityManager.getInstance();
	}

	public void initView() {
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mProfileTx = (EditText) findViewById(R.id.profile_content_tx);
		mSaveBtn = (Button) findViewById(R.id.save_btn);
		mProfileTx.setText(about);
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx) {
			finish();
		} else if (v.getId() == R.id.save_btn) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading Please wait...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			// Null text is treated as empty, and empty text closes the dialog and shows a toast
			// without sending a request.
			about = mProfileTx.getText() == null ? "" : mProfileTx.getText().toString();
			if (about.equals("")) {
				progressDialog.cancel();
				Toast.makeText(this, getResources().getString(R.string.profile_null), Toast.LENGTH_LONG).show();
			} else {
				if (map.size() > 0) {
					map.clear();
				}
				map.put("about", about);
				// While an earlier save is still running, a second tap shows the dialog but starts
				// no new task.
				if (updateViewTask == null) {
					updateViewTask = new UpdateViewTask();
					updateViewTask.execute(Constants.ABOUT_URL);
				} else {
					if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
						updateViewTask = null;
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.ABOUT_URL);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
				updateViewTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UpdateViewTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> header = new HashMap<String, String>();
			header.put("AccessToken", SettingsStore.getLoginSettings(ProfileActivity.this));
			if (params != null && params.length > 0) {
				// Any URL other than ME_URL is sent as a POST of map; a null HttpResult leaves
				// result empty.
				if (params[0].equals(Constants.ME_URL)) {
					result = HttpRequest.httpGet(params[0], header, Constants.TIME_OUT);
					type = ME;
				} else {
					HttpResult httpResult = HttpRequest.HttpPost(params[0], header, map, Constants.TIME_OUT);
					type = ABOUT;
					if (httpResult != null) {
						result = httpResult.getResult();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing() && !ProfileActivity.this.isFinishing()) {
				progressDialog.cancel();
			}
			// Null or empty results and unparsable JSON both show the login_fail message.
			if (result != null && !result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					switch (type) {
					case ABOUT:
						// Success chains a profile reload; a fresh task is created because an
						// AsyncTask instance can run only once.
						if (code.equals("1")) {
							Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_LONG).show();
							progressDialog = new ProgressDialog(ProfileActivity.this);
							progressDialog.setMessage("Loading Please wait...");
							progressDialog.setCancelable(true);
							progressDialog.show();
							if (updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
								updateViewTask.cancel(true);
							}
							updateViewTask = null;
							updateViewTask = new UpdateViewTask();
							updateViewTask.execute(Constants.ME_URL);
						} else if (code.equals("2")) {
							SettingsStore.setLoginSettings(ProfileActivity.this, "");
							SettingsStore.setUsernameSettings(ProfileActivity.this, "");
							SettingsStore.setPasswordSettings(ProfileActivity.this, "");
							Intent intent = new Intent();
							intent.setClass(ProfileActivity.this, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							ProfileActivity.this.startActivity(intent);
						} else {
							Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_LONG).show();
						}
						break;
					case ME:
						// Only a successful reload updates the shared profile and closes the
						// screen; other codes leave it open with no message.
						if (code.equals("1")) {
							personalEntity = JsonParser.getPerson(result);
							personalEntityManager.setPersonalEntity(personalEntity);
							finish();
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					Toast.makeText(ProfileActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(ProfileActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
