/*
 * Binds schedule rows to a list, one row per time value with three slot icons for am, pm and
 * night. getView reads each row's three status strings and the matching schedule ids from its
 * DayEntity, then picks an icon per status. It installs click listeners that either show the
 * order_null message or open OrderDetailActivity through startActivity. ViewHold caches the four
 * child views on each recycled row.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.coach.OrderDetailActivity;
import com.wx.coach.R;
import com.wx.coach.entity.CheckOrderEntity;
import com.wx.coach.entity.DayEntity;

import java.util.List;

public class CheckOrderAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * Read directly on every call; a null list makes the adapter report zero rows.
	 */
	List<CheckOrderEntity> datalist = null;

	public CheckOrderAdapter(Context _mContext,
			List<CheckOrderEntity> _datalist) {
		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return datalist == null ? 0 : datalist.size();
	}

	public Object getItem(int position) {
		return datalist == null ? null : datalist.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		// Inflation happens only when there is no recycled row; the ViewHold stored as the tag
		// saves repeated findViewById calls on reuse.
		if (convertView == null) {
			vh = new ViewHold();
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.check_order_list_item, parent, false);

			vh.mTimeTx = (TextView) convertView.findViewById(R.id.time_tx);
			vh.mAmImg = (ImageView) convertView.findViewById(R.id.am_img);
			vh.mPmImg = (ImageView) convertView.findViewById(R.id.pm_img);
			vh.mNightImg = (ImageView) convertView.findViewById(R.id.night_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		if (getItem(position) != null) {
			vh.mTimeTx.setText(((CheckOrderEntity) getItem(position))
					.getTime());

			// Values are copied into final locals because the click listeners below capture them.
			// Listeners are reassigned on every bind, so a recycled row never keeps another
			// position's data.
			final String am = ((CheckOrderEntity) getItem(position))
					.getAm();
			final String pm = ((CheckOrderEntity) getItem(position))
					.getPm();
			final String night = ((CheckOrderEntity) getItem(position))
					.getNight();
			
			
			final String Time = ((CheckOrderEntity) getItem(position))
					.getTime();
			DayEntity dayEntity = ((CheckOrderEntity) getItem(position))
					.getDayEntity();
			String tempAmId = "";
			String tempPmId = "";
			String tempNightId = "";
			// Without a DayEntity all three ids stay empty and become "0" below.
			if(dayEntity!=null ){
				tempAmId = dayEntity.getAmId();
				tempPmId = dayEntity.getPmId();
				tempNightId = dayEntity.getNightId();
			}
			
			// A null or empty id is sent as "0"; for example, a DayEntity whose getPmId returns ""
			// yields pmId "0".
			final String amId = (tempAmId!=null&&!tempAmId.equals(""))?tempAmId:"0";// if null or empty then is 0
			final String pmId = (tempPmId!=null&&!tempPmId.equals(""))?tempPmId:"0";
			final String nightId = (tempNightId!=null&&!tempNightId.equals(""))?tempNightId:"0";

			// Each slot maps status "0" to tu_man_hui, "4" to tu_man and any other value to
			// tu_man_no. The statuses must be non-null, since equals is called on them.
			if (am.equals("0")) {
				vh.mAmImg.setImageResource(R.drawable.tu_man_hui);
			} else if (am.equals("4")) {
				vh.mAmImg.setImageResource(R.drawable.tu_man);
			} else {
				vh.mAmImg.setImageResource(R.drawable.tu_man_no);
			}
			if (pm.equals("0")) {
				vh.mPmImg.setImageResource(R.drawable.tu_man_hui);
			} else if (pm.equals("4")) {
				vh.mPmImg.setImageResource(R.drawable.tu_man);
			} else {
				vh.mPmImg.setImageResource(R.drawable.tu_man_no);
			}
			if (night.equals("0")) {
				vh.mNightImg.setImageResource(R.drawable.tu_man_hui);
			} else if (night.equals("4")) {
				vh.mNightImg.setImageResource(R.drawable.tu_man);
			} else {
				vh.mNightImg.setImageResource(R.drawable.tu_man_no);
			}

			vh.mAmImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only status "0" blocks opening details; "4" and every other status open
					// OrderDetailActivity.
					if (am.equals("0")) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.order_null),
								Toast.LENGTH_LONG).show();

					} else {
						// The label is the am string followed directly by order_student, with no
						// separator between them.
						startActivity(amId, Time,
								mContext.getResources().getString(R.string.am)
										+ mContext.getResources().getString(
												R.string.order_student));
					}
				}
			});
			vh.mPmImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pm.equals("0")) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.order_null),
								Toast.LENGTH_LONG).show();

					} else {
						startActivity(pmId, Time,
								mContext.getResources().getString(R.string.pm)
										+ mContext.getResources().getString(
												R.string.order_student));
					}
				}
			});
			vh.mNightImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (night.equals("0")) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.order_null),
								Toast.LENGTH_LONG).show();

					} else {
						startActivity(nightId, Time,
								mContext.getResources().getString(R.string.night)
										+ mContext.getResources().getString(
												R.string.order_student));
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Starts OrderDetailActivity from the adapter's context with three string extras under the
	 * keys schedule_id, time and amPmNight; the receiving screen must read the same keys.
	 */
	public void startActivity(String schedule_id, String time, String amPmNight) {
		Intent intent = new Intent();
		intent.setClass(mContext, OrderDetailActivity.class);
		intent.putExtra("schedule_id", schedule_id);
		intent.putExtra("time", time);
		intent.putExtra("amPmNight", amPmNight);
		mContext.startActivity(intent);

	}

	/**
	 * Holds one row's child views so getView can rebind a recycled row without looking them up
	 * again.
	 */
	class ViewHold {
		TextView mTimeTx;
		ImageView mAmImg, mPmImg, mNightImg;
	}

}
