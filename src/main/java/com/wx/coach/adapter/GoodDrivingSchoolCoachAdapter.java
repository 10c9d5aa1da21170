/*
 * Backs a four-cell menu grid whose cells are buttons styled from their entities and linked by
 * connector images. getView toggles four ImageViews by position to draw the connectors and takes
 * each button's background resource and text from its entity. On click, each cell launches the
 * screen for its position: 0 scheduling, 1 order checking, 2 teaching history, and 3 shows a fixed
 * toast. Views are recycled through a ViewHold tag.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wx.coach.CheckOrderActivity;
import com.wx.coach.R;
import com.wx.coach.SchedulingActivity;
import com.wx.coach.TeachHistoryActivity;
import com.wx.coach.entity.GoodDrivingSchoolCoachEntity;

import java.util.List;

/**
 * 
 * Adapter：好驾校，好教练
 * 
 * 
 */
public class GoodDrivingSchoolCoachAdapter extends BaseAdapter {
	/**
	 * The context supplies the LayoutInflater and is later used to start activities from button
	 * clicks.
	 */
	public GoodDrivingSchoolCoachAdapter(Context _mContext,
			List<GoodDrivingSchoolCoachEntity> _gridData) {
		mContext = _mContext;
		gridData = _gridData;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private Context mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * A null list makes the grid report zero cells.
	 */
	List<GoodDrivingSchoolCoachEntity> gridData = null;

	public int getCount() {
		return gridData == null ? 0 : gridData.size();
	}

	public Object getItem(int position) {
		return gridData == null ? null : gridData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			vh = new ViewHold();
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.good_driving_school_coach_item, parent, false);
			vh.mButton = (Button) convertView
					.findViewById(R.id.good_driving_school_coach_btn);
			vh.mLeftImg = (ImageView) convertView.findViewById(R.id.left_img);
			vh.mRightImg = (ImageView) convertView.findViewById(R.id.right_img);
			vh.mUpImg = (ImageView) convertView.findViewById(R.id.up_img);
			vh.mDwonImg = (ImageView) convertView.findViewById(R.id.down_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		// Connector images are chosen by position alone, not by the data. Cell 0 shows right and
		// down images, 1 right only, 2 down only, and 3 none. Positions past 3 keep whatever
		// visibility a recycled view last had.
		switch (position) {
		case 0:
			vh.mLeftImg.setVisibility(View.INVISIBLE);
			vh.mRightImg.setVisibility(View.VISIBLE);
			vh.mUpImg.setVisibility(View.INVISIBLE);
			vh.mDwonImg.setVisibility(View.VISIBLE);
			// Cell 0 uses different drawables in the right and down views than cells 1 and 2, so
			// the images are set on each bind rather than left to the layout.
			vh.mRightImg.setImageResource(R.drawable.start_fenxian_left);
			vh.mDwonImg.setImageResource(R.drawable.start_fenxian_up);
			break;
		case 1:
			vh.mLeftImg.setVisibility(View.INVISIBLE);
			vh.mRightImg.setVisibility(View.VISIBLE);
			vh.mUpImg.setVisibility(View.INVISIBLE);
			vh.mDwonImg.setVisibility(View.INVISIBLE);
			vh.mRightImg.setImageResource(R.drawable.start_fenxian_right);
			break;
		case 2:
			vh.mLeftImg.setVisibility(View.INVISIBLE);
			vh.mRightImg.setVisibility(View.INVISIBLE);
			vh.mUpImg.setVisibility(View.INVISIBLE);
			vh.mDwonImg.setVisibility(View.VISIBLE);
			vh.mDwonImg.setImageResource(R.drawable.start__fenxian_down);
			break;
		case 3:
			vh.mLeftImg.setVisibility(View.INVISIBLE);
			vh.mRightImg.setVisibility(View.INVISIBLE);
			vh.mUpImg.setVisibility(View.INVISIBLE);
			vh.mDwonImg.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}

		if (getItem(position) != null) {
			// getViewId is used as a drawable resource id for the button background.
			vh.mButton
					.setBackgroundResource(((GoodDrivingSchoolCoachEntity) getItem(position))
							.getViewId());
			vh.mButton.setText(((GoodDrivingSchoolCoachEntity) getItem(position)).getText());
			// position is final so the listener acts for the cell it was bound to, and a recycled
			// button gets a fresh listener on each bind.
			vh.mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Destinations are fixed by position, not by the entity, so reordering the
					// data list changes the labels but not where each button leads.
					switch (position) {
					case 0:
						Intent intent = new Intent();
						intent.setClass(mContext, SchedulingActivity.class);
						mContext.startActivity(intent);
						break;
					case 1:
						Intent intent_check = new Intent();
						intent_check.setClass(mContext,
								CheckOrderActivity.class);
						mContext.startActivity(intent_check);
						break;
					case 2:
						Intent intent_history = new Intent();
						intent_history.setClass(mContext,
								TeachHistoryActivity.class);
						mContext.startActivity(intent_history);
						break;
					case 3:
						Toast.makeText(
								mContext,
								"敬请期待！",
								Toast.LENGTH_LONG).show();
						break;

					// Positions above 3 do nothing on click.
					default:
						break;
					}
				}
			});
		}
		return convertView;
	}

	class ViewHold {
		Button mButton;
		ImageView mLeftImg, mRightImg, mUpImg, mDwonImg;
	}

}
