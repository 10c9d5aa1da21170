/*
 * Shows SchedulDialogEntity records as rows with a name, a marker image and a subject line. Rows
 * are reused: getView inflates the item layout only when convertView is null, caches its three
 * views in a ViewHold set as the tag, and later recycled rows read that tag back. Each item's
 * check flag sets whether the image and subject are shown, and a non-null subject is written after
 * a localized label.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.SchedulDialogEntity;

import java.util.List;

public class ScheduleDialogAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context mContext;

	List<SchedulDialogEntity> datalist;

	public ScheduleDialogAdapter(Context _mContext,
			List<SchedulDialogEntity> _datalist) {
		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested.
		return datalist == null ? 0 : datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist == null ? null : datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHold {
		public ImageView mImg;
		public TextView mNameTx;
		public TextView mSubjectTx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		// Inflate without attaching, so the list view owns where the row is placed.
		if (convertView == null) {
			convertView = (RelativeLayout) inflater.inflate(R.layout.schedul_dialog_item_layout,
					parent, false);
			vh = new ViewHold();
			vh.mImg = (ImageView) convertView
					.findViewById(R.id.schedule_dialog_img);
			vh.mNameTx = (TextView) convertView
					.findViewById(R.id.schedule_dialog_tx);
			vh.mSubjectTx = (TextView) convertView
					.findViewById(R.id.schedule_dialog_subject_tx);
			// The holder rides on the row, so the else branch can cast the tag back.
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		// getItem returns null only when the list is null, and then the row comes back without
		// being bound.
		if (getItem(position) != null) {
			String name = ((SchedulDialogEntity) getItem(position)).getName();
			boolean check = ((SchedulDialogEntity) getItem(position)).isCheck();
			vh.mNameTx.setText(name);
			// INVISIBLE hides the image and subject but keeps their space, so the name stays in
			// the same place whether or not the item is checked.
			if (check) {
				vh.mImg.setVisibility(View.VISIBLE);
				vh.mSubjectTx.setVisibility(View.VISIBLE);
			} else {
				vh.mImg.setVisibility(View.INVISIBLE);
				vh.mSubjectTx.setVisibility(View.INVISIBLE);
			}
			String subject = ((SchedulDialogEntity) getItem(position))
					.getSubject();
			// A null subject leaves the subject text as it was on the reused row.
			if (subject != null) {
				vh.mSubjectTx.setText(mContext.getResources().getString(
						R.string.subject)
						+ subject);
			}

		}
		return convertView;
	}

}
