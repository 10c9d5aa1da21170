/*
 * Shows locally stored push notices in an expandable list with three fixed groups: training, test
 * and other notices. onCreate binds the views, hands the group and child lists to a MyMsgAdapter,
 * then fills those same lists from the JSON array saved by SettingsStore and notifies the adapter.
 * The adapter keeps the list objects themselves, so later updates change them in place rather than
 * replacing them.
 */
package com.wx.coach;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.adapter.MyMsgAdapter;
import com.wx.coach.entity.NoticeEntity;
import com.wx.coach.interfaces.BaseCallbacksInterface;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的消息主界面(ExpandableListView)
 */

public class MyMsgActivity extends Activity implements View.OnClickListener {
	private ExpandableListView mExpandableListView;
	
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mTitleTx;
	
	
	/**
	 * Group titles; index i here must line up with index i of expandListChildData.
	 */
	List<String> expandListGroupData = new ArrayList<String>();
	List<ArrayList<NoticeEntity>> expandListChildData = new ArrayList<ArrayList<NoticeEntity>>();
	
	/**
	 * These three lists are the same objects held in expandListChildData, so filling them updates
	 * the adapter's children directly.
	 */
	ArrayList<NoticeEntity> childOtherList = new ArrayList<NoticeEntity>();
	ArrayList<NoticeEntity> childTrainList = new ArrayList<NoticeEntity>();
	ArrayList<NoticeEntity> childTestList = new ArrayList<NoticeEntity>();
	
	public BaseCallbacksInterface baseCallbacks;
	MyMsgAdapter adapter;
	
	String otherMessage = "";
	String trainMessage = "";
	String testMessage = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_msg);
		
		initView();
		// Must run before initExpandlistData, which calls notifyDataSetChanged on the adapter
		// created here.
		setExpandlistAdapter();
		initExpandlistData();
	}
	
	
	public void initView(){
		mBackLayout = (RelativeLayout)findViewById(R.id.back_layout);
		mBackImg  = (ImageView)findViewById(R.id.back_img);
		mBackTx  = (TextView)findViewById(R.id.back_tx);
		mTitleTx  = (TextView)findViewById(R.id.title_tx);
		mExpandableListView = (ExpandableListView)findViewById(R.id.my_msg_expandableListView);
		
		mTitleTx.setText(getResources().getString(R.string.my_msg));
		
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
	}
	
	
	/**
	 * 初始化 ExpandlistData 
	 */
	public void initExpandlistData(){
		// Clearing first keeps repeated calls from stacking duplicate groups; the child lists are
		// cleared separately, and only once parsed data is present.
		if(expandListGroupData != null && expandListGroupData.size() > 0){
			expandListGroupData.clear();
		}
		
		if(expandListChildData != null && expandListChildData.size() > 0){
			expandListChildData.clear();
		}
		
		
		expandListGroupData.add(getResources().getString(R.string.train_notice));
		expandListGroupData.add(getResources().getString(R.string.test_notice));
		expandListGroupData.add(getResources().getString(R.string.other_notice));
		
		
		// Order matches the titles above: group 0 train, 1 test, 2 other.
		expandListChildData.add(childTrainList);
		expandListChildData.add(childTestList);
		expandListChildData.add(childOtherList);
		
		
		
		// 获取本地保存的消息推送
		String jsonStr = SettingsStore.getMessageSettings(this);
		JSONArray jsonData;
		
		
		try {
			jsonData = new JSONArray(jsonStr);
			
			if(jsonData != null && jsonData != null && jsonData.length() > 0){
				// Clears only when the stored array has at least one entry; an empty array leaves
				// any earlier children in place.
				if(childOtherList != null && childOtherList.size() > 0){
					childOtherList.clear();
				}
				if(childTrainList != null && childTrainList.size() > 0){
					childTrainList.clear();
				}
				if(childTestList != null && childTestList.size() > 0){
					childTestList.clear();
				}

				for(int i=0; i<jsonData.length(); i++){
					JSONObject json = jsonData.getJSONObject(i);
					
					String type = json.optString("type");
					String content = json.optString("content");
					String datetime = json.optString("datetime");
					
					NoticeEntity noticeEntity = new NoticeEntity();
					
					noticeEntity.setContent(content);
					noticeEntity.setTime(datetime);

					// The type code picks the group: an entry with type "2" goes to childTestList
					// and appears under group 1, "0" goes to other, "1" goes to train, and any
					// other or empty code is dropped.
					if(type != null && !type.equals("")){
						if(type.equals("0")){
							childOtherList.add(noticeEntity);
						}else if(type.equals("1")){
							childTrainList.add(noticeEntity);
						}else if(type.equals("2")){
							childTestList.add(noticeEntity);
						}
					}
				}
			}
			// Reached only if parsing succeeds; an exception from the JSONArray constructor or
			// getJSONObject jumps to the catch, leaving the adapter un-notified.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	
	
	/**
	 * 设置 ExpandableListView 适配器
	 */
	public void setExpandlistAdapter(){
		adapter = new MyMsgAdapter();
		adapter.setExpandListGroupData(expandListGroupData);
		adapter.setExpandListChildData(expandListChildData);
		mExpandableListView.setAdapter(adapter);
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx){
			// 返回键
			finish();
		}
		
	}

}
