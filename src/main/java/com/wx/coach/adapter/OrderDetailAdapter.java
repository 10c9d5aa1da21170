/*
 * Lists students in an order, each row showing name, phone, address and a photo. The photo comes
 * from a local cache file when one exists and is loaded asynchronously otherwise. The photo view's
 * tag names the cache path that row is waiting for, so late loads don't land on a reused row.
 * Tapping the photo opens OrderPersonalDataActivity with the student's id as the "id" extra.
 * Tapping a non-empty phone opens a confirm dialog that places the call. A null list counts as
 * empty.
 */
package com.wx.coach.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.OrderPersonalDataActivity;
import com.wx.coach.R;
import com.wx.coach.entity.StudentEntity;
import com.wx.coach.utils.AsyncImageLoader;
import com.wx.coach.utils.FileUitls;

import java.util.List;

/**
 * 订单明细列表数据适配器
 *
 */
public class OrderDetailAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	List<StudentEntity> datalist;
	/**
	 * One loader serves every row of this adapter.
	 */
	private AsyncImageLoader asyncImageLoader;
	public OrderDetailAdapter(Context _mContext,List<StudentEntity> _datalist){
		mContext = _mContext;
		datalist = _datalist;
		asyncImageLoader = new AsyncImageLoader(_mContext);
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
			convertView = (RelativeLayout) inflater.inflate (R.layout.order_detail_item, parent, false);
			vh.mPotoImg = (ImageView) convertView.findViewById(R.id.order_detail_item_img);
			vh.mNameTx = (TextView) convertView.findViewById(R.id.order_detail_item_name_tx);
			vh.mPhoneTx = (TextView) convertView.findViewById(R.id.order_detail_item_phone_tx);
			vh.mAdressTx = (TextView) convertView.findViewById(R.id.order_detail_item_address_tx);
			
			convertView.setTag(vh);
	    }else{
	    	vh = (ViewHold) convertView.getTag();
	    }
		
		// For a null record the id stays "", so a photo tap still opens the detail screen, with an
		// empty id.
		String id = "";//学员id,把id带过去 
		if(getItem(position)!=null){
			id = ((StudentEntity)getItem(position)).getId();
			vh.mNameTx.setText(((StudentEntity)getItem(position)).getName());
			vh.mPhoneTx.setText(((StudentEntity)getItem(position)).getPhone());
			vh.mAdressTx.setText(((StudentEntity)getItem(position)).getAddress());
			
			String photo_url = ((StudentEntity)getItem(position)).getPhoto_url();
			
	        final ImageView imageViewPhoto = vh.mPotoImg;
	        // A reused row first shows the placeholder, and a photo still loading for its earlier
	        // student no longer lands on it (the tag names the photo the row waits for).
	        vh.mPotoImg.setImageResource(R.drawable.photo_img_no);
	        vh.mPotoImg.setTag(null);
	        // Empty URLs and the literal text "null" are skipped, so the placeholder stays.
	        if(photo_url != null && !photo_url.equals("") && !photo_url.equals("null")){
	        	try {
					// The cache file name is the URL's last path segment, e.g. ".../img/a.jpg"
					// gives "a.jpg" under FileUitls.CASH_DIR.
					String fileName = photo_url.substring(photo_url.lastIndexOf("/")+1);
					String path = FileUitls.CASH_DIR + fileName;
					if(FileUitls.isFileExist(path)){//存在
						Bitmap bitmap = FileUitls.getSdBitmap(mContext, path);
						vh.mPotoImg.setImageBitmap(bitmap);
						// The tag is set on a cache hit too, so it always names the photo now on
						// show.
						vh.mPotoImg.setTag(path);
					}else{//否则重新装载
				        // Not cached yet, so the image is loaded asynchronously. The callback
				        // writes to the ImageView captured above while it still waits for this photo.
				        vh.mPotoImg.setTag(path);
				        asyncImageLoader.loadDrawable(photo_url, new AsyncImageLoader.ImageCallback() {  
				            public void imageLoaded(String imageUrl) {  
				                // The callback's argument is compared with the tag and then read
				                // as a file, so the code treats it as the cache path. A mismatch
				                // means the row has since been bound to another photo, and the
				                // bitmap is dropped.
				                if (imageUrl.equals(imageViewPhoto.getTag())) {
				                    Bitmap bitmap = FileUitls.getSdBitmap(mContext, imageUrl);  
				                    imageViewPhoto.setImageBitmap(bitmap);
				                }
				            }  
				        }); 
					}
				} catch (Exception e) {
					// Any failure while reading the cache or starting the load leaves the
					// placeholder on show.
					e.printStackTrace();
				}
	        }
		}	

        // The listener is set again on every bind, so a recycled row opens the student it now
        // shows, not the earlier one.
        final String tempId = id;
        vh.mPotoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, OrderPersonalDataActivity.class);
				intent.putExtra("id", tempId);
				mContext.startActivity(intent);
			}
        });	
		
		// The phone is captured at bind time; a null record gives "" and the tap does nothing.
		final String phone = getItem(position) == null ? "" : ((StudentEntity)getItem(position)).getPhone();
		vh.mPhoneTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 电话的监听事件
				if(phone!=null&&!phone.equals("")){
					alertDialog(phone);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Confirm dialog for calling the given number: Cancel only closes it, while Call starts
	 * ACTION_CALL. Android lets ACTION_CALL dial only when the app holds CALL_PHONE, and throws
	 * SecurityException otherwise.
	 */
	public void alertDialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getResources().getString(R.string.customer_service));
		builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(mContext.getResources().getString(R.string.call), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The number goes unchanged into a tel: URI, e.g. "12345" becomes "tel:12345".
				Intent myInt = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));  
				mContext.startActivity(myInt);
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	class ViewHold{
		ImageView mPotoImg;
		TextView mNameTx;
		TextView mPhoneTx;
		TextView mAdressTx;
	}

}
