/*
 * Shows profile values handed over by the launching intent, opens other profile screens, and
 * uploads a gallery image with a title to the server. onCreate reads the extras, binds views and
 * listeners, then fills the text views; onResume re-reads the about text from the shared
 * PersonalEntityManager. Picking a photo runs openAlbum, then onActivityResult, then dealAlbum,
 * which stores a decoded bitmap in a field. The upload button checks that field and the title
 * before uploadFile posts both. Either response callback dismisses the progress dialog, and a code
 * of "2" clears the stored login and returns to LoginActivity.
 */
package com.wx.coach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.PersonalEntity;
import com.wx.coach.utils.FileUitls;
import com.wx.coach.utils.PersonalEntityManager;
import com.wx.coach.utils.PhotoUtil;
import com.wx.coach.utils.SettingsStore;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePersonalDataActivity extends Activity implements View.OnClickListener{

	/**
	 * Filled once from the launching intent's extras in getBundle; about is not updated
	 * afterwards, so change_btn always forwards the launch value.
	 */
	private String name;
	private String sex;
	private String phone;
	private String about;

	private TextView mTitleTx;
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private Button mChangePhoneNumberBtn;
	private Button mChageBtn;
	private TextView mNameTx;
	private TextView mSexTx;
	private TextView mPhoneTx;
	private TextView mAboutTx;
	/**
	 * Replaced on every onResume with whatever the shared manager currently holds, which may be
	 * null.
	 */
	public PersonalEntity personalEntity;
	PersonalEntityManager personalEntityManager;

	//照片选择相关****************************************************
	private RelativeLayout mAddPhotoLayout;//添加照片
	private ImageView mPotoImg;//图片
	private Button mChangePhotoBtn;//修改个人资料
	private EditText mTrainAddressTitleEdt;//培训场地标题
	String addressTitle;
	/**
	 * Last decoded gallery image; it stays set across later picks that fail, and both the upload
	 * check and uploadFile read it.
	 */
	Bitmap bitmap;
	String filePath;
	private File scaledFile;
	private Uri uri;
	private ProgressDialog progressDialog=null;
	/**
	 * Request code passed to startActivityForResult in openAlbum and matched in onActivityResult.
	 */
	static final int REQUEST_IMAGE_ALBUM = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_personal_data);
		// Must run before the setText calls below; getExtras() returns null when the intent
		// carries no extras, so the launching screen has to supply them.
		getBundle();
		initView();
		mNameTx.setText(name);
		mSexTx.setText(sex);
		mPhoneTx.setText(phone);
		mAboutTx.setText(about);

		// Fetched after the views are bound; onResume runs after onCreate, so the manager is set
		// before onResume first uses it.
		personalEntityManager = PersonalEntityManager.getInstance();
		personalEntity = personalEntityManager.getPersonalEntity();
	}

	public void initView(){
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mBackTx = (TextView) findViewById(R.id.back_tx);
		mTitleTx = (TextView)findViewById(R.id.title_tx);
		mChangePhoneNumberBtn = (Button) findViewById(R.id.change_phone_number_btn);
		mChageBtn = (Button) findViewById(R.id.change_btn);
		
		mAddPhotoLayout=(RelativeLayout)findViewById(R.id.add_photo_layout);
		mPotoImg=(ImageView)findViewById(R.id.photo_img);
		mChangePhotoBtn=(Button)findViewById(R.id.change_my_photo_btn);
		mTrainAddressTitleEdt=(EditText)findViewById(R.id.training_address_edt);

		mNameTx = (TextView) findViewById(R.id.name_tx);
		mSexTx = (TextView) findViewById(R.id.sex_get_tx);
		mPhoneTx = (TextView) findViewById(R.id.phone_number_tx);
		mAboutTx = (TextView) findViewById(R.id.about_tx);
		mTitleTx.setText(getResources().getString(R.string.personal_data));
		
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mChangePhoneNumberBtn.setOnClickListener(this);
		mChageBtn.setOnClickListener(this);
		
		mAddPhotoLayout.setOnClickListener(this);
		mChangePhotoBtn.setOnClickListener(this);
	}
	
	public void getBundle(){
		Intent intent = getIntent();
		name =intent.getExtras().getString("name");
		sex =intent.getExtras().getString("sex");
		phone =intent.getExtras().getString("phone");
		about =intent.getExtras().getString("about");
	}
	
	/*获取相册图片信息*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only a successful album pick is handled; a cancelled pick leaves any earlier bitmap in
		// place.
		if(requestCode == REQUEST_IMAGE_ALBUM && resultCode == RESULT_OK){
			uri = data.getData();

			if(uri != null){
				System.out.println(uri.getPath());
				dealAlbum(data);
			}else{
				System.out.println("uri为空");
			}
		}
	}

	/*获取照片路径*/
	private void dealAlbum(Intent data){
		uri = data.getData();
		//获取文件路径
		String[] proj = { MediaStore.Images.Media.DATA };
		// Resolves the content URI to a file path by asking the provider for its DATA column.
		Cursor cursor = getContentResolver().query(uri,proj, null, null, null);
		if (cursor == null){
			return;
		}
		// a picker whose provider has no file path leaves no image picked
		int column_index =cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = column_index < 0 ? null : cursor.getString(column_index);
		// Closed before decoding so the cursor is released even when the path turns out to be
		// null.
		cursor.close();
		System.out.println("path:"+path);
		if (path == null){
			return;
		}

		// Setting this field is what later lets change_my_photo_btn start an upload.
		bitmap=FileUitls.getSdBitmap(this, path);
		mPotoImg.setImageBitmap(bitmap);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		personalEntity = personalEntityManager.getPersonalEntity();
		if (personalEntity != null){
			// Re-read on every return to this screen so the about text follows the manager's
			// current entity rather than the launch extra.
			mAboutTx.setText(personalEntity.getAbout());
		}
	}

	@Override
	public void onClick(View v) {
		// The back layout, image and text all just close the screen.
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx){
			finish();
		}else if (v.getId() == R.id.apply_btn){
			Intent intent = new Intent();
			intent.setClass(this, DataConfirmActivity.class);
			startActivity(intent);
		}else if (v.getId() == R.id.change_phone_number_btn){
			Intent intent = new Intent();
			intent.setClass(this, ChangePhoneNumberActivity.class);
			startActivity(intent);
		}else if (v.getId() == R.id.change_btn){
			Intent intent = new Intent();
			intent.setClass(this, ProfileActivity.class);
			intent.putExtra("about", about);
			startActivity(intent);
		}else if (v.getId() == R.id.add_photo_layout){
			//添加照片
			openAlbum();
		}else if (v.getId() == R.id.change_my_photo_btn){
			//修改个人资料中的照片
			addressTitle = mTrainAddressTitleEdt.getText()==null ? "" : mTrainAddressTitleEdt.getText().toString();
			// The title is checked before the bitmap, so an empty title gets the title_null toast
			// even when no image was picked.
			if (addressTitle.equals("")){
				Toast.makeText(ChangePersonalDataActivity.this, getResources().getString(R.string.title_null), Toast.LENGTH_LONG).show();
			}else{
				if (bitmap == null){
					Toast.makeText(ChangePersonalDataActivity.this, "没找到相关文件!", Toast.LENGTH_LONG).show();
				}else{
					// A new dialog per upload; it is cancelable, so the user can dismiss it before
					// a callback arrives.
					progressDialog = new ProgressDialog(ChangePersonalDataActivity.this);
					progressDialog.setMessage("Loading Please wait...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					// uploadFile returns as soon as the request is queued, and network results
					// arrive through its callbacks rather than this catch.
					try {
						uploadFile();
					} catch (Exception e) {
						Toast.makeText(ChangePersonalDataActivity.this,getResources().getString(R.string.upload_fail),Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Reads the addressTitle and bitmap fields, so onClick sets and checks them first. It sends
	 * the stored login value as an AccessToken header and posts the title plus the image as a
	 * Base64 string to Constants.FIELD_URL.
	 */
	public void uploadFile(){
		//创建client
		AsyncHttpClient httpClient = new AsyncHttpClient();

		//添加LoginToken
		httpClient.addHeader("AccessToken", SettingsStore.getLoginSettings(ChangePersonalDataActivity.this));

		//添加参数
		RequestParams param = new RequestParams();//设置参数

		try {
			param.put("title",addressTitle);
			param.put("img", PhotoUtil.bitmapToBase64(bitmap));
			httpClient.post(Constants.FIELD_URL, param, new AsyncHttpResponseHandler() {

				public void onStart() {
					// called before request is started
					super.onStart();
				}

				public void onCancel() {
					super.onCancel();
					// The dialog is touched only while it is showing and the activity is not
					// finishing, so a late callback after the screen closes does nothing to it.
					if(progressDialog!=null&&progressDialog.isShowing()&&!isFinishing()){
						progressDialog.cancel();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] bytes, Throwable throwable) {
					// called when response HTTP status is "4XX" (eg. 401, 403, 404)
					if(progressDialog!=null&&progressDialog.isShowing()&&!isFinishing()){
						progressDialog.cancel();
					}
					// For example, a body of {"code":"2","msg":"x"} shows the raw text, then "x",
					// then logs the user out. A body that is not JSON ends in the upload_fail
					// toast instead.
					if (bytes != null){
						String test = new String(bytes);
						System.out.println(test);
						Toast.makeText(ChangePersonalDataActivity.this, test,Toast.LENGTH_LONG).show();
						try {
							JSONObject jsonObject = new JSONObject(test);
							// optString yields "" for missing keys, so the equals check below
							// cannot hit null.
							String code = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if (msg != null && !msg.equals("")){
								Toast.makeText(ChangePersonalDataActivity.this, msg, Toast.LENGTH_LONG).show();
							}
							// Code "2" blanks the stored token, username and password, then opens
							// LoginActivity with CLEAR_TOP, which drops activities above an
							// existing LoginActivity in the task.
							if (code.equals("2")){
								SettingsStore.setLoginSettings(ChangePersonalDataActivity.this, "");
								SettingsStore.setUsernameSettings(ChangePersonalDataActivity.this, "");
								SettingsStore.setPasswordSettings(ChangePersonalDataActivity.this, "");
								Intent intent = new Intent();
								intent.setClass(ChangePersonalDataActivity.this, LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						} catch (JSONException e) {
							Toast.makeText(ChangePersonalDataActivity.this, getResources().getString(R.string.upload_fail),Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}else{
						Toast.makeText(ChangePersonalDataActivity.this, getResources().getString(R.string.upload_fail),Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					//called when response HTTP status is "200 OK"
					if(progressDialog!=null&&progressDialog.isShowing()&&!isFinishing()){
						progressDialog.cancel();
					}
					try {
						// A null or empty body counts as a failed upload. A parsed body only shows
						// its msg and checks for code "2", and the screen stays open with the
						// bitmap kept.
						if (bytes !=null){
							String test = new String(bytes);
							if (test != null && !test.equals("")){
								JSONObject object = new JSONObject(test);
								String code = object.optString("code");
								String msg = object.optString("msg");
								if (msg != null && !msg.equals("")){
									Toast.makeText(ChangePersonalDataActivity.this, msg, Toast.LENGTH_LONG).show();
								}
								if (code.equals("2")){
									SettingsStore.setLoginSettings(ChangePersonalDataActivity.this, "");
									SettingsStore.setUsernameSettings(ChangePersonalDataActivity.this, "");
									SettingsStore.setPasswordSettings(ChangePersonalDataActivity.this, "");
									Intent intent = new Intent();
									intent.setClass(ChangePersonalDataActivity.this, LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							}else{
								Toast.makeText(ChangePersonalDataActivity.this, getResources().getString(R.string.upload_fail),Toast.LENGTH_LONG).show();
							}
 
							// Logged after parsing, so a JSONException skips this print.
							System.out.println(test);
						}else{
							Toast.makeText(ChangePersonalDataActivity.this, getResources().getString(R.string.upload_fail),Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(ChangePersonalDataActivity.this, getResources().getString(R.string.upload_fail),Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Catches errors raised while building parameters or queuing the request, such as a
			// failing Base64 conversion.
			Toast.makeText(ChangePersonalDataActivity.this, "上传失败!",Toast.LENGTH_LONG).show();
		}
	}
	
	private void openAlbum() {
		Intent takePictureIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// When no app can handle the pick intent, resolveActivity returns null and the click does
		// nothing.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_ALBUM);
		}
	}
	
}
