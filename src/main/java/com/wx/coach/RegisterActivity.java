/*
 * Collects registration details, lets the user pick province, city, district and school from lists
 * fetched from the server, and hands the validated form to DataConfirmActivity. Each picker choice
 * starts an UpdateViewTask whose HttpRequest.httpGet reply fills the item arrays for the next
 * picker, so the lists are filled in order: province, city, area, school. The shared field type
 * records which picker was last opened, and each task copies it when it is built. A separate
 * thread counts the shared time field down about once per second and posts messages that MyHandler
 * turns into the verification button's label.
 */
package com.wx.coach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.wx.coach.entity.AreaEntity;
import com.wx.coach.entity.CityEntity;
import com.wx.coach.entity.ProvinceEntity;
import com.wx.coach.entity.SchoolEntity;
import com.wx.coach.json.JsonParser;
import com.wx.coach.net.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Prefix for every request URL; paths such as province/list or sms/ plus what and the phone
	 * are appended to it.
	 */
	private static final String addRootUrl = Constants.BASE_URL;

	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx, mTitleTx;
	private Button mapplyBtn, mVerificationBtn, mProvinceSp, mCitySp, mAreaSp, mSchoolSp;
	private EditText mNameEdt, mPidEdt, mPhoneEdt, mSmsEdt, mPasswordEdt, mPasswordMoneyEdt,
			mInviteEdt, mRepeatPasswordEdt, mRepeatPasswordMoneyEdt, mSchoolEdt;
	/**
	 * Holds the most recent request; each new request replaces the reference, and onDestroy
	 * cancels it if it is still running.
	 */
	UpdateViewTask updateViewTask;

	private List<ProvinceEntity> provinceList;
	private List<CityEntity> cityList;
	private List<AreaEntity> areaList;
	private List<SchoolEntity> schoolList;
	private ProgressDialog progressDialog = null; // 读取url进度条
	private int type = 0;
	/**
	 * Values for type: INIT through SCHOOL name the picker whose choice produced a request, while
	 * SMS is set only inside a task whose URL is the verification-code one.
	 */
	private final int INIT = 0, PROVINCE = 1, CITY = 2, AREA = 3, SCHOOL = 4, SMS = 5;

	/**
	 * Parallel arrays per level: the name array feeds a picker dialog, and the Id array at the
	 * same index gives the id used in the next URL.
	 */
	CharSequence[] itemsProvince, itemsCity, itemsArea, itemsSchool, itemsIdProvince, itemsIdCity,
			itemsIdArea, itemsIdSchool;

	/**
	 * Chosen ids and form text; what is the fixed path segment of the verification-code URL, which
	 * becomes sms/2/ followed by the phone.
	 */
	private String privince = "", city = "", area = "", school_name = "", school = "", name = "",
			pid = "", phone = "", sms = "", password = "", pwd_money = "", invite_code = "", repeat_password = "",
			repeat_money_password = "", what = "2";
	private MyHandler myHandler;
	/**
	 * Seconds left in the verification countdown, shared by myThread, which decrements it, and
	 * MyHandler, which displays it; any value at or below zero re-enables the button.
	 */
	int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();

		// The dialog stays up until the first task's onPostExecute cancels it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		// On a fresh screen type is still INIT, so this task's reply is parsed as the province
		// list.
		if (updateViewTask == null) {
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(addRootUrl + "province/list");
		} else if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
			updateViewTask = null;
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(addRootUrl + "province/list");
		}

		// Bound to the main looper so its messages can change views; the countdown thread only
		// uses it after the verification button is pressed.
		myHandler = new MyHandler(Looper.getMainLooper());
	}

	public void initView() {
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mTitleTx = (TextView) findViewById(R.id.title_tx);
		mapplyBtn = (Button) findViewById(R.id.apply_btn);
		mVerificationBtn = (Button) findViewById(R.id.verificate_btn);
		mProvinceSp = (Button) findViewById(R.id.province_sp);
		mCitySp = (Button) findViewById(R.id.city_sp);
		mAreaSp = (Button) findViewById(R.id.area_sp);
		mSchoolSp = (Button) findViewById(R.id.driving_sp);
		mNameEdt = (EditText) findViewById(R.id.name_edt);
		mPidEdt = (EditText) findViewById(R.id.idcard_edt);
		mPhoneEdt = (EditText) findViewById(R.id.phone_edt);
		mSmsEdt = (EditText) findViewById(R.id.verification_code_edt);
		mPasswordEdt = (EditText) findViewById(R.id.login_password_edt);
		mRepeatPasswordEdt = (EditText) findViewById(R.id.login_repeat_password_edt);
		mPasswordMoneyEdt = (EditText) findViewById(R.id.extract_password_edt);
		mRepeatPasswordMoneyEdt = (EditText) findViewById(R.id.repeat_extract_password_edt);
		mInviteEdt = (EditText) findViewById(R.id.recommend_code_edt);
		mTitleTx.setText(getResources().getString(R.string.information_fill));
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mapplyBtn.setOnClickListener(this);
		mVerificationBtn.setOnClickListener(this);
		mProvinceSp.setOnClickListener(this);
		mCitySp.setOnClickListener(this);
		mAreaSp.setOnClickListener(this);
		mSchoolSp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img
				|| v.getId() == R.id.back_tx) {
			finish();
		} else if (v.getId() == R.id.verificate_btn) {
			// An empty phone stops here with a toast, so no request and no countdown start.
			phone = mPhoneEdt.getText() == null ? "" : mPhoneEdt.getText().toString();
			if (phone.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.phone_null),
						Toast.LENGTH_LONG).show();
			} else {
				// The button stays unclickable until MyHandler sees time at or below zero.
				mVerificationBtn.setClickable(false);
				new myThread().start();
				// Both branches start a fresh task; the previous reference is replaced, not
				// cancelled.
				if (updateViewTask == null) {
					updateViewTask = new UpdateViewTask();
					updateViewTask.execute(addRootUrl + "sms/" + what + "/" + phone);
				} else {
					updateViewTask = null;
					updateViewTask = new UpdateViewTask();
					updateViewTask.execute(addRootUrl + "sms/" + what + "/" + phone);
				}
			}
		} else if (v.getId() == R.id.apply_btn) {
			checkRegister();
		} else if (v.getId() == R.id.province_sp) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading Please wait...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			// type must be set before the picker opens, because the task created on selection
			// copies it to decide how to parse the reply.
			type = PROVINCE;
			getSpinnerData(getResources().getString(R.string.province), mProvinceSp, itemsProvince,
					type);
		} else if (v.getId() == R.id.city_sp) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading Please wait...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			type = CITY;
			getSpinnerData(getResources().getString(R.string.city), mCitySp, itemsCity, type);
		} else if (v.getId() == R.id.area_sp) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading Please wait...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			type = AREA;
			getSpinnerData(getResources().getString(R.string.area), mAreaSp, itemsArea, type);
		} else if (v.getId() == R.id.driving_sp) {
			// The school picker triggers no request, so no progress dialog is shown here.
			type = SCHOOL;
			getSpinnerData(getResources().getString(R.string.school), mSchoolSp, itemsSchool, type);
		}
	}

	/**
	 * Reads every field, then checks them in a fixed order and shows only the first failing rule's
	 * toast; only when all pass does it start DataConfirmActivity with the values in a Bundle.
	 */
	public void checkRegister() {
		name = mNameEdt.getText() == null ? "" : mNameEdt.getText().toString();
		pid = mPidEdt.getText() == null ? "" : mPidEdt.getText().toString();
		phone = mPhoneEdt.getText() == null ? "" : mPhoneEdt.getText().toString();
		sms = mSmsEdt.getText() == null ? "" : mSmsEdt.getText().toString();
		password = mPasswordEdt.getText() == null ? "" : mPasswordEdt.getText().toString();
		pwd_money = mPasswordMoneyEdt.getText() == null ? "" : mPasswordMoneyEdt.getText().toString();
		invite_code = mInviteEdt.getText() == null ? "" : mInviteEdt.getText().toString();
		school_name = mSchoolSp.getText() == null ? "" : mSchoolSp.getText().toString();
		repeat_password = mRepeatPasswordEdt.getText() == null ? "" : mRepeatPasswordEdt.getText()
				.toString();
		repeat_money_password = mRepeatPasswordMoneyEdt.getText() == null ? "" : mRepeatPasswordMoneyEdt
				.getText().toString();

		if (name.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.name_null), Toast.LENGTH_LONG)
					.show();
		} else if (pid.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.pid_null), Toast.LENGTH_LONG)
					.show();
		} else if (!pid.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])")) {
			Toast.makeText(this, getResources().getString(R.string.pid_error), Toast.LENGTH_LONG)
					.show();
		} else if (phone.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.phone_null), Toast.LENGTH_LONG)
					.show();
		} else if (sms.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.sms_null), Toast.LENGTH_LONG)
					.show();
		} else if (password.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.password_null), Toast.LENGTH_LONG)
					.show();
		} else if (pwd_money.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.password_money_null),
					Toast.LENGTH_LONG).show();
		} else if (school.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.school_null), Toast.LENGTH_LONG)
					.show();
		} else if (!password.equals(repeat_password)) {
			Toast.makeText(this, getResources().getString(R.string.login_password_same),
					Toast.LENGTH_LONG).show();
		} else if (!pwd_money.equals(repeat_money_password)) {
			Toast.makeText(this, getResources().getString(R.string.money_password_same),
					Toast.LENGTH_LONG).show();
		} else {
			// school_id carries the picker id, while school_name carries the button text read
			// above.
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, DataConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("pid", pid);
			bundle.putString("school_id", school);
			bundle.putString("phone", phone);
			bundle.putString("sms", sms);
			bundle.putString("password", password);
			bundle.putString("pwd_money", pwd_money);
			bundle.putString("invite_code", invite_code);
			bundle.putString("school_name", school_name);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time = -1; // ends the countdown thread
		try {
			// Cancelling a running task means its onPostExecute is not called, so it does not
			// touch this closing screen.
			if (updateViewTask != null
					&& updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
				updateViewTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one URL off the main thread, then on the main thread parses the reply according to
	 * the type it captured.
	 */
	private class UpdateViewTask extends AsyncTask<String, Void, String> {
		// the picker this task's list answers; the screen's own type changes when another picker opens
		private int type = RegisterActivity.this.type;

		@Override
		protected String doInBackground(String... params) {
			String result = HttpRequest.httpGet(params[0], Constants.TIME_OUT);
			// Recognises the verification request by rebuilding its URL from the current what and
			// phone fields and comparing the strings.
			if (params[0].equals(addRootUrl + "sms/" + what + "/" + phone)) {
				type = SMS;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Whichever dialog progressDialog currently refers to is the one closed; the
			// isFinishing check avoids touching a window that is going away.
			if (null != progressDialog && progressDialog.isShowing()
					&& !RegisterActivity.this.isFinishing()) {
				progressDialog.cancel();
			}
			// Each case is named for the picker that was chosen, and the reply holds the next
			// level down: INIT yields provinces, PROVINCE yields cities, CITY yields districts,
			// AREA yields schools.
			switch (type) {
			case INIT:
				try {
					provinceList = JsonParser.getProvinceList(result);
					// A null or empty list leaves the previous arrays in place, so the next picker
					// shows the last list that loaded, or none; parse errors are only logged.
					if (provinceList != null && provinceList.size() > 0) {
						int items = provinceList.size();
						itemsProvince = new CharSequence[items];
						itemsIdProvince = new CharSequence[items];
						for (int i = 0; i < items; i++) {
							itemsProvince[i] = provinceList.get(i).getName();
							itemsIdProvince[i] = provinceList.get(i).getId();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PROVINCE:
				try {
					cityList = JsonParser.getCityList(result);
					if (cityList != null && cityList.size() > 0) {
						int items = cityList.size();
						itemsCity = new CharSequence[items];
						itemsIdCity = new CharSequence[items];
						for (int i = 0; i < items; i++) {
							itemsCity[i] = cityList.get(i).getName();
							itemsIdCity[i] = cityList.get(i).getId();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CITY:
				try {
					areaList = JsonParser.getAreaList(result);
					if (areaList != null && areaList.size() > 0) {
						int items = areaList.size();
						itemsArea = new CharSequence[items];
						itemsIdArea = new CharSequence[items];
						for (int i = 0; i < items; i++) {
							itemsArea[i] = areaList.get(i).getName();
							itemsIdArea[i] = areaList.get(i).getId();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case AREA:
				try {
					schoolList = JsonParser.getSchoolList(result);
					if (schoolList != null && schoolList.size() > 0) {
						int items = schoolList.size();
						itemsSchool = new CharSequence[items];
						itemsIdSchool = new CharSequence[items];
						for (int i = 0; i < items; i++) {
							itemsSchool[i] = schoolList.get(i).getName();
							itemsIdSchool[i] = schoolList.get(i).getId();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The server's msg text is shown as it is; a missing msg key or a non-JSON body falls
			// to the generic failure toast.
			case SMS:
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String msg = jsonObject.getString("msg");
						Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						Toast.makeText(RegisterActivity.this,
								getResources().getString(R.string.get_code_fail), Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(RegisterActivity.this,
							getResources().getString(R.string.get_code_fail), Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	}

	/**
	 * Shows a list dialog of items; choosing entry n writes its name onto button and, for the
	 * first three levels, stores the matching id and requests the next level's list. type is
	 * passed in and captured by the callback because the choice happens later, after the field may
	 * have changed.
	 */
	public void getSpinnerData(String title, final Button button, final CharSequence[] items,
			final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The leading tab stays in the button text, which checkRegister later reads back
				// as school_name.
				button.setText("\t" + items[item]);
				String url;
				switch (type) {
				case PROVINCE:
					// The name and id arrays were filled by the same loop, so the same index gives
					// the chosen name's id.
					privince = (String) itemsIdProvince[item];
					url = addRootUrl + "city/list/" + privince;
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(url);
					} else {
						updateViewTask = null;
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(url);
					}
					break;
				case CITY:
					city = (String) itemsIdCity[item];
					url = addRootUrl + "district/list/" + city;
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(url);
					} else {
						updateViewTask = null;
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(url);
					}
					break;
				case AREA:
					area = (String) itemsIdArea[item];
					// The school request needs both the chosen city id and district id, e.g. city
					// 7 and area 12 give school/list/7/12.
					url = addRootUrl + "school/list/" + city + "/" + area;
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(url);
					} else {
						updateViewTask = null;
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(url);
					}
					break;
				// No request here: school is the last level, and these two fields are what
				// checkRegister checks and forwards.
				case SCHOOL:
					school = (String) itemsIdSchool[item];
					school_name = (String) itemsSchool[item];
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i("System.out", "" + msg.obj);
			// Only what == 1 is handled; the label is the current time followed by the reget_code
			// text, e.g. 42 then that text.
			if (msg.what == 1) {
				if (time <= 0) {
					mVerificationBtn.setText(getResources().getString(R.string.get_code));
					mVerificationBtn.setClickable(true);
				} else {
					String timeUpdate = time
							+ getResources().getString(R.string.reget_code);
					mVerificationBtn.setText(timeUpdate);
					mVerificationBtn.setClickable(false);
				}

			}
		}
	}

	/**
	 * Posts one message, decrements time, then sleeps a second, so starting from 60 it posts 61
	 * messages before time reaches -1 and the loop ends.
	 */
	class myThread extends Thread {
		@Override
		public void run() {
			// Resets the shared counter each time a new countdown begins.
			time = 60;
			while (time >= 0) {
				Message message = myHandler.obtainMessage();
				message.what = 1;
				myHandler.sendMessage(message);
				try {
					time--;
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
