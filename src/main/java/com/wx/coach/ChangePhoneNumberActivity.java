/*
 * Lets a signed-in user move the account to a new phone number: request an SMS code for the new
 * number, then submit the number, code and login password. The single UpdateViewTask field serves
 * both network calls. The URL passed to it decides between a GET for the code and a POST of the
 * shared map, and onPostExecute branches on the type it recorded. Tapping the code button also
 * starts myThread, which counts down from 60 and posts each tick to MyHandler on the main looper,
 * relabelling and locking the button. A successful change, or a server code of "2", clears the
 * stored token, username and password and opens LoginActivity.
 */
package com.wx.coach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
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

public class ChangePhoneNumberActivity extends Activity implements
		View.OnClickListener {
	private ProgressDialog progressDialog = null;
	private RelativeLayout mBackLayout;
	private TextView  mBackTx, mTitleTx, mSearchHelpTx, mContactUsTx;
	private ImageView mBackImg;
	
	private Button mConfirmBtn, mCodeBtn;
	private EditText mPhoneEdt, mCodeEdt, mLoginPasswordEdt;
	
	/**
	 * Path segment placed between SMS_URL and the phone number when asking for a code, giving
	 * SMS_URL + "1" + "/" + newPhone.
	 */
	private String waht = "1";
	int type = 0;
	/**
	 * Request kinds recorded by UpdateViewTask and switched on in onPostExecute.
	 */
	private final int GET_CODE = 0;
	private final int CHANGE_SUBMIIT = 1;

	/**
	 * Read from the edit texts on each click; changeCommit copies the last values read into map,
	 * so they must be set before the confirm dialog appears.
	 */
	String newPhone, code, password;

	UpdateViewTask updateViewTask;
	
	/**
	 * Form body for the change POST, refilled on the main thread by changeCommit and read on the
	 * worker thread by doInBackground.
	 */
	Map<String, String> map = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone_number);
		
		initView();
		
		// Bound to the main looper so handleMessage may touch views; it must exist before myThread
		// sends its first message.
		myHandler = new MyHandler(Looper.getMainLooper());
	}
	
	public void initView(){
		mBackLayout = (RelativeLayout)findViewById(R.id.back_layout);
		mBackImg = (ImageView)findViewById(R.id.back_img);
		mBackTx = (TextView)findViewById(R.id.back_tx);
		mTitleTx = (TextView)findViewById(R.id.title_tx);
		mSearchHelpTx = (TextView)findViewById(R.id.change_phone_search_help_tx);
		mContactUsTx = (TextView)findViewById(R.id.change_phone_contact_us_tx);
		mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
		mPhoneEdt = (EditText)findViewById(R.id.new_phone_edt);
		mLoginPasswordEdt = (EditText)findViewById(R.id.change_phone_password_edt);
		mCodeEdt = (EditText)findViewById(R.id.verification_code_edt);
		mCodeBtn = (Button)findViewById(R.id.verification_code_btn);
		
		mTitleTx.setText(getResources().getString(R.string.change_phone_number));
		mSearchHelpTx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mContactUsTx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mSearchHelpTx.setOnClickListener(this);
		mContactUsTx.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mCodeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx){
			finish();
		}else if(v.getId() == R.id.change_phone_search_help_tx){
			Intent intent = new Intent();
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.change_phone_contact_us_tx){
			alertDialog();
		}else if(v.getId() == R.id.confirm_btn){
			// A null Editable is treated as empty text. The checks run in order phone, code,
			// password, and only the first empty field gets a toast. Only when all three are
			// non-empty is the confirm dialog shown.
			newPhone = mPhoneEdt.getText() == null? "" : mPhoneEdt.getText().toString();
			code = mCodeEdt.getText() == null? "" : mCodeEdt.getText().toString();
			password = mLoginPasswordEdt.getText() == null? "" : mLoginPasswordEdt.getText().toString();
			if(newPhone.equals("")){
				Toast.makeText(this, getResources().getString(R.string.phone_null), Toast.LENGTH_LONG).show();
			}else if(code.equals("")){
				Toast.makeText(this, getResources().getString(R.string.sms_null), Toast.LENGTH_LONG).show();
			}else if(password.equals("")){
				Toast.makeText(this, getResources().getString(R.string.password_null), Toast.LENGTH_LONG).show();
			}else{
				alertDialogConfirm();
			}
		}else if(v.getId() == R.id.verification_code_btn){
			newPhone = mPhoneEdt.getText() == null? "" : mPhoneEdt.getText().toString();
			if(newPhone.equals("")){
				Toast.makeText(this, getResources().getString(R.string.phone_null), Toast.LENGTH_LONG).show();
			}else{
				// Locked at once; MyHandler keeps it locked while the countdown is above zero and
				// unlocks it at zero.
				mCodeBtn.setClickable(false);
				new myThread().start();
				// An AsyncTask can execute only once, so each request gets a fresh instance. Both
				// branches do the same thing, and any earlier task is just dropped, not cancelled.
				if(updateViewTask == null){
					updateViewTask = new UpdateViewTask();
					updateViewTask.execute(Constants.SMS_URL + waht + "/" + newPhone);
				}else{
					updateViewTask = null;
					updateViewTask = new UpdateViewTask();
					updateViewTask.execute(Constants.SMS_URL + waht + "/" + newPhone);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		time = -1; // ends the countdown thread
		try{
			// A finished task needs no cancel; cancel(true) may interrupt the worker, and a
			// cancelled task does not run onPostExecute.
			if(updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED){
				updateViewTask.cancel(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void alertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.customer_service));
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.call), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials straight away rather than opening the dialer, which needs the
				// CALL_PHONE permission.
				Intent myInt = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(myInt);
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void alertDialogConfirm(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.confirm_change));
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The dialog closes before the request starts; the progress dialog then takes
				// over.
				changeCommit();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void alertDialogChangeSuccess(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.change_success));
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// redirect to login page
				SettingsStore.setLoginSettings(ChangePhoneNumberActivity.this, "");
				SettingsStore.setUsernameSettings(ChangePhoneNumberActivity.this, "");
				SettingsStore.setPasswordSettings(ChangePhoneNumberActivity.this, "");
				Intent intent = new Intent();
				intent.setClass(ChangePhoneNumberActivity.this, LoginActivity.class);	
				// CLEAR_TOP removes any activities above an existing LoginActivity in the task, so
				// Back does not return to this flow.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void changeCommit(){
		// Only the change request shows progress; the code request has none, which is why
		// onPostExecute checks for null.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// Clearing drops any key from an earlier submission; the three keys below are then always
		// freshly set.
		if(map.size() > 0){
			map.clear();
		}
		map.put("new_phone", newPhone);
		map.put("password", password);
		map.put("sms", code);
		if(updateViewTask == null){
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.PHONE_URL);
		}else{
			updateViewTask = null;
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.PHONE_URL);
		}
	}
	
	/**
	 * Runs one request per instance. doInBackground picks GET or POST from the URL and returns the
	 * raw body, or "" when there is nothing. onPostExecute parses the JSON "code" and "msg" fields
	 * on the main thread.
	 */
	private class UpdateViewTask extends AsyncTask<String, Void, String> {
		// the kind of request this task makes, set when it runs; another queued task sets its own
		int type;

		@Override
		protected String doInBackground(String... mUrls) {
			String result = "";  
			Map<String, String> header = new HashMap<String, String>();
			// Only the POST sends this header; the SMS GET goes out with no header.
			header.put("AccessToken", SettingsStore.getLoginSettings(ChangePhoneNumberActivity.this));

			if (mUrls != null && mUrls.length > 0) {
				// Only a URL exactly equal to PHONE_URL is treated as the change submission; any
				// other URL, such as the SMS one, is fetched with GET.
				if (mUrls[0].equals(Constants.PHONE_URL)) {
					type = CHANGE_SUBMIIT;
					// A null HttpResult leaves result as "", which onPostExecute reports as a
					// failure.
					HttpResult httpResult = HttpRequest.HttpPost(mUrls[0], header, map, Constants.TIME_OUT);
					if (httpResult != null) {
						result = httpResult.getResult();
					}
				} else {
					type = GET_CODE;
					result = HttpRequest.httpGet(mUrls[0], Constants.TIME_OUT);
				}
			}
			return result;  
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				// The progress dialog is closed only while it is showing and the activity is not
				// finishing.
				if (progressDialog != null && progressDialog.isShowing()) {
					if(!isFinishing()){
						progressDialog.cancel();
					}
				}
			switch(type){
				case GET_CODE:
					// A null or empty body shows the generic failure string rather than a server
					// message.
					if (result == null || result.equals("")) {
						Toast.makeText(ChangePhoneNumberActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();;
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// optString yields "" for a missing key, so a reply without "code"
							// falls to the last branch and toasts msg, which may be empty.
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (code.equals("1")) {
								Toast.makeText(ChangePhoneNumberActivity.this, msg, Toast.LENGTH_LONG).show();
							} else if(code.equals("2")){
								SettingsStore.setLoginSettings(ChangePhoneNumberActivity.this, "");
								SettingsStore.setUsernameSettings(ChangePhoneNumberActivity.this, "");
								SettingsStore.setPasswordSettings(ChangePhoneNumberActivity.this, "");
								Intent intent = new Intent();
								intent.setClass(ChangePhoneNumberActivity.this, LoginActivity.class);	
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								Toast.makeText(ChangePhoneNumberActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ChangePhoneNumberActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
					break;
				case CHANGE_SUBMIIT:
					if (result == null || result.equals("")) {
						Toast.makeText(ChangePhoneNumberActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();;
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							// On success the user only sees a dialog; its confirm button clears
							// the session and moves to login.
							if (code.equals("1")) {
								alertDialogChangeSuccess();
							} else if(code.equals("2")){
								SettingsStore.setLoginSettings(ChangePhoneNumberActivity.this, "");
								SettingsStore.setUsernameSettings(ChangePhoneNumberActivity.this, "");
								SettingsStore.setPasswordSettings(ChangePhoneNumberActivity.this, "");
								Intent intent = new Intent();
								intent.setClass(ChangePhoneNumberActivity.this, LoginActivity.class);	
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								Toast.makeText(ChangePhoneNumberActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(ChangePhoneNumberActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
					break;
			}
		}
	}
	
	/**
	 * Runs on the main looper and turns countdown ticks into button text. It reads the shared time
	 * field when it handles a message, not the value at send time.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		   public MyHandler(Looper loop){
		    super(loop);
		   }   
		   public void handleMessage(Message msg) {
			    Log.i("System.out",
			      "" + msg.obj);
			    // Only messages with what set to 1, the ones myThread sends, change the button.
			    if (msg.what == 1) {
				     if (time <= 0) {
				    	 mCodeBtn.setText(getResources().getString(R.string.get_code));
				    	 mCodeBtn.setClickable(true);
				     }else{
				    	 // With time at 45 the label is "45" followed by the reget_code string.
				    	 String timeUpdate = time + getResources().getString(R.string.reget_code);
				    	 mCodeBtn.setText(timeUpdate);
				    	 mCodeBtn.setClickable(false);
				     }
			    }
		   }
	}
	
	/**
	 * Sets time to 60, then sends one tick and decrements once a second while time is at least 0.
	 * That gives 61 ticks for values 60 down to 0, after which time is -1 and the handler unlocks
	 * the button. Setting time below zero from outside ends the loop after its current sleep.
	 */
	class myThread extends Thread{
		   @Override
		   public void run() {
			    time =60;
			    while(time >= 0){
			     Message msg = myHandler.obtainMessage();
			     msg.what = 1;
			     myHandler.sendMessage(msg);
			     time--;
			     try { 
				      Thread.sleep(1000);
				     } catch (InterruptedException e) {
					      e.printStackTrace();
				     }
			    }
		   }
  }
	/**
	 * Created in onCreate; myThread uses it to post ticks.
	 */
	private MyHandler myHandler;
	/**
	 * Countdown in seconds, written by myThread and onDestroy, and read by MyHandler on the main
	 * thread.
	 */
	int time = 60;
	
}
