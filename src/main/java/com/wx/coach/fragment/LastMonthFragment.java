/*
 * Shows a list that always stays empty: initListViewData only clears datalist, and nothing adds to
 * it, so the LastMonthAdapter built in onCreateView has no rows. No request is made, and the click
 * handler does nothing.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.wx.coach.R;
import com.wx.coach.adapter.LastMonthAdapter;
import com.wx.coach.entity.CoachPersonalEntity;

import java.util.ArrayList;
import java.util.List;

public class LastMonthFragment extends Fragment implements View.OnClickListener
{
	private ListView mListView;	
	private List<CoachPersonalEntity> datalist = new ArrayList<CoachPersonalEntity>();
    private BaseAdapter adapter;
    
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so the adapter is created over a list that has already been
		// cleared.
		initListViewData();
	}

	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.last_month, container, false);
		mListView = (ListView)view.findViewById(R.id.lastmonth_list);
		setListAdapter();
		return view;
	}


	public void initListViewData()
	{
		if(null != datalist && datalist.size() > 0)
		{
			datalist.clear();
		}
	}
	
	public void setListAdapter()
	{
		// The adapter holds datalist itself, so any rows later added to that list appear after
		// notifyDataSetChanged.
		adapter=new LastMonthAdapter(getActivity(), datalist);     
	    mListView.setAdapter(adapter);
	}

	public void onClick(View v) 
	{
	}
}
