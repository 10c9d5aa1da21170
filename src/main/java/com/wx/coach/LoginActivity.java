/*
 * Signs a coach in with an 11-character phone number and a password, posting the phone and the
 * password's MD5 digest to the login URL on a background task. A header containing "AccessToken"
 * in the reply is saved as the login token, and a success code also saves the username and digest,
 * then opens PersonalCenterActivity. On start, autoLogin skips the form when all three saved
 * values are non-empty; FindPasswordActivity blanks them after a reset.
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
import com.wx.coach.utils.MD5;
import com.wx.coach.utils.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mSearchPasswordTx;
	private TextView mLoginHelpTx;
	private Button mLoginBtn;
	private EditText mUsenameEdt;
	private EditText mPasswordEdt;

	private ProgressDialog progressDialog = null;
	Map<String, String> map = new HashMap<String, String>();
	String name, password,token;
	UpdateViewTask updateViewTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		autoLogin();
	}

	public void initView() {
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mSearchPasswordTx = (TextView) findViewById(R.id.search_password);
		mLoginHelpTx = (TextView) findViewById(R.id.login_help_btn);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mUsenameEdt = (EditText) findViewById(R.id.username_edt);
		mPasswordEdt = (EditText) findViewById(R.id.password_edt);
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mSearchPasswordTx.setOnClickListener(this);
		mLoginHelpTx.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);

	}
	/**
	 *自动登录 
	 */
	public void autoLogin(){
		// All three values must be non-empty to skip the form; the token here is the one written
		// from the login response header.
		name=SettingsStore.getUsernameSettings(this);
		password=SettingsStore.getPasswordSettings(this);
		token=SettingsStore.getLoginSettings(this);
		if(!name.equals("")&&!password.equals("")&&!token.equals("")){
			mUsenameEdt.setText(name);
			mPasswordEdt.setText(password);
			Intent	intent = new Intent();
			intent.setClass(this, PersonalCenterActivity.class);
			// Clearing the task and finishing means Back from the personal center does not land on
			// this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			
		}
		
	}
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img
				|| v.getId() == R.id.back_tx) {
			finish();
		} else if (v.getId() == R.id.search_password) {
			Intent intent = new Intent();
			intent.setClass(this, FindPasswordActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.login_help_btn) {
			Intent intent = new Intent();
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.login_btn) {
			setNameAndPassword();

		}

	}

	public void setNameAndPassword() {
		name = mUsenameEdt.getText() == null ? "" : mUsenameEdt.getText()
				.toString();
		password = mPasswordEdt.getText() == null ? "" : mPasswordEdt.getText()
				.toString();
		if (name.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.phone_null),
					Toast.LENGTH_LONG).show();
		} else if (name.length() != 11) {
			Toast.makeText(this,
					getResources().getString(R.string.phone_error),
					Toast.LENGTH_LONG).show();
		} else if (password.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.password_null),
					Toast.LENGTH_LONG).show();
		} else {
			if (map != null && map.size() > 0) {
				map.clear();
			}
			map.put("phone", name);
			// The server receives the MD5 digest from MD5.md5, not the typed password.
			map.put("password", MD5.md5(password));
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading Please wait...");
			progressDialog.setCancelable(true);

			progressDialog.show();
			// A new task starts only when none exists or the last one has FINISHED, so a tap
			// during a running login sends no second request.
			if (updateViewTask == null) {
				updateViewTask = new UpdateViewTask();
				updateViewTask.execute(Constants.LOGIN_URL);
			} else if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateViewTask = null;
				updateViewTask = new UpdateViewTask();
				updateViewTask.execute(Constants.LOGIN_URL);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Cancels an unfinished login when the screen goes away; for a cancelled AsyncTask,
			// onPostExecute is not called, so its reply is not handled.
			if (updateViewTask != null
					&& updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
				updateViewTask.cancel(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class UpdateViewTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpResult httpResult = HttpRequest.HttpPost(params[0], map, Constants.TIME_OUT);
			String result = "";
			if (httpResult != null) {
				result = httpResult.getResult();
				// Each header whose text contains "AccessToken" is saved as the token, taking its
				// text after the first 12 characters and trimming it; if several match, the last
				// one wins. This runs on the worker thread, before the reply's code is checked.
				Header[] headers=httpResult.getHeaders();
				if(headers!=null&&headers.length>0){
					String temp="";
					for (int i = 0; i < headers.length;i++) {
						System.out.println("header:"+headers[i].getName());
						if(headers[i].toString().contains("AccessToken")){
							temp= headers[i].toString().substring(12);
							if(temp==null){
								temp="";
							}else{
							temp=temp.trim();
							}
							SettingsStore.setLoginSettings(LoginActivity.this, temp);
						}
						
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()
					&& !isFinishing()) {
				progressDialog.cancel();
			}
			// An empty result, from a null HttpResult or an empty body, shows the login_fail
			// message.
			if (result != null && !result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					// On code "1" the name is saved next to the token from the header so autoLogin
					// can skip the form on the next start; any other code shows the server's msg.
					if (code.equals("1")) {
						SettingsStore.setUsernameSettings(LoginActivity.this,
								name);
						// the digest the login sends, not the password itself
						SettingsStore.setPasswordSettings(LoginActivity.this,
								MD5.md5(password));
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this,
								PersonalCenterActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();

					} else {
						Toast.makeText(LoginActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(LoginActivity.this,
							getResources().getString(R.string.login_fail),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LoginActivity.this,
						getResources().getString(R.string.login_fail),
						Toast.LENGTH_LONG).show();
			}

		}
	}
}
