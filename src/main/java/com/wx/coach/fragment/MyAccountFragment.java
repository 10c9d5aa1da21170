/*
 * Shows the coach's account balance and a list of account entries, loaded from the server for one
 * category at a time. onCreateView builds the list over the shared datalist and starts
 * UpdateViewTask, which sends the selected type as a path segment. The task's onPostExecute
 * rebuilds datalist in place and refreshes the adapter, or sends the user back to login when the
 * server answers code 2. Picking a category in alertSelectDialog sets type and starts a new load,
 * and the withdraw button opens ExtractActivity only when a balance string is present.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.coach.ExtractActivity;
import com.wx.coach.LoginActivity;
import com.wx.coach.R;
import com.wx.coach.adapter.MyAccountAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.MyAccountEntity;
import com.wx.coach.entity.PersonalEntity;
import com.wx.coach.interfaces.BaseCallbacksInterface;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.DateUtils;
import com.wx.coach.utils.PersonalEntityManager;
import com.wx.coach.utils.SettingsStore;
import com.wx.coach.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onAttach by casting the host activity; it stays null if the host does not implement
	 * the interface.
	 */
	public BaseCallbacksInterface baseCallbacks;
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;	 
	private TextView mTitleTx;
	private ListView mListView;
	/**
	 * The same list instance is handed to MyAccountAdapter, so every load must change it in place
	 * (clear and add) rather than replace it, or the adapter would keep showing the old list.
	 */
	private List<MyAccountEntity> datalist = new ArrayList<MyAccountEntity>();
	BaseAdapter adapter;
	private Button mExactBtn;
	private Button mCategoryBtn;
	PersonalEntity personalEntity;
	PersonalEntityManager personalEntityManager;
	private final int CLASS_TYPE = 1;
	private final int FAVORATE_TYPE = 2;
	private final int WITHDRAWAL_TYPE = 3;
	private final int TEST_PASS_TYPE = 4;
	private final int RETEST_TYPE = 5;
	private TextView mRemainingBanlanceTx;
	/**
	 * Balance text copied from PersonalEntity; an empty or null value blocks the withdraw button
	 * in onClick.
	 */
	String blance = "";
	/**
	 * Label of the picked category, but onPostExecute also overwrites it with each parsed row's
	 * label.
	 */
	String category = "";
	/**
	 * Kept so a new load can check whether the last one has finished and onDestroy can cancel it.
	 */
	UpdateViewTask updateViewTask;
	
	/**
	 * Always points at the most recently shown dialog, which is the only one onPostExecute can
	 * dismiss.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Category number sent in the request path: 0 on the first load, then 1 to 5 from the picker
	 * (item index plus one).
	 */
	int type = 0;	 
	
	/**
	 * Reads the profile before onCreateView runs, because onCreateView uses personalEntity to show
	 * the balance.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personalEntityManager = PersonalEntityManager.getInstance();
		personalEntity = personalEntityManager.getPersonalEntity();
		category = getResources().getString(R.string.exact_type1);
    }
 
    /**
     * A failed cast is only printed, leaving baseCallbacks null.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	baseCallbacks = (BaseCallbacksInterface) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Re-reads the profile from the manager on every resume, so the label follows any balance
     * change made while the fragment was paused; the label already exists because onCreateView
     * runs before onResume.
     */
    public void onResume(){
    	super.onResume();
    	personalEntityManager = PersonalEntityManager.getInstance();
		personalEntity = personalEntityManager.getPersonalEntity();
		if(personalEntity != null){	
			blance = personalEntity.getBalance();			
			mRemainingBanlanceTx.setText(blance);	
		 
		}
    }
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.my_account, container,false);
        
        mBackLayout = (RelativeLayout)view.findViewById(R.id.back_layout);
        mBackImg = (ImageView)view.findViewById(R.id.back_img);
        mBackTx = (TextView)view.findViewById(R.id.back_tx);
        
        mTitleTx = (TextView)view.findViewById(R.id.title_tx);
        mListView = (ListView)view.findViewById(R.id.datalist);
        mExactBtn = (Button)view.findViewById(R.id.exact_btn);
        mCategoryBtn = (Button)view.findViewById(R.id.category_btn);
        mRemainingBanlanceTx = (TextView)view.findViewById(R.id.remaining_banlance_money_tx);
        
        mTitleTx.setText(getResources().getString(R.string.my_account));
		mBackImg.setImageResource(R.drawable.menu);

		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);	
		mExactBtn.setOnClickListener(this);	
		mCategoryBtn.setOnClickListener(this);
		
		// The adapter is bound to the still-empty datalist; entries appear later when the task
		// fills it and calls notifyDataSetChanged.
		setListAdapter();
		if(personalEntity != null){	
			blance = personalEntity.getBalance();			
			mRemainingBanlanceTx.setText(blance);	
		 
		}
		
		progressDialog = new ProgressDialog(this.getActivity());
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		
		// If a previous task is still pending or running, no new task starts, yet the new dialog
		// is still shown; that earlier task's onPostExecute dismisses it through the
		// progressDialog field.
		if (updateViewTask == null) {				
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.ACCOUNT_DETAIL_URL);
		} else {

			if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateViewTask = null;
				updateViewTask = new UpdateViewTask();
				updateViewTask.execute(Constants.ACCOUNT_DETAIL_URL);
			}
		}
        
        return view;
	}	
	
	/**
	 * Replaces the list contents with nine identical sample entries (loop runs for i from 1 to 9).
	 */
	public void initListViewData(){
		if(datalist != null && datalist.size() > 0){
			datalist.clear();
		}
		
		for(int i = 1;i < 10;i++){
			MyAccountEntity myAccountEntity = new MyAccountEntity();
			myAccountEntity.setTime("7.1");
			myAccountEntity.setCategory("科目2");
			myAccountEntity.setAmount("1000");
			myAccountEntity.setIntroduction("练车");
			datalist.add(myAccountEntity);
		}
		
	}
	
	public void setListAdapter(){		
		adapter = new MyAccountAdapter(this.getActivity(),datalist);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx){
			
			baseCallbacks.actionMenuClick();
		
		}else if(v.getId() == R.id.exact_btn){
			
			// Only an empty or null balance is refused here; the amount itself is not checked.
			if(blance == null || blance.equals("")){
				Toast.makeText(this.getActivity(), getResources().getString(R.string.balance_not_enough),
						Toast.LENGTH_LONG).show();
				return;
			}
			
			Intent intent = new Intent();
			intent.setClass(this.getActivity(), ExtractActivity.class);
			startActivity(intent);
			
		}else if(v.getId() == R.id.category_btn){
			alertSelectDialog();			
		}
	}	
	
	/**
	 * The five labels come from exact_type1 to exact_type5, so the chosen index 0 to 4 maps to
	 * type 1 to 5.
	 */
	public void alertSelectDialog(){
		final CharSequence[] items = {getResources().getString(R.string.exact_type1),
				getResources().getString(R.string.exact_type2),
				getResources().getString(R.string.exact_type3),
				getResources().getString(R.string.exact_type4),
				getResources().getString(R.string.exact_type5)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        category = items[item].toString();
		        // For example, picking the third label gives item 2, so type becomes 3 and the
		        // request path starts with "3/".
		        type = item + 1;
		        progressDialog = new ProgressDialog(MyAccountFragment.this.getActivity());
				progressDialog.setMessage("Loading Please wait...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				
				if (updateViewTask == null) {				
					updateViewTask = new UpdateViewTask();
					updateViewTask.execute(Constants.ACCOUNT_DETAIL_URL);
				} else {
					// a load still running is followed by this one, not dropped
					updateViewTask = null;
					updateViewTask = new UpdateViewTask();
					updateViewTask.execute(Constants.ACCOUNT_DETAIL_URL);
				}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	private class UpdateViewTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) { 
						
			Map<String, String> header = new HashMap<String, String>();
			header.put("AccessToken", SettingsStore.getLoginSettings(getActivity()));		
			// Appends type, offset 0 and count 100, so type 3 yields URL + "3/0/100"; the URL
			// constant must end where these segments can follow.
			String pathVariable = type + "/" + "0" + "/" + "100";
			String result = HttpRequest.httpGet(params[0] + pathVariable, header,Constants.TIME_OUT);				
			System.out.println("myAcount detail:"+result);	
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
					
			// Skips dismissing when the activity is finishing, so the dialog is not touched on a
			// window that is going away.
			if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
				progressDialog.cancel();
			}
			
			// An empty or null response is reported with the login_fail text.
			if(result == null || result.equals("")){				
				Toast.makeText(getActivity(), 
						getResources().getString(R.string.login_fail),
						Toast.LENGTH_LONG).show();				
			}else{
				Utils.systemoutSplitString(result, 2000);
				try {
					JSONObject jsonObject = new JSONObject(result);				
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					// Code 1 carries data, code 2 means the session is no longer valid, and any
					// other code shows the server's msg.
					if (code.equals("1")) {
						try {
							JSONArray jsonData = jsonObject.optJSONArray("data");
							// optJSONArray returns null when data is missing or not an array, and
							// then the current list is left as it was.
							if(jsonData != null && !jsonData.equals("")){
								
								if(datalist != null && datalist.size() > 0){
									datalist.clear();
								}
						        
						        for (int i = 0; i < jsonData.length(); i++) {  
						            JSONObject json = jsonData.getJSONObject(i); 
						                           
						            String tempTime = json.optString("datetime");
									String money = json.optString("money");
									String descriptin = json.optString("description");
									String tempType = json.optString("type");
									// A row whose type is outside 1 to 5 reuses the label left in
									// category by the row before it, or by the picker for the
									// first row.
									if(tempType.equals("1")){
										category = getResources().getString(R.string.exact_type1);
									}else if(tempType.equals("2")){
										category = getResources().getString(R.string.exact_type2);
									}else if(tempType.equals("3")){
										category = getResources().getString(R.string.exact_type3);
									}else if(tempType.equals("4")){
										category = getResources().getString(R.string.exact_type4);
									}else if(tempType.equals("5")){
										category = getResources().getString(R.string.exact_type5);
									}
									
									MyAccountEntity myAccountEntity = new MyAccountEntity();
									myAccountEntity.setCategory(category);
									myAccountEntity.setAmount(money);
									myAccountEntity.setIntroduction(descriptin);
									myAccountEntity.setTime(DateUtils.subStringDate(tempTime));
									datalist.add(myAccountEntity);
						        }
						        
						        // Shows the entries in the reverse of the order the server sent
						        // them.
						        Collections.reverse(datalist); 
							}						
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs for every code 1 answer, even when data was absent, so the list
						// redraws with whatever datalist holds.
						adapter.notifyDataSetChanged();	
					}else if(code.equals("2")){
						// Clears the stored token, username and password before opening
						// LoginActivity with CLEAR_TOP, so the next request cannot reuse the
						// rejected token.
						SettingsStore.setLoginSettings(getActivity(), "");
			        	SettingsStore.setUsernameSettings(getActivity(), "");
			        	SettingsStore.setPasswordSettings(getActivity(), "");
			        	
			        	Intent intent = new Intent();
			    		intent.setClass(getActivity(), LoginActivity.class);
			    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		getActivity().startActivity(intent);
					}else{						
						Toast.makeText(getActivity(), msg,Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					Toast.makeText(getActivity(), 
							getResources().getString(R.string.login_fail),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}

		}

	}
	
    /**
     * Only an unfinished task is cancelled; AsyncTask then skips onPostExecute, which would
     * otherwise use getActivity() after the fragment is gone.
     */
    public void onDestroy(){
    	super.onDestroy();
    	
    	try {
	    	if(updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED){
				updateViewTask.cancel(true);
			}
    	} catch (Exception e) {
            e.printStackTrace();
        }
    	
    }
	 
}
