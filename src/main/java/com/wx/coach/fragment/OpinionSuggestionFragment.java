/*
 * Hosts a two-tab suggestions screen: a header with a menu button, two tab buttons, and a child
 * container that shows either the submit form (OpinionAndSuggestionFragment) or the history list
 * (HistorySuggestionFragment). Creating the view selects the first tab and places the form in the
 * container. Each tab click restyles both buttons and replaces the container's child with a new
 * fragment instance. A menu click is passed to the host activity through BaseCallbacksInterface,
 * which is captured when the fragment attaches.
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

public class OpinionSuggestionFragment extends Fragment implements
		View.OnClickListener {
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx, mTitleTx;
	/**
	 * Set in onAttach from the host activity. If the activity does not implement the interface,
	 * the failed cast is only printed and the field stays null.
	 */
	public BaseCallbacksInterface baseCallbacks;
	private Button mOpinionSuggestionBtn, mHistorySguestionBtn;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.opinion_suggestion, container,
				false);
		mBackLayout = (RelativeLayout) view.findViewById(R.id.back_layout);

		mBackImg = (ImageView) view.findViewById(R.id.back_img);
		mBackTx = (TextView) view.findViewById(R.id.back_tx);
		mTitleTx = (TextView) view.findViewById(R.id.title_tx);
		mOpinionSuggestionBtn = (Button) view
				.findViewById(R.id.opinions_suggestions_btn);
		mHistorySguestionBtn = (Button) view
				.findViewById(R.id.history_suggest_btn);
		// The back slot of the header serves as a menu button: it shows the menu drawable, and its
		// layout, image and text all go to the same click handler.
		mTitleTx.setText(getResources().getString(R.string.opinions_suggestions));
		mBackImg.setImageResource(R.drawable.menu);
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mOpinionSuggestionBtn.setOnClickListener(this);
		mHistorySguestionBtn.setOnClickListener(this);
		// 初始化选项卡
				mOpinionSuggestionBtn.setTextColor(getResources().getColor(
						R.color.actionbar_bg));
				// The fragment starts with the first tab selected. The selected tab gets
				// actionbar_bg text and the tab_line_h background; the other tab gets app_black
				// text and tab_line_n.
				mHistorySguestionBtn.setTextColor(getResources().getColor(
						R.color.app_black));
				mOpinionSuggestionBtn.setBackgroundResource(R.drawable.tab_line_h);
				mHistorySguestionBtn
						.setBackgroundResource(R.drawable.tab_line_n);
				// 获取fragment管理器
				FragmentManager fm = this.getChildFragmentManager();
				// 获取事务 对fragment进行操作
				FragmentTransaction ft = fm.beginTransaction();
				// The child fragment manager ties the tab page to this fragment's lifecycle.
				// replace removes whatever sits in R.id.container, so only the newly added page is
				// left there.
				OpinionAndSuggestionFragment opinionAndSuggestionFragment = new OpinionAndSuggestionFragment();
				ft.replace(R.id.container, opinionAndSuggestionFragment);
				// 提交任务
				ft.commit();
		return view;
	}
	@Override
	public void onClick(View v) {
		// Any of the three header views opens the navigation menu through the host.
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx) {// 打开导航菜单
			baseCallbacks.actionMenuClick();

		} else if (v.getId() == R.id.opinions_suggestions_btn) {// 意见建议
			// Choosing the form tab again still builds a new form fragment, so text typed into the
			// old one is discarded.
			mOpinionSuggestionBtn.setTextColor(getResources().getColor(
					R.color.actionbar_bg));
			mHistorySguestionBtn.setTextColor(getResources().getColor(
					R.color.app_black));
			mOpinionSuggestionBtn.setBackgroundResource(R.drawable.tab_line_h);
			mHistorySguestionBtn
					.setBackgroundResource(R.drawable.tab_line_n);
			// 获取fragment管理器
			FragmentManager fm = this.getChildFragmentManager();
			// 获取事务 对fragment进行操作
			FragmentTransaction ft = fm.beginTransaction();
			OpinionAndSuggestionFragment opinionAndSuggestionFragment = new OpinionAndSuggestionFragment();
			ft.replace(R.id.container, opinionAndSuggestionFragment);
			// 提交任务
			ft.commit();
		} else if (v.getId() == R.id.history_suggest_btn) {// 历次建议
			// The history tab swaps the two styles and puts a new history fragment in the same
			// container.
			mOpinionSuggestionBtn.setTextColor(getResources().getColor(
					R.color.app_black));
			mHistorySguestionBtn.setTextColor(getResources().getColor(
					R.color.actionbar_bg));
			mOpinionSuggestionBtn.setBackgroundResource(R.drawable.tab_line_n);
			mHistorySguestionBtn
					.setBackgroundResource(R.drawable.tab_line_h);
			// 获取fragment管理器
			FragmentManager fm = this.getChildFragmentManager();
			  // 获取事务 对fragment进行操作
			FragmentTransaction ft = fm.beginTransaction();
			HistorySuggestionFragment historySuggestionFragment = new HistorySuggestionFragment();
			ft.replace(R.id.container, historySuggestionFragment);
			// 提交任务
			ft.commit();
		}
	}
}
