/*
 * Shows the students booked on one schedule slot. onCreate reads the slot id and its display
 * labels from the launching Intent, binds an OrderDetailAdapter to the datalist field, shows a
 * progress dialog and starts UpdateViewTask. The task fetches the booking list by HTTP GET and, on
 * success, stores the raw reply through SettingsStore; initListViewData then reads that stored
 * text back, rebuilds datalist in place, and the adapter is notified. A session-expired reply
 * instead wipes the saved credentials and opens LoginActivity.
 */
package com.wx.coach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.coach.adapter.OrderDetailAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.StudentEntity;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.SettingsStore;
import com.wx.coach.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener{
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mTitleTx;
	private TextView mOrderDetailTx;
	private ListView mListView;
	
	private LayoutInflater inflater;
	private BaseAdapter adapter;
	
	/**
	 * The adapter is built on this exact list, so it is cleared and refilled, never reassigned.
	 */
	private List<StudentEntity> datalist = new ArrayList<StudentEntity>();
	private ProgressDialog progressDialog = null;
	UpdateViewTask updateViewTask;
	
	/**
	 * Appended to the request URL; overwritten in onCreate by the schedule_id extra.
	 */
	String schedule_id = "0";
	String time = "";
	String amPmNight = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		
		// Extras are read before initView because the header text is built from time and
		// amPmNight; a missing extra yields null, which string concatenation renders as "null".
		schedule_id = getIntent().getStringExtra("schedule_id");
		time = getIntent().getStringExtra("time");
		amPmNight = getIntent().getStringExtra("amPmNight");
		
		initView();
		setListViewAdapter();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		if (updateViewTask == null) {

			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.APPOINT_LIST_SCHEDUL_URL);
		} else if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
			updateViewTask = null;

			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.APPOINT_LIST_SCHEDUL_URL);

		}
	}
	
	
	public void initView(){
		mBackLayout = (RelativeLayout)findViewById(R.id.back_layout);
		mBackImg  = (ImageView)findViewById(R.id.back_img);
		mBackTx  = (TextView)findViewById(R.id.back_tx);
		mTitleTx  = (TextView)findViewById(R.id.title_tx);
		mOrderDetailTx = (TextView)findViewById(R.id.order_detail_tx);
		
		mListView = (ListView)findViewById(R.id.order_detail_listview);
		
		mTitleTx.setText(getResources().getString(R.string.order_detail));
		mOrderDetailTx.setText(time+amPmNight);
		
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
	}
	
	
	public void setListViewAdapter(){
		adapter = new OrderDetailAdapter(this,datalist);
		
		
		mListView.setAdapter(adapter);
	}
	/**
	 * Expects stored JSON shaped like
	 * {"data":[{"student":{"id","name","phone","address","photo_url"}}]}; an absent or empty
	 * stored string leaves datalist empty.
	 */
	public void initListViewData(){
		if(datalist != null && datalist.size()>0){
			datalist.clear();
		}
		
		String jsonStr = SettingsStore.getOrderDetailSettings(this);
		System.out.println("check order details:");
		Utils.systemoutSplitString(jsonStr, 2000);
		if(jsonStr != null && !jsonStr.equals("")){
			try {
				JSONObject json = new JSONObject(jsonStr);
				// getJSONArray throws when data is missing or not an array, and the catch then
				// leaves datalist cleared.
				JSONArray jsonData = json.getJSONArray("data");
				
				if(jsonData != null && !jsonData.equals("")){
					if(datalist != null && datalist.size()>0){
						datalist.clear();
					}
					for(int i=0;i<jsonData.length();i++){
						JSONObject jsonObj = jsonData.getJSONObject(i);
						JSONObject jsonStudent = jsonObj.optJSONObject("student");
						// Entries without a student object are skipped, so datalist may hold fewer
						// items than the array.
						if (jsonStudent == null) {
							continue; // a booking whose student is gone
						}
						// optString gives an empty string for any absent student field, so every
						// kept entry gets all five values.
						String id = jsonStudent.optString("id");
						String name = jsonStudent.optString("name");
						String phone = jsonStudent.optString("phone");
						String address = jsonStudent.optString("address");
						String photo_url = jsonStudent.optString("photo_url");
						
						
						if(datalist != null){
							StudentEntity studentEntity = new StudentEntity();
							
							studentEntity.setId(id);
							studentEntity.setName(name);
							studentEntity.setPhone(phone);
							studentEntity.setAddress(address);
							studentEntity.setPhoto_url(photo_url);
							
							datalist.add(studentEntity);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	
	private class UpdateViewTask extends AsyncTask<String, Void, String> {

		
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> header = new HashMap<String, String>();
			header.put("AccessToken", SettingsStore.getLoginSettings(OrderDetailActivity.this));
			
			String result ="";
			// The schedule id is appended directly to the base URL with no separator, so
			// schedule_id "15" adds "15" as the final characters of the base.
			result = HttpRequest.httpGet(params[0] +  schedule_id, header, Constants.TIME_OUT);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
	
			// Runs on the UI thread; the dialog is closed before the reply is examined, whatever
			// the outcome.
			if (progressDialog != null && progressDialog.isShowing()
					&& !isFinishing()) {
				progressDialog.cancel();
			}
			
			if (result != null && !result.equals("")) {
				 try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					
					// For code "1", the reply is stored first because initListViewData reads from
					// the settings store, not from result.
					if(code.equals("1")){
						SettingsStore.setOrderDetailSettings(OrderDetailActivity.this, result);
						initListViewData();
						adapter.notifyDataSetChanged();
					}else if(code.equals("2")){
						
						// For code "2", the saved token, username and password are set to empty
						// strings, then LoginActivity is opened with FLAG_ACTIVITY_CLEAR_TOP; this
						// activity itself is not finished here.
						SettingsStore.setLoginSettings(OrderDetailActivity.this, "");
						SettingsStore.setUsernameSettings(OrderDetailActivity.this, "");
						SettingsStore.setPasswordSettings(OrderDetailActivity.this, "");
						

						Intent intent = new Intent();
						intent.setClass(OrderDetailActivity.this, LoginActivity.class);
						
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else {
						// Any other code shows the server's msg field.
						Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Unparseable and empty replies both show the login_fail string.
					Toast.makeText(OrderDetailActivity.this,
							OrderDetailActivity.this.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
				

			}else{
				Toast.makeText(OrderDetailActivity.this,
						OrderDetailActivity.this.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG)
						.show();
			}

		}
	}
	
	@Override 
	public void onDestroy() { 
	     super.onDestroy();
		try{
			// Cancels with interruption a task that is still in flight; a finished task is left as
			// is.
			if(updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED){
				updateViewTask.cancel(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx){
			// 返回键
			finish();
		}else if(v.getId() == R.id.apply_btn){
			// Opens DataConfirmActivity without extras.
			Intent intent = new Intent();
			intent.setClass(this, DataConfirmActivity.class);
			startActivity(intent);
		}
	}

}
