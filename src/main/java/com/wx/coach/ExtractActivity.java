/*
 * Runs the withdrawal screen. It checks an amount and a withdrawal password, binds an Alipay
 * account with an SMS code, and sends every request through one reusable UpdateViewTask. Click
 * handlers fill shared fields such as money, platform, alipay and sms, and initParam or
 * bindingParam copy them into the parms map that the task posts. The background step records which
 * request ran in type and its outcome in fields like exact_success or binding. onPostExecute then
 * reads those fields on the UI thread to show messages, refresh the profile from ME_URL, or send
 * the user back to login.
 */
package com.wx.coach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.wx.coach.utils.MD5;
import com.wx.coach.utils.PersonalEntityManager;
import com.wx.coach.utils.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* @ClassName: ExtractActivity 
* @Description: 提取
*/
public class ExtractActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mBackLayout; // 返回上一级

	private ImageView mBackImg; // 返回图标

	private TextView mBackTx; // 返回

	private TextView mTitleTx; // 标题

	private EditText mEditText; // 余额

	private EditText mExtractPasswordTx; // 提现密码

	private Button mAlipayBtn; // 绑定按钮事件

	private Button mExactBtn; // 立即提取的按钮事件

	private RelativeLayout mAlipayLayout; // 支付宝布局

	private ImageView mAlipayImg;

	/**
	 * Each request method replaces this with a new dialog, and onPostExecute dismisses whichever
	 * one is stored at that moment.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Request body for the next POST. It is rebuilt by initParam and bindingParam and read on the
	 * background thread, so it must be filled before the task is executed.
	 */
	Map<String, String> parms = null;

	/**
	 * Only one task is kept at a time. Request methods check its status before starting another,
	 * and onDestroy cancels it if it has not finished.
	 */
	UpdateViewTask updateViewTask;

	/**
	 * The default is overwritten with the text of the amount field whenever the withdraw button is
	 * tapped.
	 */
	String money = "100"; // 提现余额

	String platform = "0"; // 支付平台，只能为0表示支付宝

	/**
	 * Inserted into the SMS URL between Constants.SMS_URL and the phone number, for example
	 * SMS_URL + "0" + "/" + phone.
	 */
	private String what = "0";

	/**
	 * Written in doInBackground and read in onPostExecute to pick the result handling. Its values
	 * match the EXACT, BINDING, PERSONAL_DATA and OTHER_TYPE constants.
	 */
	int type = 0; // 0:提现

	// 1:绑定支付宝
	// 2:刷新数据

	private final int EXACT = 0;

	private final int BINDING = 1;

	private final int PERSONAL_DATA = 2;

	/**
	 * Used for any URL other than withdraw, Alipay binding or ME_URL, such as the SMS code
	 * request, which needs no follow-up handling.
	 */
	private final int OTHER_TYPE = 3;

	String account;

	String alipay = "";// 支付宝账号

	String phone = "";// 电话号码

	String sms;// 验证码

	String extract_pasword = "";// 提现密码

	/**
	 * Set true only when the binding response code is "1". onPostExecute then marks the bind
	 * button as bound.
	 */
	boolean binding = false;

	/**
	 * Set from the withdrawal response. When true, onPostExecute starts a profile refresh.
	 */
	boolean exact_success = false;

	boolean refresh_success = false;

	/**
	 * Raw code from the withdrawal response. "1" means success, and "2" makes onPostExecute clear
	 * the saved login data and open LoginActivity.
	 */
	String exact_code = "";

	/**
	 * Server message shown in a toast when binding fails.
	 */
	String bindingFail = "";

	String exact_msg = "";

	PersonalEntityManager personalEntityManager;

	/**
	 * Cached profile. Its Alipay value decides whether the bind button is active, and a profile
	 * refresh replaces it.
	 */
	PersonalEntity personalEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extract);
		personalEntityManager = PersonalEntityManager.getInstance();
		// The profile must be loaded before initView, because initView reads its Alipay field.
		personalEntity = personalEntityManager.getPersonalEntity();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling an unfinished task means AsyncTask will not call onPostExecute, which would
		// otherwise touch the views of this destroyed activity.
		try {
			if (updateViewTask != null) {
				if (updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
					updateViewTask.cancel(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: initView
	 * @Description: 初始化控件
	 * @return void
	 */
	public void initView() {
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mTitleTx = (TextView) findViewById(R.id.title_tx);
		mEditText = (EditText) findViewById(R.id.select_banlance_edt);
		mExtractPasswordTx = (EditText) findViewById(R.id.extract_password_edt);
		mAlipayBtn = (Button) findViewById(R.id.alipay_btn);
		mExactBtn = (Button) findViewById(R.id.immediately_exact_btn);
		mAlipayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
		mAlipayImg = (ImageView) findViewById(R.id.alipay_img);

		// Alipay is preselected because "0" is the only platform value this screen assigns.
		mAlipayImg.setImageResource(R.drawable.tixian_radio_h);

		mTitleTx.setText(getResources().getString(R.string.withdrawal));

		if (personalEntity != null) {
			String alipay = personalEntity.getAlipay();

			// Null, empty and the literal text "null" all count as not bound. A bound account
			// makes the button unclickable, so the binding dialog cannot be opened.
			if (alipay == null || alipay.equals("") || alipay.equals("null")) {

				mAlipayBtn.setText(getResources().getString(R.string.binding));
				mAlipayBtn.setBackgroundResource(R.drawable.tixian_btn_h);
				mAlipayBtn.setClickable(true);
			} else {
				mAlipayBtn.setText(getResources().getString(R.string.binded));
				mAlipayBtn.setBackgroundResource(R.drawable.tixian_btn_n);
				mAlipayBtn.setClickable(false);
			}
		}

		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mAlipayLayout.setOnClickListener(this);
		mExactBtn.setOnClickListener(this);
		mAlipayBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img
				|| v.getId() == R.id.back_tx) {
			finish();
		} else if (v.getId() == R.id.immediately_exact_btn) {// 立即提现

			// Copies both inputs into fields, treating a null Editable as empty, so initParam can
			// validate them without touching the views.
			if (mEditText.getText() == null) {
				money = "";
			} else {
				money = mEditText.getText().toString();
			}
			if (mExtractPasswordTx.getText() == null) {
				extract_pasword = "";
			} else {
				extract_pasword = mExtractPasswordTx.getText().toString();
			}
			initParam();
		} else if (v.getId() == R.id.alipay_layout) {

			// Reselecting the Alipay option only restores the radio image and the platform code.
			mAlipayImg.setImageResource(R.drawable.tixian_radio_h);
			platform = "0";
		} else if (v.getId() == R.id.alipay_btn) {

			// Rechecks the cached profile on each tap. If personalEntity is null, the tap does
			// nothing.
			if (personalEntity != null) {

				String alipay = personalEntity.getAlipay();

				if (alipay == null || alipay.equals("") || alipay.equals("null")) {
					mAlipayBtn.setText(getResources()
							.getString(R.string.binding));
					mAlipayBtn.setBackgroundResource(R.drawable.tixian_btn_h);
					mAlipayBtn.setClickable(true);
					alertBindingDialog();
				} else {
					mAlipayBtn.setText(getResources()
							.getString(R.string.binded));
					mAlipayBtn.setBackgroundResource(R.drawable.tixian_btn_n);
					mAlipayBtn.setClickable(false);
				}
			}

		}
	}

	/**
	 * @Title: initParam
	 * @Description: 初始提现参数
	 * @return void
	 */
	public void initParam() {

		// Checks stop at the first failure: empty amount, then amount format, then empty password.
		// The pattern accepts only positive whole numbers with no leading zero, so "100" passes
		// while "0", "05" and "10.5" are rejected.
		if (money == null || money.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.money_null),
					Toast.LENGTH_LONG).show();
		} else if (!money.matches("^[1-9]\\d*$")) {
			Toast.makeText(this,
					getResources().getString(R.string.money_wrong),
					Toast.LENGTH_LONG).show();
		} else if (extract_pasword == null || extract_pasword.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.password_money_null),
					Toast.LENGTH_LONG).show();
		} else {

			if (parms != null && parms.size() > 0) {
				parms.clear();
				parms = null;
			}
			// A fresh map replaces the old body, so no keys left over from a binding request reach
			// the withdrawal call.
			parms = new HashMap<String, String>();
			parms.put("money", money);
			parms.put("platform", platform);
			// Only the MD5 digest of the password goes into the request body.
			parms.put("password", MD5.md5(extract_pasword));

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading Please wait...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			// A request starts only when no task exists or the last one is FINISHED. While one is
			// still running, this tap sends nothing.
			if (updateViewTask == null) {
				updateViewTask = new UpdateViewTask();
				updateViewTask
						.execute(Constants.ACCOUNT_WITHDRAW_URL);
			} else {
				if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
					updateViewTask = null;
					updateViewTask = new UpdateViewTask();
					updateViewTask
							.execute(Constants.ACCOUNT_WITHDRAW_URL);
				}
			}

		}
	}

	/**
	 * @Title: getCode
	 * @Description: 获取验证码
	 * @param phone
	 */
	public void getCode(String phone) {
		// Sends a GET to SMS_URL + what + "/" + phone. doInBackground matches this URL to none of
		// its named constants, so it runs as OTHER_TYPE with no follow-up.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		if (updateViewTask == null) {
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.SMS_URL + what + "/" + phone);
		} else {
			if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateViewTask = null;
				updateViewTask = new UpdateViewTask();
				updateViewTask.execute(Constants.SMS_URL + what + "/" + phone);
			}
		}
	}

	/**
	 * @Title: bindingParam
	 * @Description: 绑定方法体
	 * @return void
	 */
	public void bindingParam() {

		if (parms != null && parms.size() > 0) {
			parms.clear();
			parms = null;
		}
		// The body holds only the account and the SMS code. The phone number is used only to
		// request that code.
		parms = new HashMap<String, String>();
		parms.put("account", alipay);
		parms.put("sms", sms);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		if (updateViewTask == null) {
			updateViewTask = new UpdateViewTask();
			updateViewTask
					.execute(Constants.ACCOUNT_ALIPAY_URL);
		} else {
			if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateViewTask = null;
				updateViewTask = new UpdateViewTask();
				updateViewTask
						.execute(Constants.ACCOUNT_ALIPAY_URL);
			}
		}
	}

	/**
	 * @Title: alertBindingDialog
	 * @Description: 绑定账户
	 * @return void
	 */
	public void alertBindingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.binding, null);

		// The views are final so that the anonymous listeners below can read them when the buttons
		// are pressed.
		final EditText mAlipayEdt = (EditText) view
				.findViewById(R.id.alipay_edt);
		final EditText mPhoneEdt = (EditText) view.findViewById(R.id.phone_edt);
		final EditText mCodeEdt = (EditText) view.findViewById(R.id.code_edt);
		final Button mCodeBtn = (Button) view.findViewById(R.id.code_btn);

		mCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the phone number at the moment the code button is tapped, and requests a
				// code only when the number is non-empty.
				if (mPhoneEdt.getText() == null) {
					phone = "";
				} else {
					phone = mPhoneEdt.getText().toString();
				}
				if (phone == null || phone.equals("")) {
					Toast.makeText(
							ExtractActivity.this,
							getResources().getString(R.string.phone_null),
							Toast.LENGTH_LONG).show();
				} else {
					getCode(phone);
				}
			}
		});

		builder.setView(view);

		builder.setPositiveButton(
				getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// All three fields are read again on confirm. Checks then stop at the
						// first empty one, in the order account, phone, code, and only when all
						// are filled does bindingParam send the request.
						if (mAlipayEdt.getText() == null) {
							alipay = "";
						} else {
							alipay = mAlipayEdt.getText().toString();
						}
						if (mPhoneEdt.getText() == null) {
							phone = "";
						} else {
							phone = mPhoneEdt.getText().toString();
						}
						if (mCodeEdt.getText() == null) {
							sms = "";
						} else {
							sms = mCodeEdt.getText().toString();
						}
						if (alipay == null || alipay.equals("")) {
							Toast.makeText(
									ExtractActivity.this,
									getResources()
											.getString(R.string.alipay_null),
									Toast.LENGTH_LONG).show();
						} else if (phone == null || phone.equals("")) {
							Toast.makeText(
									ExtractActivity.this,
									getResources().getString(R.string.phone_null),
									Toast.LENGTH_LONG).show();
						} else if (sms == null || sms.equals("")) {
							Toast.makeText(
									ExtractActivity.this,
									getResources().getString(R.string.sms_null),
									Toast.LENGTH_LONG).show();
						} else {
							bindingParam();
							dialog.cancel();
						}
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/** 
	 * @ClassName: UpdateViewTask 
	 * @Description: 访问网络数据
	 */
	private class UpdateViewTask extends AsyncTask<String, Void, String> {

		/**
		 * Chooses the request by comparing the URL with known constants. Withdraw and Alipay
		 * binding are POSTs carrying the AccessToken header and parms, ME_URL is a GET with the
		 * header, and anything else is a GET without it. This runs off the UI thread and only sets
		 * fields; views change in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {

			String result = "";
			Map<String, String> header = new HashMap<String, String>();
			// The token comes from the stored login settings and is sent on every request except
			// the last branch.
			header.put("AccessToken",
					SettingsStore.getLoginSettings(ExtractActivity.this));

			if (params[0].equals(Constants.ACCOUNT_WITHDRAW_URL)) {
				type = EXACT;

				HttpResult httpReulst = HttpRequest.HttpPost(params[0],
						header, parms, Constants.TIME_OUT);

				if (httpReulst != null && !httpReulst.equals("")) {
					result = httpReulst.getResult();
					if (result != null && !result.equals("")) {

						try {
							JSONObject jsonObject = new JSONObject(result);
							// optString returns "" for a missing key, so a response without a code
							// is treated as a failure.
							exact_code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (exact_code.equals("1")) {
								exact_success = true;
								exact_msg = msg;
							} else {
								exact_success = false;
								exact_msg = msg;
							}

						} catch (JSONException e) {
							// If the body is not valid JSON, exact_success and exact_msg keep
							// whatever values they had before.
							e.printStackTrace();
						}
					} else {
						// An empty body sets failure with the generic withdrawal-failed text.
						exact_success = false;
						exact_msg = getResources().getString(R.string.exact_fail);
					}
				} else {
					exact_success = false;
					exact_msg = getResources().getString(R.string.exact_fail);
				}

			} else if (params[0].equals(Constants.ACCOUNT_ALIPAY_URL)) {
				type = BINDING;
				HttpResult httpReulst = HttpRequest.HttpPost(params[0],
						header, parms, Constants.TIME_OUT);

				if (httpReulst != null && !httpReulst.equals("")) {
					result = httpReulst.getResult();
					if (result != null && !result.equals("")) {
						try {

							JSONObject jsonObject = new JSONObject(result);
							// Only code "1" counts as bound. Any other code keeps the server
							// message for the failure toast.
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (code.equals("1")) {
								binding = true;
							} else {
								binding = false;
								bindingFail = msg;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (params[0].equals(Constants.ME_URL)) {
				// The raw body is returned as-is and parsed twice: once for the status code and
				// once into a PersonalEntity.
				result = HttpRequest.httpGet(params[0], header, Constants.TIME_OUT);
				System.out.println("me:" + result);
				type = PERSONAL_DATA;
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.optString("code");
						if (code.equals("1")) {
							refresh_success = true;
						} else {
							refresh_success = false;
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					try {
						// This parse is separate from the code check, so the manager receives the
						// new entity whenever getPerson returns without throwing, whatever the
						// code was.
						personalEntity = JsonParser.getPerson(result);
						personalEntityManager.setPersonalEntity(personalEntity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any other URL is fetched without the AccessToken header and its body is not
				// parsed.
				result = HttpRequest.httpGet(params[0], Constants.TIME_OUT);
				type = OTHER_TYPE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed only if it is showing and the activity is not finishing.
			if(progressDialog != null){
				if(progressDialog.isShowing() && !isFinishing()){
					progressDialog.cancel();
				}
			}
				
			// Branches on the type recorded by doInBackground for this run.
			switch (type) {
			case EXACT: // 0:提现
				
				Toast.makeText(ExtractActivity.this, exact_msg,
						Toast.LENGTH_LONG).show();
				// A successful withdrawal triggers a GET of ME_URL so the cached profile is
				// reloaded.
				if (exact_success) {
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.ME_URL);
					} else {

						// Any task still referenced is cancelled if unfinished and then replaced,
						// because an AsyncTask instance can execute only once.
						if (updateViewTask != null) {
							if (updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
								updateViewTask.cancel(true);
							}
						}
						updateViewTask = null;
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.ME_URL);
					}
				} else {
					// Code "2" clears the stored token, username and password before returning to
					// login.
					if (exact_code.equals("2")) {
						SettingsStore.setLoginSettings(ExtractActivity.this, "");
						SettingsStore
								.setUsernameSettings(ExtractActivity.this, "");
						SettingsStore
								.setPasswordSettings(ExtractActivity.this, "");
						Intent intent = new Intent();
						intent.setClass(ExtractActivity.this,
								LoginActivity.class);
						// CLEAR_TOP removes any activities above an existing LoginActivity in the
						// back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				break;
			case BINDING: // 1:绑定支付宝

				// On success the button shows the bound label and stops taking taps, then the
				// profile is refreshed through ME_URL.
				if (binding) {
					mAlipayBtn.setText(getResources().getString(
							R.string.binded));
					mAlipayBtn.setClickable(false);
					if (updateViewTask == null) {
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.ME_URL);
					} else {

						if (updateViewTask != null) {
							if (updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
								updateViewTask.cancel(true);
							}
						}
						updateViewTask = null;
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.ME_URL);
					}
				} else {
					// On failure the message kept from the binding response is shown.
					Toast.makeText(ExtractActivity.this, bindingFail,
							Toast.LENGTH_LONG).show();
				}
				break;
			// The SMS request and the profile refresh need no UI work here, since the refresh
			// already stored its profile in the background.
			case OTHER_TYPE: // 3:其他

				break;
			case PERSONAL_DATA: // 2:刷新数据

				break;
			default:
				break;
			}
		}
	}
}
