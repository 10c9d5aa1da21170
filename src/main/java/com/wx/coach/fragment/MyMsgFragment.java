/*
 * Shows the user's notices in an expandable list with three groups (training, test, other), filled
 * from one request to the message URL. onCreateView builds the groups, binds the adapter and
 * starts UpdateViewTask, which sends the stored access token. onPostExecute passes the same
 * response to setChildList once per group, and each call keeps only the entries of its group's
 * type. The child lists are the very objects held by the adapter, so filling them and calling
 * notifyDataSetChanged is what updates the screen.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.adapter.MyMsgAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.NoticeEntity;
import com.wx.coach.interfaces.BaseCallbacksInterface;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group order and child-list order must match, because the adapter pairs group i with child list
 * i.
 */
public class MyMsgFragment extends Fragment implements View.OnClickListener{
	public BaseCallbacksInterface baseCallbacks;
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mTitleTx;
	private ExpandableListView mExpandableListView;
	
	MyMsgAdapter adapter;
	UpdateViewTask updateViewTask;
	
    List<String> expandListGroupData = new ArrayList<String>();
    /**
     * Holds references to the three child lists below, not copies, so changes to those lists reach
     * the adapter.
     */
    List<ArrayList<NoticeEntity>> expandListChildData = new ArrayList<ArrayList<NoticeEntity>>();	
    ArrayList<NoticeEntity> childOtherList = new ArrayList<NoticeEntity>();
    ArrayList<NoticeEntity> childTrainList = new ArrayList<NoticeEntity>();
    ArrayList<NoticeEntity> childTestList = new ArrayList<NoticeEntity>();
    
    int message_type = 0;
    private final int OTHER_MESSAGE = 0;
    private final int TRAIN_MESSAGE = 1;
    private final int TEST_MESSAGE = 2;
    
	private ProgressDialog progressDialog = null;	
	
	/**
	 * If the host does not implement the interface, the error is printed and baseCallbacks stays
	 * null.
	 */
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	baseCallbacks = (BaseCallbacksInterface) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.my_msg, container,false);
        
        mBackLayout = (RelativeLayout)view.findViewById(R.id.back_layout);
        mBackImg = (ImageView)view.findViewById(R.id.back_img);
        mBackTx = (TextView)view.findViewById(R.id.back_tx);
        mTitleTx = (TextView)view.findViewById(R.id.title_tx);
        mExpandableListView = (ExpandableListView)view.findViewById(R.id.my_msg_expandableListView);
        
        mTitleTx.setText(getResources().getString(R.string.my_msg));
		mBackImg.setImageResource(R.drawable.menu);    
		
		// Must run before setExpandlistAdapter, which hands these lists to the adapter.
		initExpandlistData();
		setExpandlistAdapter();
		  
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this.getActivity());
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		// A task that is still pending or running is left alone and no second request starts; that
		// task dismisses the dialog shown above, since progressDialog now names it.
		if (updateViewTask == null) {				
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.MESSAGE_URL);
		} else {
			if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateViewTask = null;
				updateViewTask = new UpdateViewTask();
				updateViewTask.execute(Constants.MESSAGE_URL);
			}
		}
        
        return view;
	}
	
    /**
     * Cancelling an unfinished task stops onPostExecute from running after the fragment is
     * destroyed.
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
    
    /**
     * Each holds the same response string once a load finishes.
     */
    String otherMessage = "";
    String trainMessage = "";
    String testMessage = "";
	 
	/**
	 * The list is cleared and refilled only when the response has code 1 and a data array; on any
	 * other code, a missing array or a JSON error, it keeps its previous entries.
	 */
	public void setChildList(String message,ArrayList<NoticeEntity> childList){
		try {
			JSONObject jsonObject = new JSONObject(message);				
			String code = jsonObject.optString("code");
			String msg = jsonObject.optString("msg");
			
			if (code.equals("1")) {
				JSONArray jsonData = jsonObject.optJSONArray("data");
				if(jsonData != null && !jsonData.equals("")){
					
					if(childList != null && childList.size() > 0){
						childList.clear();
					}
					// the list takes the messages of its own type (0 other, 1 train, 2 test)
					int type = childList == childTrainList ? TRAIN_MESSAGE : childList == childTestList ? TEST_MESSAGE : OTHER_MESSAGE;
					for (int i = 0; i < jsonData.length(); i++) {
						JSONObject json = jsonData.optJSONObject(i);
						// Array elements that are not objects are skipped, and type is compared as
						// text, so a train list keeps only entries whose type reads "1".
						if (json != null && json.optString("type").equals(String.valueOf(type))) {
							NoticeEntity noticeEntity = new NoticeEntity();
							noticeEntity.setContent(json.optString("content"));
							noticeEntity.setTime(json.optString("datetime"));
							childList.add(noticeEntity);
						}
					}
				}						
			}
		} catch (JSONException e) {		
			e.printStackTrace();
		}
	}
		
	/**
	 * Clears the groups first so a recreated view does not repeat them; the three child lists
	 * themselves are not cleared here.
	 */
	public void initExpandlistData(){
		if(expandListGroupData != null && expandListGroupData.size() > 0){
			expandListGroupData.clear();
		}
		
		if(expandListChildData != null && expandListChildData.size() > 0){
			expandListChildData.clear();
		}
		
		// Training, test, other: this order must match the child lists added below.
		expandListGroupData.add(getResources().getString(R.string.train_notice));
		expandListGroupData.add(getResources().getString(R.string.test_notice));
		expandListGroupData.add(getResources().getString(R.string.other_notice));
		
		expandListChildData.add(childTrainList);
		expandListChildData.add(childTestList);
		expandListChildData.add(childOtherList);
	}
	
	public void setExpandlistAdapter(){
		adapter = new MyMsgAdapter();
		adapter.setExpandListGroupData(expandListGroupData);
		adapter.setExpandListChildData(expandListChildData);
		
		mExpandableListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx){
			baseCallbacks.actionMenuClick();
		} 
		
	}
	
	private class UpdateViewTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) { 
						
			Map<String, String> header = new HashMap<String, String>();
			header.put("AccessToken", SettingsStore.getLoginSettings(getActivity()));		
			String result = HttpRequest.httpGet(params[0], header,Constants.TIME_OUT);				
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
					
			if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
				progressDialog.cancel();
			}
			// the one answer holds the messages of every type
			otherMessage = trainMessage = testMessage = result;
			
			// An empty or null response skips every setChildList call, so the lists keep whatever
			// they held before the redraw below.
			if(otherMessage == null || otherMessage.equals("")){				
			}else{
				setChildList(otherMessage,childOtherList);
			}
			
			if(trainMessage == null || trainMessage.equals("")){				
			}else{
				setChildList(trainMessage,childTrainList);
			}
			
			if(testMessage == null || testMessage.equals("")){				
			}else{
				setChildList(testMessage,childTestList);
			}
			
			// Runs whatever the response was, redrawing the groups from the current child lists.
			adapter.notifyDataSetChanged();		
			
		}
	}

}
