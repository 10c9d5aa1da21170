/*
 * Shows the coach's invitation code, read from PersonalEntityManager's singleton when the view is
 * created, and lets the coach share it through ShareUtils together with an image path on external
 * storage. The back controls call the activity's menu callback.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.R;
import com.wx.coach.entity.PersonalEntity;
import com.wx.coach.interfaces.BaseCallbacksInterface;
import com.wx.coach.utils.PersonalEntityManager;
import com.wx.coach.utils.ShareUtils;

public class PromotionCodeFragment extends Fragment implements View.OnClickListener {
	public BaseCallbacksInterface baseCallbacks;
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mTitleTx;
	private TextView mPromotionCodeContentTx;
	private Button mPromotionDetailBtn;
	public PersonalEntity personalEntity;
	PersonalEntityManager personalEntityManager;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement the interface, baseCallbacks stays null and the stack
		// trace is printed.
		try {
			baseCallbacks = (BaseCallbacksInterface) activity;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The entity is read on each view creation, so the code shown matches the singleton at
		// that moment. A null entity leaves the layout's default text.
		personalEntityManager = PersonalEntityManager.getInstance();
		personalEntity = personalEntityManager.getPersonalEntity();
		View view = inflater.inflate(R.layout.promotion_code, container, false);
		mBackLayout = (RelativeLayout) view.findViewById(R.id.back_layout);
		mBackImg = (ImageView) view.findViewById(R.id.back_img);
		mBackTx = (TextView) view.findViewById(R.id.back_tx);
		mTitleTx = (TextView) view.findViewById(R.id.title_tx);
		mPromotionCodeContentTx = (TextView) view.findViewById(R.id.promotion_code_content_tx);
		mPromotionDetailBtn = (Button) view.findViewById(R.id.promotion_code_detail_btn);
		mTitleTx.setText(getResources().getString(R.string.promotion_code));
		if(personalEntity!=null){
			mPromotionCodeContentTx.setText(personalEntity.getInvitation_code());
		}
		mBackImg.setImageResource(R.drawable.menu);
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mPromotionDetailBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx) {
			baseCallbacks.actionMenuClick();
		} 
		// This check is separate from the back check, but a view has only one id, so at most one
		// branch runs.
		if(v.getId() == R.id.promotion_code_detail_btn){
			try{
				// Without an entity, an empty code is shared.
				String invitation_code="";
				if(personalEntity!=null){
					invitation_code = personalEntity.getInvitation_code();
				}
				// The image path is the external storage root plus "/coach_scan_img.png". Any
				// exception from sharing is printed, and the tap then has no further effect.
				ShareUtils.showShare(getActivity(),invitation_code, Environment.getExternalStorageDirectory().toString()+"/coach_scan_img.png");
			}catch(Exception e){
				
				e.printStackTrace();
			}
		}
	}
}
