/*
 * Builds the coach's home screen: a grid of four feature tiles plus a profile photo. onCreate
 * binds the views, then fills gridData, then hands that list to the adapter, so the list must be
 * complete before setGridviewAdapter runs. Tapping tiles 0 and 1 opens the scheduling and order
 * screens, and the photo opens the personal center.
 */
package com.wx.coach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.wx.coach.adapter.GoodDrivingSchoolCoachAdapter;
import com.wx.coach.entity.GoodDrivingSchoolCoachEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 金牌教练，管理
 */
public class GoodDrivingSchoolCoachActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView mPhotoImg;
	private GridView mGridView;
	GoodDrivingSchoolCoachAdapter adapter;
	/**
	 * Backing list for the adapter; the order of tiles added here defines the positions
	 * onItemClick switches on.
	 */
	List<GoodDrivingSchoolCoachEntity> gridData = new ArrayList<GoodDrivingSchoolCoachEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_driving_school_coach);
		initView();
		initGridViewData();
		setGridviewAdapter();
	}

	public void initView() {
		mPhotoImg = (ImageView) findViewById(R.id.photo_img);
		mGridView = (GridView) findViewById(R.id.gridview);
		mPhotoImg.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	public void setGridviewAdapter() {
		adapter = new GoodDrivingSchoolCoachAdapter(this, gridData);
		mGridView.setAdapter(adapter);
	}

	/**
	 * Rebuilds the list from scratch so repeated calls never duplicate tiles; each tile pairs a
	 * string resource label with a drawable id.
	 */
	public void initGridViewData() {
		if (gridData != null && gridData.size() > 0) {

			gridData.clear();
		}
		GoodDrivingSchoolCoachEntity nextMonthEntity = new GoodDrivingSchoolCoachEntity();
		nextMonthEntity.setText(getResources().getString(
				R.string.next_month_scheduling));
		nextMonthEntity.setViewId(R.drawable.next_month_schedul);
		gridData.add(nextMonthEntity);

		GoodDrivingSchoolCoachEntity checkOrderEntity = new GoodDrivingSchoolCoachEntity();
		checkOrderEntity.setText(getResources().getString(
				R.string.check_order));
		checkOrderEntity.setViewId(R.drawable.check_order);
		gridData.add(checkOrderEntity);
		
		GoodDrivingSchoolCoachEntity teachHistoryEntity = new GoodDrivingSchoolCoachEntity();
		teachHistoryEntity.setText(getResources().getString(
				R.string.teach_history));
		teachHistoryEntity.setViewId(R.drawable.teach_history);
		gridData.add(teachHistoryEntity);

		GoodDrivingSchoolCoachEntity financialEntity = new GoodDrivingSchoolCoachEntity();
		financialEntity.setText(getResources().getString(
				R.string.good_driving_financial));
		financialEntity.setViewId(R.drawable.good_driving_finacial);
		gridData.add(financialEntity);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_img) {
			Intent intent = new Intent();
			intent.setClass(this, PersonalCenterActivity.class);
			startActivity(intent);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order in initGridViewData; positions 2 and 3, the teaching history
		// and financial tiles, have no case here, so tapping them does nothing.
		switch (position) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(this, SchedulingActivity.class);
			startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent();
			intent2.setClass(this, CheckOrderActivity.class);
			startActivity(intent2);
			break;
		}

	}
}
