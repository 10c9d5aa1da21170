/*
 * Shows the ranking screen with two tabs, last month and history, whose content fragment is
 * swapped into R.id.container through the child fragment manager. onCreateView always starts on
 * the last-month tab. onClick either switches tabs or, for the back controls, asks the host
 * activity to open the menu. Tab selection exists only as button colors and backgrounds; no field
 * records which tab is active.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.interfaces.BaseCallbacksInterface;

public class TopFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout mBackLayout;
    private ImageView mBackImg;
    private TextView mBackTx, mTitleTx;
    private Button mLastMonthBtn, mHistryBtn;
    /**
     * Set in onAttach from the host activity and used only by the back controls in onClick.
     */
    public BaseCallbacksInterface baseCallbacks;	// base callback interface

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement BaseCallbacksInterface makes the cast throw; the
            // exception is printed and the field is left unchanged.
            baseCallbacks = (BaseCallbacksInterface) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.top, container, false);

        mBackLayout = (RelativeLayout) view.findViewById(R.id.back_layout);
        mBackImg = (ImageView) view.findViewById(R.id.back_img);
        mBackTx = (TextView) view.findViewById(R.id.back_tx);
        mTitleTx = (TextView) view.findViewById(R.id.title_tx);
        mLastMonthBtn = (Button) view.findViewById(R.id.last_month_btn);
        mHistryBtn = (Button) view.findViewById(R.id.history_btn);

        mTitleTx.setText(getResources().getString(R.string.top_list));
        mBackImg.setImageResource(R.drawable.menu);

        mBackLayout.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mBackTx.setOnClickListener(this);
        mLastMonthBtn.setOnClickListener(this);
        mHistryBtn.setOnClickListener(this);

        // The child manager is used because R.id.container lives inside this fragment's own
        // layout. onCreateView runs whenever the view is rebuilt, so the screen returns to the
        // last-month tab each time.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        LastMonthFragment last_month = new LastMonthFragment();
        ft.replace(R.id.container, last_month);
        ft.commit();
        // Selected tab style is actionbar_bg text with the tab_line_h background, and the other
        // tab gets app_black with tab_line_n. onClick repeats these four calls for each tab.
        mLastMonthBtn.setTextColor(getResources().getColor(R.color.actionbar_bg));
        mHistryBtn.setTextColor(getResources().getColor(R.color.app_black));
        mLastMonthBtn.setBackgroundResource(R.drawable.tab_line_h);
        mHistryBtn.setBackgroundResource(R.drawable.tab_line_n);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx) {
            baseCallbacks.actionMenuClick();
        } else if (v.getId() == R.id.last_month_btn) {
            mLastMonthBtn.setTextColor(getResources().getColor(R.color.actionbar_bg));
            mHistryBtn.setTextColor(getResources().getColor(R.color.app_black));
            mLastMonthBtn.setBackgroundResource(R.drawable.tab_line_h);
            mHistryBtn.setBackgroundResource(R.drawable.tab_line_n);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // A fresh instance is created on every tap, so tapping the tab that is already
            // selected still replaces its content with a new fragment.
            LastMonthFragment last_month = new LastMonthFragment();
            ft.replace(R.id.container, last_month);
            ft.commit();

        } else if (v.getId() == R.id.history_btn) {
            mLastMonthBtn.setTextColor(getResources().getColor(R.color.app_black));
            mHistryBtn.setTextColor(getResources().getColor(R.color.actionbar_bg));
            mLastMonthBtn.setBackgroundResource(R.drawable.tab_line_n);
            mHistryBtn.setBackgroundResource(R.drawable.tab_line_h);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            HistoryFragment history = new HistoryFragment();
            // replace removes whatever fragment sits in the container, so only one tab's content
            // exists at a time. The transaction is not added to the back stack.
            ft.replace(R.id.container, history);
            ft.commit();
        }
    }
}
