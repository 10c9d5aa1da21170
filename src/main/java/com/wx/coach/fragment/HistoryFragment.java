/*
 * Hosts an expandable list backed by a HistoryAdapter. The group list and the child lists are
 * cleared in onAttach and passed by reference to the adapter in onCreateView. No method here adds
 * entries, so the list shows empty.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.wx.coach.R;
import com.wx.coach.adapter.HistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment implements View.OnClickListener {
    private ExpandableListView mExpandableListView;
    HistoryAdapter adapter;
    List<String> expandListGroupData = new ArrayList<String>();
    /**
     * Holds one inner list of child rows for each group entry.
     */
    List<ArrayList<String>> expandListChildData = new ArrayList<ArrayList<String>>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs on every attach, so re-attaching starts from empty lists.
        initExpandlistData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history, container, false);
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.history_expandableListView);
        setExpandlistAdapter();
        return view;
    }

    public void initExpandlistData() {
        if (expandListGroupData != null && expandListGroupData.size() > 0) {
            expandListGroupData.clear();
        }
        if (expandListChildData != null && expandListChildData.size() > 0) {
            expandListChildData.clear();
        }
    }

    public void setExpandlistAdapter() {
        adapter = new HistoryAdapter();
        // The adapter receives these same list objects, so later changes to them show after the
        // adapter is notified.
        adapter.setExpandListGroupData(expandListGroupData);
        adapter.setExpandListChildData(expandListChildData);
        mExpandableListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

}
