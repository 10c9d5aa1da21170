/*
 * Shows coach records as rows of a labelled name, a labelled school and an introduction, with the
 * labels read from string resources. Null fields are shown as empty text after the label. A null
 * list counts as empty. Row views are inflated once and reused through a holder in the tag.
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
import com.wx.coach.entity.CoachPersonalEntity;

import java.util.List;

/**
 * 上月之星
 *
 */
public class LastMonthAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	List<CoachPersonalEntity> datalist;
	
	public LastMonthAdapter(Context _mContext,List<CoachPersonalEntity> _datalist){
		mContext = _mContext;
		datalist = _datalist;
		// The inflater comes from the constructor's context, which is kept so later binds can read
		// the label strings.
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
		
		// Holder pattern: views are looked up once per inflated row and read back from the tag on
		// reuse.
		ViewHold vh = null;
		if(convertView==null){
			vh = new ViewHold();
			convertView = (RelativeLayout) inflater.inflate (R.layout.last_month_item, parent, false);
			vh.mLastMonthImg = (ImageView) convertView.findViewById(R.id.last_moth_poto_img);
			vh.mLastMonthNameTx = (TextView) convertView.findViewById(R.id.last_moth_name_tx);
			vh.mLastMonthContainSchoolTx = (TextView) convertView.findViewById(R.id.last_moth_contain_driving_school_tx);
			vh.mLastMonthIntroductionTx = (TextView) convertView.findViewById(R.id.last_moth_introduction_tx);
			
			convertView.setTag(vh);
	    }else{
	    	vh = (ViewHold) convertView.getTag();
	    }
		
		if(getItem(position)!=null){
			String name = ((CoachPersonalEntity)getItem(position)).getName();
			String driving_school = ((CoachPersonalEntity)getItem(position)).getSchool();
			String introduction = ((CoachPersonalEntity)getItem(position)).getIntroduction();
			// String.format prints a null as "null", so null fields become "" first; a null name
			// then shows only the name label.
			if(name == null){
				name = "";
			}
			if(driving_school == null){
				driving_school = "";
			}
			if(introduction == null){
				introduction = "";
			}
			// Label and value are joined with no separator, e.g. a label "L" and a name "N" show
			// "LN".
			vh.mLastMonthNameTx.setText(String.format("%s%s", 
					mContext.getResources().getString(R.string.name),name));
			vh.mLastMonthContainSchoolTx.setText(String.format("%s%s", 
					mContext.getResources().getString(R.string.contain_driving),driving_school));
			
			// The "\n" puts the introduction on the line below its label.
			vh.mLastMonthIntroductionTx.setText(String.format("%s\n%s", 
					mContext.getResources().getString(R.string.introduction),introduction));
		}

		return convertView;
	}
	
	class ViewHold{
		ImageView mLastMonthImg;
		TextView mLastMonthNameTx;
		TextView mLastMonthContainSchoolTx;
		TextView mLastMonthIntroductionTx;
	}

}
