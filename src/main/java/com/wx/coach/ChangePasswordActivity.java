/*
 * Lets a user reset a password by phone. One button requests an SMS code and starts a 60-second
 * countdown on that button; the other validates the form and posts the phone, new password and
 * code. Both requests go through UpdateViewTask, which picks GET or POST from the type field set
 * just before the task is created. For the reset it parses the JSON reply and, on code "1", offers
 * a dialog leading to LoginActivity. A background thread and MyHandler share the time field to
 * drive the countdown label on the main thread.
 */
package com.wx.coach;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.coach.constant.Constants;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.net.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码找回
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    private ProgressDialog progressDialog = null;
    /* 头部 */
    private ImageView mBackImg;
    private RelativeLayout mBackLayout;
    private TextView mBackTx;
    private TextView mTitleTx;
    /* 头部 */
    private TextView mSearchHelpTx;
    private TextView mContactUsTx;

    private Button mNextBtn;
    private Button mGetCodeBtn;
    private EditText mNewPasswordEdt;
    private EditText mRepeatPasswordEdt;
    private EditText mPhoneEdt;
    private EditText mCodeEdt;

    String new_password;
    String repeat_password;
    String phone;
    String sms;
    /**
     * 网络请求参数
     */
    Map<String, String> map = new HashMap<String, String>();
    /**
     * 网络请求标记
     */
    private int type = 0;
    /**
     * These are the two values type takes; the task's switch has no branch for any other value and
     * then returns an empty result.
     */
    private final int GET_CODE = 0;
    private final int NEXT = 1;
    private MyHandler myHandler;
    UpdateViewTask updateViewTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpassword);
        initView();
        // Bound to the main looper so that messages sent from the countdown thread update the
        // button on the UI thread.
        myHandler = new MyHandler(Looper.getMainLooper());
    }

    public void initView() {
        /* 头部 */
        mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mBackTx = (TextView) findViewById(R.id.back_tx);
        mTitleTx = (TextView) findViewById(R.id.title_tx);
        /* 头部 */
        mSearchHelpTx = (TextView) findViewById(R.id.search_help_tx);
        mContactUsTx = (TextView) findViewById(R.id.contact_us_tx);

        mNextBtn = (Button) findViewById(R.id.next_btn);
        mGetCodeBtn = (Button) findViewById(R.id.get_code_btn);
        mNewPasswordEdt = (EditText) findViewById(R.id.new_password_edt);
        mRepeatPasswordEdt = (EditText) findViewById(R.id.repeat_password_edt);
        mPhoneEdt = (EditText) findViewById(R.id.validated_phone_number_edt);
        mCodeEdt = (EditText) findViewById(R.id.input_code_edt);
        /* 头部 */
        mTitleTx.setText(getResources().getString(R.string.change_password));
        // setFlags overwrites the paint's whole flag set rather than adding to it, so only the
        // underline flag remains set on these two text paints.
        mSearchHelpTx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mContactUsTx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBackLayout.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mBackTx.setOnClickListener(this);
        mSearchHelpTx.setOnClickListener(this);
        mContactUsTx.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);

    }

    /**
     * The checks run in a fixed order, and the else-if chain shows at most one toast. On success
     * it fills the request map, shows a cancellable progress dialog and runs a new task against
     * the reset URL. The empty new-password check stands outside that chain, so it can add a
     * second toast. For example, an empty new password with repeat "123", phone and code filled
     * shows the empty toast plus the mismatch toast, and sends no request.
     */
    public void setNameAndPassword() {
        // A null Editable is read as an empty string, so the equals checks below never see null.
        new_password = mNewPasswordEdt.getText() == null ? "" : mNewPasswordEdt
                .getText().toString();
        repeat_password = mRepeatPasswordEdt.getText() == null ? ""
                : mRepeatPasswordEdt.getText().toString();
        phone = mPhoneEdt.getText() == null ? "" : mPhoneEdt.getText()
                .toString();
        sms = mCodeEdt.getText() == null ? "" : mCodeEdt.getText().toString();
        if (new_password.equals("")) {
            Toast.makeText(this,
                    getResources().getString(R.string.password_null),
                    Toast.LENGTH_LONG).show();
        }
        if (repeat_password.equals("")) {
            Toast.makeText(this,
                    getResources().getString(R.string.repeat_password_null),
                    Toast.LENGTH_LONG).show();
        } else if (phone.equals("")) {
            Toast.makeText(this,
                    getResources().getString(R.string.phone_null),
                    Toast.LENGTH_LONG).show();
        } else if (sms.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.sms_null),
                    Toast.LENGTH_LONG).show();
        } else if (!new_password.equals(repeat_password)) {
            Toast.makeText(this,
                    getResources().getString(R.string.password_same),
                    Toast.LENGTH_LONG).show();
        } else {
            // The shared map is cleared and refilled here and read later by the background POST,
            // so it holds only the latest submission's values.
            if (map != null && map.size() > 0) {
                map.clear();
            }
            map.put("phone", phone);
            map.put("new_password", new_password);
            map.put("sms", sms);
            progressDialog = new ProgressDialog(ChangePasswordActivity.this);
            progressDialog.setMessage("Loading Please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Both branches build and run a fresh task, since an AsyncTask instance can execute
            // only once; any earlier task is dropped from the field but is not cancelled.
            if (updateViewTask == null) {
                updateViewTask = new UpdateViewTask();
                updateViewTask
                        .execute(Constants.FOGET_PASSWORD_URL);
            } else {
                updateViewTask = null;
                updateViewTask = new UpdateViewTask();
                updateViewTask
                        .execute(Constants.FOGET_PASSWORD_URL);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img
                || v.getId() == R.id.back_tx) {
            finish();
        } else if (v.getId() == R.id.search_help_tx) {
            Intent intent = new Intent();
            intent.setClass(ChangePasswordActivity.this, HelpActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.contact_us_tx) {
            alertDialog();
        } else if (v.getId() == R.id.next_btn) {
            // type must be set before setNameAndPassword creates the task, because UpdateViewTask
            // copies it at construction to choose POST over GET.
            type = NEXT;
            setNameAndPassword();

        } else if (v.getId() == R.id.get_code_btn) {
            phone = mPhoneEdt.getText() == null ? "" : mPhoneEdt.getText()
                    .toString();
            if (phone.equals("")) {
                Toast.makeText(this,
                        getResources().getString(R.string.phone_null),
                        Toast.LENGTH_LONG).show();
            } else {
                // The button is disabled at once, and the countdown keeps it disabled until time
                // reaches 0; the code request URL is SMS_URL with the phone number appended as
                // typed.
                mGetCodeBtn.setClickable(false);
                new myThread().start();
                type = GET_CODE;
                if (updateViewTask == null) {
                    updateViewTask = new UpdateViewTask();
                    updateViewTask.execute(Constants.SMS_URL + phone);
                } else {
                    updateViewTask = null;
                    updateViewTask = new UpdateViewTask();
                    updateViewTask.execute(Constants.SMS_URL + phone);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread's loop condition fails on its next check, which comes after the current
        // one-second sleep ends.
        time = -1; // ends the countdown thread
    }

    /**
     * Offers to call customer service; ACTION_CALL places the call directly and requires the
     * CALL_PHONE permission on Android.
     */
    public void alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.customer_service));
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.call),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myInt = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + "4000000000"));
                        startActivity(myInt);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown after a successful reset; confirming opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * which removes activities above an existing LoginActivity in the task, and then finishes this
     * screen.
     */
    public void alertDialogConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.change_success));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setClass(ChangePasswordActivity.this,
                                LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ChangePasswordActivity.this.finish();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Performs one request off the main thread and handles the reply on the main thread; only the
     * reset reply is parsed, and the SMS request's result is not used.
     */
    private class UpdateViewTask extends AsyncTask<String, Void, String> {
        // the kind of request this task was made for; the screen's own type changes with the next tap
        private final int type = ChangePasswordActivity.this.type;

        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so an unknown type or a null HttpResult yields an empty string, which
            // onPostExecute skips.
            String result = "";

            switch (type) {
                case GET_CODE:
                    result = HttpRequest.httpGet(params[0],
                            Constants.TIME_OUT);
                    break;
                case NEXT:
                    // Posts the shared map, so the body carries whatever setNameAndPassword put
                    // there last.
                    HttpResult httpResult = HttpRequest.HttpPost(params[0], map,
                            Constants.TIME_OUT);
                    if (httpResult != null)
                        result = httpResult.getResult();
                    break;
                default:
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()
                    && !ChangePasswordActivity.this.isFinishing()) {
                progressDialog.cancel();
            }
            switch (type) {
                case NEXT:
                    if (result != null && !result.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // The code field is read as text: "1" shows msg and then the confirm
                            // dialog. Any other value, including a missing field (which optString
                            // reads as an empty string), shows only msg.
                            if (code.equals("1")) {
                                Toast.makeText(ChangePasswordActivity.this,
                                        msg,
                                        Toast.LENGTH_LONG).show();
                                alertDialogConfirm();
                            } else {
                                Toast.makeText(ChangePasswordActivity.this,
                                        msg,
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON lands here and shows the generic
                            // failure string instead of the server message.
                            Toast.makeText(
                                    ChangePasswordActivity.this,
                                    getResources().getString(
                                            R.string.register_fail),
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                    // There is no break, so NEXT falls into default, which only breaks and has no
                    // further effect.
                    ;
                default:
                    break;
            }
        }

    }


    /**
     * Seconds left in the countdown. myThread and onDestroy write it and MyHandler reads it; any
     * negative value ends the thread's loop.
     */
    int time = 60;

    // 按钮触发事件
    class myThread extends Thread {

        /**
         * Starting the thread resets time to 60. Each pass sends one message and sleeps a second,
         * so time steps from 60 through 0: 61 messages over about 61 seconds, until the loop exits
         * at -1.
         */
        @Override
        public void run() {
            time = 60;
            while (time >= 0) {
                Message message = myHandler.obtainMessage();
                message.what = 1;
                // The message carries no count; the handler reads the shared field when it runs,
                // by which time the decrement below may already have happened.
                myHandler.sendMessage(message);
                time--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 显示倒计时
    class MyHandler extends Handler {
        public MyHandler(Looper mainLooper) {
            super(mainLooper);
        }

        /**
         * Redraws the code button from the current time. A positive value shows the remaining
         * seconds before the reget_code text and keeps the button disabled; for example, 42 shows
         * 42 and then that text. Zero or below restores the get_code label and re-enables the
         * button.
         */
        @Override
        public void handleMessage(Message msg) {
            Log.i("System.out", msg.obj + "");
            if (msg.what == 1) {
                if (time <= 0) {
                    mGetCodeBtn.setText(getResources().getString(
                            R.string.get_code));
                    mGetCodeBtn.setClickable(true);
                } else {
                    String timeUpdate = time
                            + getResources().getString(R.string.reget_code);
                    mGetCodeBtn.setText(timeUpdate);
                    mGetCodeBtn.setClickable(false);
                }
            }
        }
    }

}
