/*
 * Shows one student's personal details as a list of label and value rows, with the student's photo
 * in a list header. onCreate reads the student id from the launching intent. initListData then
 * finds that student in the order detail JSON kept by SettingsStore, fills datalist and records
 * the photo URL. setListViewAdapter binds datalist through OrderPersonalDataAdapter and builds the
 * photo header, so it must run after initListData. Any of the three back views closes the screen.
 */
package com.wx.coach;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.adapter.OrderPersonalDataAdapter;
import com.wx.coach.entity.DataConfirmEntity;
import com.wx.coach.utils.AsyncImageLoader;
import com.wx.coach.utils.FileUitls;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPersonalDataActivity extends Activity  implements View.OnClickListener {
	
	private RelativeLayout mBackLayout;
	private ImageView  mBackImg;
	private TextView mBackTx;
	private TextView  mTitleTx;
	private ListView  mListView;
	private BaseAdapter adapter;
	/**
	 * The adapter gets this same list, so the rows initListData adds here are the rows the
	 * ListView shows.
	 */
	private List<DataConfirmEntity> datalist = new ArrayList<DataConfirmEntity>();
	private LayoutInflater inflater;
	private ImageView mImageView;
	String id = "";
	/**
	 * Set by initListData from the matched student; while it stays empty the header shows no
	 * photo.
	 */
	String photo_url = "";
	private AsyncImageLoader asyncImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_personal_data);
		asyncImageLoader  = new AsyncImageLoader(this);
		// If the intent has no "id" extra this is null, no student matches, and the list stays
		// empty.
		id = getIntent().getStringExtra("id");
		inflater=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		initView();
		// Must come before setListViewAdapter, which reads the photo_url this call sets.
		initListData();
		setListViewAdapter();
	}
	
	public void initView(){
		mBackLayout =(RelativeLayout)findViewById(R.id.back_layout);
		mBackImg =(ImageView)findViewById(R.id.back_img);
		mBackTx =(TextView)findViewById(R.id.back_tx);
		mTitleTx =(TextView)findViewById(R.id.title_tx);
		mListView =(ListView)findViewById(R.id.order_personal_data_listview);
		mTitleTx.setText(getResources().getString(R.string.check_data));
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
	}
	
	/**
	 * Binds datalist to the ListView and adds a header whose image comes from the local cache or,
	 * failing that, from an asynchronous download.
	 */
	public void setListViewAdapter(){
		adapter =new OrderPersonalDataAdapter(this,datalist,id);
		mListView.setAdapter(adapter);
		View header=inflater.inflate(R.layout.order_personal_data_item_header, null,false);
		mImageView =(ImageView)header.findViewById(R.id.order_personal_data_item_header_tx);
		// Besides null and empty, the literal text "null" is treated as having no photo.
		if (!(photo_url == null || photo_url.equals("")|| photo_url.equals("null"))) {
			try {
				
				// The cache file name is the last path segment, e.g. "/img/a.jpg" gives "a.jpg",
				// looked up as FileUitls.CASH_DIR + "a.jpg".
				String imgName = photo_url.substring(photo_url.lastIndexOf("/") + 1);

				String filename = FileUitls.CASH_DIR + imgName;

				if (FileUitls.isFileExist(filename)) {
					Bitmap bt = FileUitls.getSdBitmap(this, filename);
					mImageView.setImageBitmap(bt);
					mImageView.setTag(filename);
				} else {
					asyncImageLoader.loadDrawable(photo_url, new AsyncImageLoader.ImageCallback() {
						// The tag handed back is used as a local file path and decoded from
						// storage, not from the download stream.
						public void imageLoaded(String tag) {
							Bitmap b = FileUitls.getSdBitmap(
									OrderPersonalDataActivity.this, tag);
							mImageView.setImageBitmap(b);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The header is added even when no photo URL exists or loading failed.
		mListView.addHeaderView(header);
	}
	
	/**
	 * Rebuilds datalist from the stored order detail JSON, keeping only the student whose id
	 * equals the intent id.
	 */
	public void initListData(){
		if (datalist != null) {
			if(datalist.size()>0){
				datalist.clear();
			}
			String json= SettingsStore.getOrderDetailSettings(OrderPersonalDataActivity.this);
			// Nothing stored leaves the list empty.
			if(json==null||json.equals(""))return;
			try {
				JSONObject  root = new JSONObject(json);
				// A missing "data" key throws JSONException, which the outer catch logs, leaving
				// the list empty.
				JSONArray jsonData =root.getJSONArray("data");
				if (jsonData == null || jsonData.equals("")) {
					return;
				}
				if (datalist != null && datalist.size() > 0) {
					datalist.clear();
				}
				for (int i = 0; i < jsonData.length(); i++) {
					JSONObject json_msg = jsonData.getJSONObject(i);	
					// A missing "student" object also throws and ends the whole scan.
					JSONObject json_student = json_msg.getJSONObject("student");
					String stu_id = json_student.optString("id");
					String student_nmae = json_student.optString("name");
					String phone = json_student.optString("phone");
					String address = json_student.optString("address");
					String signature = json_student.optString("signature");
					String pid = json_student.optString("pid");
					String sex = "";
					if(datalist!=null&&id!=null&&stu_id!=null
							&&id.equals(stu_id)){
						//获取照片地址
						photo_url = json_student.optString("photo_url");
						DataConfirmEntity dataConfirmEntity =new DataConfirmEntity();
						dataConfirmEntity.setKey("姓名");
						dataConfirmEntity.setValue(student_nmae);
						datalist.add(dataConfirmEntity);
						// Male is the fallback when pid is shorter than 17 characters or its 17th
						// character is not a digit, because the exception is caught and this value
						// is kept.
						sex = getResources().getString(R.string.boy);
						try {
							// 17th digit of the ID number: odd means male, even means female
							String sex_str = String.valueOf(pid.charAt(16));
							int sex_int = Integer.parseInt(sex_str);
							// For example, a 17th digit of 7 gives 7 % 2 = 1 (male), and 4 gives 0
							// (female).
							sex_int =sex_int%2;
							switch (sex_int) {
							case 0:
								sex =getResources().getString(R.string.girl);
								break;
							case 1:
								sex =getResources().getString(R.string.boy);
								break;
							default:
								break;
							}	
						} catch (Exception e) {
							e.printStackTrace();
						}
					
						DataConfirmEntity dataConfirmEntity1 =new DataConfirmEntity();
						dataConfirmEntity1.setKey("性别");
						dataConfirmEntity1.setValue(sex);
						datalist.add(dataConfirmEntity1);
						
						DataConfirmEntity dataConfirmEntity2 =new DataConfirmEntity();
						dataConfirmEntity2.setKey("联系电话");
						dataConfirmEntity2.setValue(phone);
						datalist.add(dataConfirmEntity2);
						
						DataConfirmEntity dataConfirmEntity3 =new DataConfirmEntity();
						dataConfirmEntity3.setKey("历史课程");
						// This row always has an empty value.
						dataConfirmEntity3.setValue("");
						datalist.add(dataConfirmEntity3);
						
						DataConfirmEntity dataConfirmEntity4 =new DataConfirmEntity();
						dataConfirmEntity4.setKey("教练接车地址");
						dataConfirmEntity4.setValue(address);
						datalist.add(dataConfirmEntity4);
						
						DataConfirmEntity dataConfirmEntity5 =new DataConfirmEntity();
						dataConfirmEntity5.setKey("个性签名");
						dataConfirmEntity5.setValue(signature);
						datalist.add(dataConfirmEntity5);	
						// Stops at the first matching student, so any later duplicates are
						// ignored.
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back_layout||v.getId()==R.id.back_img||v.getId()==R.id.back_tx){
			finish();
		}
	}
	

}
