/*
 * Lists a student's data as key/value rows. The one row whose key equals the history-lesson key
 * shows an arrow and opens OrderPersonalStutyDetailActivity with the student id. The key read
 * during binding decides both the texts and whether the row can be clicked.
 */
package com.wx.coach.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.coach.OrderPersonalStutyDetailActivity;
import com.wx.coach.R;
import com.wx.coach.entity.DataConfirmEntity;

import java.util.List;

/**
 * 学员资料：历史课程一行可点击，进入学员的历史课程
 *
 */
public class OrderPersonalDataAdapter extends BaseAdapter {

	/** The key of the row that opens the student's history lessons. */
	private static final String HISTORY_KEY = "历史课程";

	/**
	 * Must be an Activity context: the history row starts an activity without
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	List<DataConfirmEntity> datalist;
	/** The student id, passed on as extra "id". */
	private String id;

	public OrderPersonalDataAdapter(Context _mContext,List<DataConfirmEntity> _datalist,String _id){
		mContext = _mContext;
		datalist = _datalist;
		id = _id;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datalist==null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist==null?null:datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold vh = null;
		if(convertView==null){
			vh = new ViewHold();
			convertView = inflater.inflate(R.layout.order_personal_data_item, parent, false);
			vh.mKeyTx = (TextView) convertView.findViewById(R.id.order_personal_data_item_key_tx);
			vh.mValueTx = (TextView) convertView.findViewById(R.id.order_personal_data_item_value_tx);
			vh.mArrowImg = (ImageView) convertView.findViewById(R.id.order_personal_data_item_arrow_img);
			convertView.setTag(vh);
		}else{
			vh = (ViewHold) convertView.getTag();
		}

		// Starts empty, so a null item or a null key falls into the non-history branch below and
		// hides the arrow.
		String key = "";
		if(getItem(position)!=null){
			key = ((DataConfirmEntity)getItem(position)).getKey();
			String value = ((DataConfirmEntity)getItem(position)).getValue();
			if(key == null){
				key = "";
			}
			if(value == null){
				value = "";
			}
			vh.mKeyTx.setText(key);
			vh.mValueTx.setText(value);
		}

		// Set on every bind, so a reused row never keeps the arrow or the click of another row.
		if(HISTORY_KEY.equals(key)){
			vh.mArrowImg.setVisibility(View.VISIBLE);
			// A new listener is created on each bind. It reads the adapter's single id field, so
			// every history row opens the same student.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, OrderPersonalStutyDetailActivity.class);
					// Extra name is id; a null id is passed as a null extra.
					intent.putExtra("id", id);
					mContext.startActivity(intent);
				}
			});
		}else{
			vh.mArrowImg.setVisibility(View.GONE);
			// setOnClickListener marks the view clickable even when the listener is null, so
			// clickable is cleared next. A clickable row would take the tap itself and stop the
			// ListView's own item click from firing.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}

		return convertView;
	}

	class ViewHold{
		TextView mKeyTx;
		TextView mValueTx;
		ImageView mArrowImg;
	}

}
