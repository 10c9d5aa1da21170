/*
 * Shows a title bar with a menu icon above a grid of four fixed tiles: next month scheduling,
 * check order, teach history and financial. onAttach stores the host activity as a
 * BaseCallbacksInterface, and a click on the icon calls its actionMenuClick. onCreateView builds
 * gridData before it creates the adapter on that list. No tile clicks are handled here.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.adapter.GoodDrivingSchoolCoachAdapter;
import com.wx.coach.entity.GoodDrivingSchoolCoachEntity;
import com.wx.coach.interfaces.BaseCallbacksInterface;

import java.util.ArrayList;
import java.util.List;

public class GoodDrivingSchoolCoachFragment extends Fragment implements View.OnClickListener {
    private TextView mTitleTx;
    private ImageView mPhotoImg;
    private GridView mGridView;
    GoodDrivingSchoolCoachAdapter adapter;
    List<GoodDrivingSchoolCoachEntity> gridData = new ArrayList<GoodDrivingSchoolCoachEntity>();
    /**
     * Stays null when the host does not implement the interface, because the cast failure is only
     * logged; the host must implement it for the menu icon to work.
     */
    public BaseCallbacksInterface baseCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            baseCallbacks = (BaseCallbacksInterface) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.good_driving_school_coach, container, false);
        mTitleTx = (TextView) view.findViewById(R.id.title_tx);
        mPhotoImg = (ImageView) view.findViewById(R.id.photo_img);
        mGridView = (GridView) view.findViewById(R.id.gridview);
        mTitleTx.setText(getResources().getString(R.string.driving_coach));
        mPhotoImg.setImageResource(R.drawable.menu);
        mPhotoImg.setOnClickListener(this);
        // The data must be built before the adapter is created, because the adapter is given
        // gridData when it is constructed.
        initGridViewData();
        setGridviewAdapter();
        return view;
    }

    public void setGridviewAdapter() {
        adapter = new GoodDrivingSchoolCoachAdapter(getActivity(), gridData);
        mGridView.setAdapter(adapter);
    }

    public void initGridViewData() {
        // Clearing first stops a repeated onCreateView, e.g. when returning from the back stack,
        // from adding the four tiles again.
        if (gridData != null && gridData.size() > 0) {
            gridData.clear();
        }
		// The tiles appear in the order they are added: scheduling, order, history, financial.
		GoodDrivingSchoolCoachEntity nextMonthEntity = new GoodDrivingSchoolCoachEntity();
		nextMonthEntity.setText(getResources().getString(R.string.next_month_scheduling));
		nextMonthEntity.setViewId(R.drawable.next_month_schedul);
		gridData.add(nextMonthEntity);

		GoodDrivingSchoolCoachEntity checkOrderEntity = new GoodDrivingSchoolCoachEntity();
		checkOrderEntity.setText(getResources().getString(R.string.check_order));
		checkOrderEntity.setViewId(R.drawable.check_order);
		gridData.add(checkOrderEntity);

		GoodDrivingSchoolCoachEntity teachHistoryEntity = new GoodDrivingSchoolCoachEntity();
		teachHistoryEntity.setText(getResources().getString(R.string.teach_history));
		teachHistoryEntity.setViewId(R.drawable.teach_history);
		gridData.add(teachHistoryEntity);

		GoodDrivingSchoolCoachEntity financialEntity = new GoodDrivingSchoolCoachEntity();
		financialEntity.setText(getResources().getString(R.string.good_driving_financial));
		financialEntity.setViewId(R.drawable.good_driving_finacial);
		gridData.add(financialEntity);
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.photo_img) {
            baseCallbacks.actionMenuClick();
        }
    }

}
