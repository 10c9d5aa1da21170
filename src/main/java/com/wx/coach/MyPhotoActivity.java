/*
 * Lets the user pick an image from the device gallery, shows it, and uploads it to
 * Constants.HEADER_URL. A tap on the add image starts the gallery picker, and the result comes
 * back through onActivityResult to dealAlbum, which resolves the file path and stores the decoded
 * bitmap in a field. uploadFile later reads that field, Base64-encodes it and posts it with the
 * saved AccessToken, reporting the server reply as a toast. A separate AsyncTask with a progress
 * dialog can be started by initParm and is cancelled in onDestroy.
 */
package com.wx.coach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wx.coach.constant.Constants;
import com.wx.coach.utils.FileUitls;
import com.wx.coach.utils.PhotoUtil;
import com.wx.coach.utils.SettingsStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotoActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mTitleTx;
	private ImageView mAddPotoImg;
	private Button mChangePotoBtn;
	private ImageView mPotoImg;
	
	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult to
	 * recognise the gallery reply.
	 */
	static final int REQUEST_IMAGE_ALBUM = 2;
	private ProgressDialog progressDialog = null;
	Map<String, String> map = new HashMap<String, String>(); 
	
	private Uri uri;
	UpdateViewTask updateViewTask;
	/**
	 * Set by dealAlbum and read by uploadFile; while it is null, an upload attempt only shows a
	 * not-found toast.
	 */
	Bitmap bitmap = null;
	
	String filePath;
	
	private File scaledFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo);
		
		initView();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 相册的返回码
		 if (requestCode == REQUEST_IMAGE_ALBUM  && resultCode == Activity.RESULT_OK) {
			 uri = data.getData();
			 
			if(uri != null){
				System.out.println(uri.getPath());
				dealAlbum(data); 
			}else{
				System.out.println("uri为空");
			}
		}
	}
	

	public void initParm(){
		progressDialog= new ProgressDialog(MyPhotoActivity.this);
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		// Starts a new task only when none exists or the previous one has finished; while one is
		// still running, a second call shows another dialog but starts no new task.
		if(updateViewTask == null){
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.HEADER_URL);
		}else if(updateViewTask.getStatus() == AsyncTask.Status.FINISHED){
			
			updateViewTask = null;
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.HEADER_URL);
			
		}
		
	}
	
	private class UpdateViewTask extends AsyncTask<String, Void, String> {

		
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> header = new HashMap<String, String>();
			
			header.put("AccessToken", SettingsStore.getLoginSettings(MyPhotoActivity.this));
			
			String result = "";
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
	
			// Closes the dialog only if it is still showing and the activity is not finishing, so
			// no dialog call is made on a closing window.
			if (progressDialog != null && progressDialog.isShowing()
					&& !isFinishing()) {
				progressDialog.cancel();
			}

		}
	}
	
	@Override 
	protected void onDestroy() { 
		super.onDestroy();
		try{
			// Cancels with interruption a task that is still pending or running so it does not
			// outlive the activity; a finished task is left alone.
			if(updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED){
				updateViewTask.cancel(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void dealAlbum(Intent data) {
		uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		 // 获取外部存储颗指定的字符串的资源表将查询的数据包装成一个cursor 的对象
        Cursor cursor = getContentResolver().query(uri, proj, null,  
                null, null);  
        if (cursor == null) {
        	return;
        }
        // a picker whose provider has no file path leaves no image picked
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
        cursor.moveToFirst();
        // getColumnIndex returns -1 when the provider lacks the column, so path becomes null and
        // the method returns with the previous bitmap still shown.
        String path = column_index < 0 ? null : cursor.getString(column_index);
        cursor.close();
       
		System.out.println("path:" + path);
		if (path == null) {
			return;
		}
		
		// Decoding is delegated to FileUitls.getSdBitmap; whatever it returns, including null,
		// replaces the bitmap used by uploadFile.
		bitmap = FileUitls.getSdBitmap(this,path) ;
		
		mPotoImg.setImageBitmap(bitmap);
	}
	
	public void initView(){
		mBackLayout = (RelativeLayout)findViewById(R.id.back_layout);
		mBackImg  = (ImageView)findViewById(R.id.back_img);
		mBackTx  = (TextView)findViewById(R.id.back_tx);
		mTitleTx  = (TextView)findViewById(R.id.title_tx);
		mAddPotoImg  = (ImageView)findViewById(R.id.add_photo_img);
		mPotoImg = (ImageView)findViewById(R.id.photo_img);
		mChangePotoBtn = (Button)findViewById(R.id.change_my_photo_btn);
		
		mTitleTx.setText(getResources().getString(R.string.my_poto));
		
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mAddPotoImg.setOnClickListener(this);
		mChangePotoBtn.setOnClickListener(this);
	}
	
	private void openAlbum() {
		/**
		 * 打开相册
		 */
		Intent takePictureIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// resolveActivity returns null when no app can handle ACTION_PICK for images, and in that
		// case nothing is launched.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_ALBUM);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx){
			// 返回键
			finish();
		}else if(v.getId() == R.id.add_photo_img){
			openAlbum();
		}else if(v.getId() == R.id.change_my_photo_btn){
			uploadFile();
		}
	}
	
	
	/**
	 * 异步上传头像，不阻塞ui线程<br>
	 */
	public void uploadFile(){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("AccessToken", SettingsStore.getLoginSettings(this));
		RequestParams param = new RequestParams();
		
		try{
			// Checked before encoding so an upload is never sent without a picked image.
			if (bitmap == null) {
				Toast.makeText(this, "文件没找到!", Toast.LENGTH_LONG).show();
				return;
			}else{
				// The whole bitmap is sent as one Base64 string in the form field img.
				param.put("img", PhotoUtil.bitmapToBase64(bitmap));
			}
			// 上传文件的host
			String url = Constants.HEADER_URL;
			// post returns at once and the handler methods below run later, after uploadFile has
			// returned, so the surrounding catch does not see errors reported to them.
			httpClient.post(url, param, new AsyncHttpResponseHandler() {
				   @Override
				   public void onStart() {
				       super.onStart();
				   }
				   
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// 返回失败信息
					if(responseBody != null){
						// A failure body is shown raw as the toast text; with no body, the
						// upload_fail string is shown instead.
						String test = new String(responseBody);
						System.out.println(test);
						
						Toast.makeText(MyPhotoActivity.this, test, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(MyPhotoActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (responseBody != null) {

						String test = new String(responseBody);
						System.out.println(test);
						
						try {
							// Success replies are expected to be JSON with a msg field; a non-JSON
							// body is only logged, with no toast.
							JSONObject jsonObject = new JSONObject(test);
							String msg = jsonObject.optString("msg");
							
							Toast.makeText(MyPhotoActivity.this, msg, Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						

						
					} else {
						Toast.makeText(MyPhotoActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "文件没找到!", Toast.LENGTH_LONG).show();
		}
	}
}
