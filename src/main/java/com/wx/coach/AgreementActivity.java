/*
 * Shows a local HTML page in a WebView, loaded from a file under FileUitls.BASE_PATH, with header
 * back controls that close the screen. The hardware back key first steps back through the
 * WebView's page history. It falls through to the default activity behaviour only once no earlier
 * page remains.
 */
package com.wx.coach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wx.coach.utils.FileUitls;

/**
 * 查看驾培协议(注册协议?)
 *
 */
public class AgreementActivity extends Activity implements View.OnClickListener{

	/* 头部 */
	private ImageView mBackImg;
	private RelativeLayout mBackLayout;
	private TextView mBackTx;
	private TextView mTitleTx;
	/* 头部 */
	
	WebView mWebView;
	
	String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		initView();
		
		// initView must run first so that mWebView is set; the URL uses the file scheme, so the
		// page is read from device storage at that path.
		url = "file://" + FileUitls.BASE_PATH + "regster_protol.html";
		mWebView.loadUrl(url);
	}
	
	public void initView(){
		/* 头部 */
		mBackLayout=(RelativeLayout)findViewById(R.id.back_layout);
		mBackImg=(ImageView)findViewById(R.id.back_img);
		mBackTx=(TextView)findViewById(R.id.back_tx);
		mTitleTx=(TextView)findViewById(R.id.title_tx);
		mWebView=(WebView)findViewById(R.id.webView);
		/* 头部 */
		/* 头部 */
		mTitleTx.setText(getResources().getString(R.string.driving_agreement));
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this); 
		/* 头部 */
	}
 
	@Override
	public boolean onKeyDown(int keyCoder,KeyEvent event){
		boolean b = false;
		// Returning true marks the key as consumed, so the activity stays open for as long as the
		// WebView has history to go back to.
		if(keyCoder ==KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			mWebView.goBack();
			b = true;
		}else{
			b = super.onKeyDown(keyCoder, event);
		}
		return b;
	}
	
 
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img
				|| v.getId() == R.id.back_tx) {
			finish();
		}else if(v.getId()==R.id.apply_btn){//接受资料并申请  跳转到确认资料页面
			Intent intent=new Intent();
			intent.setClass(AgreementActivity.this, DataConfirmActivity.class);
			startActivity(intent);
		}
	}
	
}
