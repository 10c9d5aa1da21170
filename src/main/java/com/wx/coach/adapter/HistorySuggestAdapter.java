/*
 * Shows each suggestion with its reply and reply time in a recycled ListView row, using the same
 * ViewHold pattern as the other adapters. The time goes through DateUtils.subStringDate before it
 * is shown. The reply label appears only when a reply exists.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.HistorySuggestEntity;
import com.wx.coach.utils.DateUtils;

import java.util.List;

/**
 * 历史建议及回复
 *
 */
public class HistorySuggestAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater = null;
	/** The caller's list, kept by reference: the caller refills it and calls notifyDataSetChanged. */
	List<HistorySuggestEntity> datalist = null;

	public HistorySuggestAdapter(Context _mContext, List<HistorySuggestEntity> _datalist) {
		mContext = _mContext;
		datalist = _datalist;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list gives zero rows instead of a NullPointerException.
		return datalist == null ? 0 : datalist.size();
	}

	public Object getItem(int position) {
		return datalist == null ? null : datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if (convertView == null) {
			vh = new ViewHold();
			// Inflated once per new row; the four TextViews are cached in the tag so recycled rows
			// can reuse them.
			convertView = inflater.inflate(R.layout.history_suggest_item, parent, false);
			vh.mSuggestContentTx = (TextView) convertView.findViewById(R.id.suggest_content_tx);
			vh.mReplyTx = (TextView) convertView.findViewById(R.id.reply_tx);
			vh.mReplyContentTx = (TextView) convertView.findViewById(R.id.reply_content_tx);
			vh.mReplyTimeTx = (TextView) convertView.findViewById(R.id.reply_time_tx);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		if (getItem(position) != null) {
			String reply = ((HistorySuggestEntity) getItem(position)).getReply();
			// The entity's raw time string is passed to DateUtils.subStringDate, and its result is
			// shown as returned.
			String time = DateUtils.subStringDate(((HistorySuggestEntity) getItem(position)).getTime());
			vh.mSuggestContentTx.setText(((HistorySuggestEntity) getItem(position)).getSuggest_content());
			// A null reply leaves the reply text empty, because TextView treats null text as
			// empty.
			vh.mReplyContentTx.setText(reply);
			vh.mReplyTimeTx.setText(time);
			// No reply yet: the reply label stays hidden.
			if (reply == null || reply.equals("")) {
				// GONE rather than INVISIBLE, so the hidden label takes up no space in the row.
				vh.mReplyTx.setVisibility(View.GONE);
			} else {
				vh.mReplyTx.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class ViewHold {
		TextView mSuggestContentTx, mReplyTx, mReplyContentTx, mReplyTimeTx;
	}

}
