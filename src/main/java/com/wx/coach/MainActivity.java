/*
 * Start screen with four buttons: login, registration and help each open their own screen, and the
 * fourth shows a call dialog. Each creation of the activity also runs FileUitls.init, then DoCopy,
 * then saveBitmapToFile into coach_scan_img.png on external storage, all on the main thread. After
 * those steps it starts MessageService.
 */
package com.wx.coach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.wx.coach.service.MessageService;
import com.wx.coach.utils.FileUitls;

import java.io.IOException;

/**
 * 启动页
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.seach_help_btn).setOnClickListener(this);
		findViewById(R.id.contact_us_btn).setOnClickListener(this);
		FileUitls.init();
		FileUitls.DoCopy(this);
		try {
			// An IOException here is only printed; onCreate goes on and still starts the service.
			FileUitls.saveBitmapToFile(this, Environment.getExternalStorageDirectory().toString() + "/coach_scan_img.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs on every onCreate, including after a rotation; a service that is already running
		// gets another onStartCommand rather than a second instance.
		startService(new Intent(this, MessageService.class));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (v.getId() == R.id.register) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (v.getId() == R.id.seach_help_btn) {
			startActivity(new Intent(this, HelpActivity.class));
		} else if (v.getId() == R.id.contact_us_btn) {
			alertDialog();
		}
	}

	public void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.customer_service));
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.setPositiveButton(getResources().getString(R.string.call), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials at once instead of opening the dialer, and it needs the
				// CALL_PHONE permission.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
			}
		});
		builder.create().show();
	}
}
