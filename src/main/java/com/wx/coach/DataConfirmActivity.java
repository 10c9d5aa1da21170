/*
 * Shows registration details passed in by the previous screen for review, then submits them once
 * the user ticks an agreement box. onCreate calls getBundle before initParam and initDataList,
 * because both read the fields that getBundle fills. The list shows five label/value rows through
 * DataConfirmAdapter. Its footer text opens AgreementActivity, and its icon toggles select. The
 * confirm button posts the map via UpdateViewTask; codes "1" and "2" lead to LoginActivity, and
 * code "2" also clears saved credentials.
 */
package com.wx.coach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.coach.adapter.DataConfirmAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.DataConfirmEntity;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.net.HttpResult;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataConfirmActivity extends Activity implements View.OnClickListener {


	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private ImageView mAgreeImg;
	private TextView mTitleTx;
	private Button mConfirmApplyBtn;
	/**
	 * Obtained in onCreate before setListAdapter, which uses it to inflate the footer.
	 */
	private LayoutInflater inflater;
	private BaseAdapter adapter;
	private ListView mDataListView;
	private List<DataConfirmEntity> datalist = new ArrayList<DataConfirmEntity>();
	/**
	 * Filled by getBundle. sms, password and pwd_money are sent to the server but not shown in the
	 * list.
	 */
	private String name,pid,school_name,school_id,phone,sms,password,pwd_money,invite_code;
	/**
	 * Built once in onCreate, so each submit sends the values received at launch; it is read on
	 * the background thread.
	 */
	Map<String,String> map = new HashMap<String, String>();
	private ProgressDialog progressDialog = null;
	UpdateViewTask updateViewTask;
	/**
	 * Starts false, so confirm is refused until the icon has been tapped an odd number of times.
	 */
	boolean select = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_confirm);
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		getBundle();
		initParam();
		initDataList();
		setListAdapter();
	}
	public void initView(){
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mTitleTx = (TextView) findViewById(R.id.title_tx);
		mDataListView = (ListView) findViewById(R.id.datalist);
		mConfirmApplyBtn = (Button) findViewById(R.id.confirm_apply_btn);
		//标题的初始页面
		mTitleTx.setText(this.getResources().getString(R.string.data_confirm));

	    //设置点击事件
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mConfirmApplyBtn.setOnClickListener(this);
	}
	public void getBundle(){
		// The intent must carry extras; a missing key gives a null value.
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("name");
		pid = bundle.getString("pid");
		school_id = bundle.getString("school_id");
		phone = bundle.getString("phone");
		sms = bundle.getString("sms");
		password = bundle.getString("password");
		pwd_money = bundle.getString("pwd_money");
		invite_code = bundle.getString("invite_code");
		school_name = bundle.getString("school_name");
	}
	public void initDataList(){
		// Rows appear in this order: name, ID card number, school name, phone, invite code.
		DataConfirmEntity data1 = new DataConfirmEntity();
		data1.setKey(this.getResources().getString(R.string.name));
		data1.setValue(name);
		datalist.add(data1);

		DataConfirmEntity data2 = new DataConfirmEntity();
		data2.setKey(this.getResources().getString(R.string.idcard_number));
		data2.setValue(pid);
		datalist.add(data2);

		DataConfirmEntity data3 = new DataConfirmEntity();
		data3.setKey(this.getResources().getString(R.string.contain_driving));
		data3.setValue(school_name);
		datalist.add(data3);

		DataConfirmEntity data4 = new DataConfirmEntity();
		data4.setKey(this.getResources().getString(R.string.phone_number));
		data4.setValue(phone);
		datalist.add(data4);

		DataConfirmEntity data5 = new DataConfirmEntity();
		data5.setKey(this.getResources().getString(R.string.recommend_code));
		data5.setValue(invite_code);
		datalist.add(data5);
	}
	public void setListAdapter(){
		adapter = new DataConfirmAdapter(DataConfirmActivity.this, datalist);
		mDataListView.setAdapter(adapter);
		// Inflated without a parent and added as a list footer. Its two views use this activity as
		// listener, so taps are routed by id in onClick.
		View view = inflater.inflate(R.layout.agree, null, false);
		TextView mDataConfirmTx = (TextView) view.findViewById(R.id.agree_tx);
		mAgreeImg = (ImageView) view.findViewById(R.id.agree_icon);
		mDataConfirmTx.setOnClickListener(this);
		mAgreeImg.setOnClickListener(this);
		mDataListView.addFooterView(view);
	}
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.back_layout||view.getId() == R.id.back_img||view.getId() == R.id.back_tx){
			finish();
		}else if(view.getId() == R.id.agree_tx){
			Intent intent = new Intent();
			intent.setClass(DataConfirmActivity.this,AgreementActivity.class);
			startActivity(intent);
		}else if(view.getId() == R.id.agree_icon){
			// The icon shows the ticked box when select goes from false to true, and the empty box
			// on the way back.
			if(select){
				mAgreeImg.setImageResource(R.drawable.check_box_n);
			}else{
				mAgreeImg.setImageResource(R.drawable.check_box);
			}
			select = !select;
		}else if (view.getId() == R.id.confirm_apply_btn) {
			// The same guard as before: a new task starts only when none exists or the last one
			// has FINISHED.
			if(select){
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Loading Please wait...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				if (updateViewTask == null) {
					updateViewTask = new UpdateViewTask();
					updateViewTask.execute(Constants.REGESTER_URL);	
				} else {
					if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
						updateViewTask = null;
						updateViewTask = new UpdateViewTask();
						updateViewTask.execute(Constants.REGESTER_URL);	
					}
				}
			}else{
				// Without agreement, only the agree reminder toast appears.
				Toast.makeText(DataConfirmActivity.this, this.getResources().getString(R.string.agree), Toast.LENGTH_LONG).show();
			}
		}
	}
	public void initParam(){
		if(map!=null&&map.size()>0){
			map.clear();
		}
		map.put("name", name);
		map.put("pid", pid);
		map.put("school_id", school_id);
		map.put("phone", phone);
		map.put("sms", sms);
		map.put("password", password);
		map.put("pwd_money", pwd_money);
		// invite_code must be non-null here. For example, "" omits the key and sends seven fields,
		// while any other value sends eight.
		if(!invite_code.equals("")){
			map.put("invite_code", invite_code);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Cancels an unfinished registration post when the screen is destroyed; errors are
			// only logged.
			if (updateViewTask != null && updateViewTask.getStatus() != UpdateViewTask.Status.FINISHED){
				updateViewTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UpdateViewTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Posted with no extra headers. A null HttpResult leaves result as "".
			HttpResult httpResult = HttpRequest.HttpPost(params[0],
					map,Constants.TIME_OUT);
			String result = "";
			if(httpResult!=null){
				result = httpResult.getResult();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed only while it is showing and the activity is not finishing.
			if (progressDialog != null&&progressDialog.isShowing()&&!DataConfirmActivity.this.isFinishing()) {
				progressDialog.cancel();
			}
			if(result!=null&&!result.equals("")){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					// On success the server message is shown, then LoginActivity is opened with
					// CLEAR_TOP; this activity does not call finish itself.
					if(code.equals("1")){
						Toast.makeText(DataConfirmActivity.this, msg, Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(DataConfirmActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						DataConfirmActivity.this.startActivity(intent);
					}else if(code.equals("2")){
						// Code "2" clears the saved token, username and password before going to
						// login.
						SettingsStore.setLoginSettings(DataConfirmActivity.this, "");
						SettingsStore.setUsernameSettings(DataConfirmActivity.this, "");
						SettingsStore.setPasswordSettings(DataConfirmActivity.this, "");
						//重新登录
						Intent intent = new Intent();
						intent.setClass(DataConfirmActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						DataConfirmActivity.this.startActivity(intent);
					}else{
						Toast.makeText(DataConfirmActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Unparseable JSON shows register_fail. An empty result skips every branch and
					// shows no message.
					Toast.makeText(DataConfirmActivity.this, DataConfirmActivity.this.getResources().getString(R.string.register_fail), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}

	}
}
