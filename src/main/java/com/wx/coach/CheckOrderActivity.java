/*
 * Shows a coach's booking counts for four days, starting today, split into morning, afternoon and
 * night, for subject 2 or subject 3. onResume starts UpdateViewTask, which fetches the schedule
 * with the stored access token. On code "1" it caches the raw JSON in SettingsStore and calls
 * initListViewData. That method rebuilds the four blank day rows through initListData, then copies
 * in each record whose date and subject match. The subject buttons re-run the same parse from the
 * cache without a new request. All changes are made in place on datalist, which CheckOrderAdapter
 * shares.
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

import com.wx.coach.adapter.CheckOrderAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.CheckOrderEntity;
import com.wx.coach.entity.DayEntity;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.DateUtils;
import com.wx.coach.utils.SettingsStore;
import com.wx.coach.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mTitleTx;
	private TextView mOrderCurrentTx;
	private Button mClass2Btn;
	private Button mClass3Btn;
	
	private ListView mListView;
	/**
	 * Shared by reference with CheckOrderAdapter, so it must be cleared and refilled, never
	 * reassigned, or the list view would keep showing the old rows.
	 */
	private List<CheckOrderEntity> datalist = new ArrayList<CheckOrderEntity>(); 
	private BaseAdapter adapter;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog = null;
	
	UpdateViewTask updateViewTask;
	String time;
	String today = "";
	String tomorrow = "";
	String theDayAfterTomorrow = "";
	String theFourthDay = "";
	/**
	 * Selects which records initListViewData keeps and which number the header label shows;
	 * switched between SUBJECT2 and SUBJECT3 by the two buttons.
	 */
	String SUBJECT = "2";
	private final String SUBJECT2 = "2";
	private final String SUBJECT3 = "3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_order);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initListData();
		setListViewAdapter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A dialog left from an earlier resume is dismissed first, so only the newest one is held
		// in progressDialog and later closed by onPostExecute.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        
        // A new request starts only when no task exists or the last one has finished. If one is
        // still running, it will close the dialog just shown when it completes.
        if(updateViewTask == null){
        	updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.SCHEDULE_GET_URL);
        }else {
        	if(updateViewTask.getStatus() == AsyncTask.Status.FINISHED){
        		updateViewTask = null;
        		updateViewTask = new UpdateViewTask();
        		updateViewTask.execute(Constants.SCHEDULE_GET_URL);
        	}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void initView(){
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mTitleTx = (TextView) findViewById(R.id.title_tx);
		mOrderCurrentTx = (TextView) findViewById(R.id.order_current_tx);
		mListView = (ListView) findViewById(R.id.order_listview);
		mClass2Btn = (Button) findViewById(R.id.subject2_btn);
		mClass3Btn = (Button) findViewById(R.id.subject3_btn);
		
		mTitleTx.setText(getResources().getString(R.string.check_order));
		mOrderCurrentTx.setText(String.format(getResources().getString(R.string.current_order), SUBJECT));
		
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mClass2Btn.setOnClickListener(this);
		mClass3Btn.setOnClickListener(this);
	}
	
	public void setListViewAdapter(){
		// The adapter is built on the four placeholder rows from onCreate, so the list has rows
		// before the network reply arrives.
		adapter = new CheckOrderAdapter(CheckOrderActivity.this, datalist);
		mListView.setAdapter(adapter);
		View header = inflater.inflate(R.layout.check_order_list_item_header, null, false);
		mListView.addHeaderView(header);
	}
	
	/**
	 * Rebuilds the four days through initListData, which clears datalist again, so every call
	 * starts from zero counts. It then fills slots from the cached JSON. Example: a record with
	 * subject "2", which "1" and count "3", dated tomorrow, sets tomorrow's pm to "3" and its pm
	 * id, but only while SUBJECT is "2".
	 */
	public void initListViewData() {
		if (datalist != null && datalist.size() > 0) {
			datalist.clear();
		}

		String jsonStr = SettingsStore.getCheckOrderSettings(this);
		initListData();
		// With nothing cached yet, the rows stay at the zero counts set by initListData.
		if (jsonStr != null && !jsonStr.equals("")) {
			try {
				JSONObject result = new JSONObject(jsonStr);
				JSONArray jsonData = result.getJSONArray("data");
				if (jsonData != null && !jsonData.equals("")) {
					JSONObject json;
					String id;
					String date;
					String count;
					String subject;
					String which;
					for (int i = 0; i < jsonData.length(); i++) {
						json = jsonData.getJSONObject(i);
						id = json.optString("id");
						date = json.optString("date");
						count = json.optString("count");
						subject = json.optString("subject");
						which = json.optString("which");
						
						String tempDate = DateUtils.subStringDate(date); // date part, compared with yyyy-MM-dd
						if (tempDate != null && !tempDate.equals("")) {
							// Records dated outside the four shown days match no row and are
							// dropped. The break stops at the first day that takes the record.
							for (int j = 0; j < datalist.size(); j++) {
								if (tempDate.equals(datalist.get(j).getTime())) {
									if (SUBJECT.equals(subject)) {
										// A which value other than "0", "1" or "2" leaves the row
										// unchanged and the search continues with the later days.
										if (which != null && !which.equals("")) {
											// which: 0 上午 1 下午 2 晚上
											if (which.equals("0")) {
												datalist.get(j).setAm(count);
												datalist.get(j).getDayEntity().setAmId(id);
												break;
											} else if (which.equals("1")) {
												datalist.get(j).setPm(count);
												datalist.get(j).getDayEntity().setPmId(id);
												break;
											} else if (which.equals("2")) {
												datalist.get(j).setNight(count);
												datalist.get(j).getDayEntity().setNightId(id);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
			// Cancelling an unfinished task keeps onPostExecute from running against this finished
			// activity.
			if (updateViewTask != null
					&& updateViewTask.getStatus() != UpdateViewTask.Status.FINISHED) {
				updateViewTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Dates come from the current clock on each call, so a refresh after midnight shifts the four
	 * days forward. Each row gets its own DayEntity so that initListViewData can store per-slot
	 * ids on it.
	 */
	public void initListData(){
		if(datalist != null ){
			if(datalist.size() > 0){
				datalist.clear();
			}
			today = DateUtils.dateToString(new Date(), "yyyy-MM-dd");
			tomorrow = DateUtils.laterTodayDate("yyyy-MM-dd", 1);
			theDayAfterTomorrow = DateUtils.laterTodayDate("yyyy-MM-dd", 2);
			theFourthDay = DateUtils.laterTodayDate("yyyy-MM-dd", 3);
			
			CheckOrderEntity checkOrderEntity = new CheckOrderEntity();
			DayEntity dayEntity = new DayEntity();
			checkOrderEntity.setSchedule_id("0");
			checkOrderEntity.setTime(today);
			checkOrderEntity.setAm("0");
			checkOrderEntity.setPm("0");
			checkOrderEntity.setNight("0");
			checkOrderEntity.setDayEntity(dayEntity);
			datalist.add(checkOrderEntity);
			
			CheckOrderEntity checkOrderEntity1 = new CheckOrderEntity();
			DayEntity dayEntity1 = new DayEntity();
			checkOrderEntity1.setSchedule_id("0");
			checkOrderEntity1.setTime(tomorrow);
			checkOrderEntity1.setAm("0");
			checkOrderEntity1.setPm("0");
			checkOrderEntity1.setNight("0");
			checkOrderEntity1.setDayEntity(dayEntity1);
			datalist.add(checkOrderEntity1);
			
			CheckOrderEntity checkOrderEntity2 = new CheckOrderEntity();
			DayEntity dayEntity2 = new DayEntity();
			checkOrderEntity2.setSchedule_id("0");
			checkOrderEntity2.setTime(theDayAfterTomorrow);
			checkOrderEntity2.setAm("0");
			checkOrderEntity2.setPm("0");
			checkOrderEntity2.setNight("0");
			checkOrderEntity2.setDayEntity(dayEntity2);
			datalist.add(checkOrderEntity2);
			
			CheckOrderEntity checkOrderEntity3 = new CheckOrderEntity();
			DayEntity dayEntity3 = new DayEntity();
			checkOrderEntity3.setSchedule_id("0");
			checkOrderEntity3.setTime(theFourthDay);
			checkOrderEntity3.setAm("0");
			checkOrderEntity3.setPm("0");
			checkOrderEntity3.setNight("0");
			checkOrderEntity3.setDayEntity(dayEntity3);
			datalist.add(checkOrderEntity3);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx){
			finish();
		}else if(v.getId() == R.id.apply_btn){
			Intent intent = new Intent();
			intent.setClass(CheckOrderActivity.this, DataConfirmActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.subject2_btn){
			// Only the label, button backgrounds and rows change here; no new request is sent,
			// because the rows are re-parsed from the cached response.
			SUBJECT = SUBJECT2;
			mOrderCurrentTx.setText(String.format(getResources().getString(R.string.current_order), SUBJECT));
			mClass2Btn.setBackgroundResource(R.drawable.login);
			mClass3Btn.setBackgroundResource(R.drawable.register);
			initListViewData();
			adapter.notifyDataSetChanged();
		}else if(v.getId() == R.id.subject3_btn){
			SUBJECT = SUBJECT3;
			mOrderCurrentTx.setText(String.format(getResources().getString(R.string.current_order), SUBJECT));
			mClass2Btn.setBackgroundResource(R.drawable.register);
			mClass3Btn.setBackgroundResource(R.drawable.login);
			initListViewData();
			adapter.notifyDataSetChanged();
		}
	}
	
	private class UpdateViewTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> header = new HashMap<String, String>();
			
			// The token saved at login is sent as the AccessToken header.
			header.put("AccessToken", SettingsStore.getLoginSettings(CheckOrderActivity.this));
			String result = HttpRequest.httpGet(params[0], header, Constants.TIME_OUT);
			// An exception from this call is caught, so the response is still returned to
			// onPostExecute.
			try {
				Utils.systemoutSplitString(result, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is touched only while it shows and the activity is not finishing.
			if (progressDialog != null && progressDialog.isShowing() && !CheckOrderActivity.this.isFinishing()) {
				progressDialog.cancel();
			}

			if (result != null && !result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");

					// The raw response is stored before parsing, so initListViewData, and later
					// subject switches, read it back from SettingsStore.
					if (code.equals("1")) { 
						SettingsStore.setCheckOrderSettings(CheckOrderActivity.this, result);
						initListViewData();
						adapter.notifyDataSetChanged();
					} else if (code.equals("2")) { // 身份验证失败，登录凭证失效
						// Code "2" clears the saved token, username and password, then opens
						// LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
						SettingsStore.setLoginSettings(CheckOrderActivity.this, "");
						SettingsStore.setUsernameSettings(CheckOrderActivity.this, "");
						SettingsStore.setPasswordSettings(CheckOrderActivity.this, "");
						Intent intent = new Intent();
						intent.setClass(CheckOrderActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(CheckOrderActivity.this, msg,Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(CheckOrderActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CheckOrderActivity.this, getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
			}
		}
	}
}
