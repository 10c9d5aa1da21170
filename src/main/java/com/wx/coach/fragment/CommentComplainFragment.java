/*
 * Shows a student's name, a time and a rating passed in through the fragment arguments, and posts
 * the text the coach types, together with the appointment id, to the appeal endpoint on a
 * background task. onAttach reads the arguments and onCreateView binds and fills the views. A
 * submit click runs checkParam, which checks the text, rebuilds the shared parm map, shows a
 * progress dialog and starts UpdateViewTask. The task reads parm off the main thread and then
 * reports the server reply on the main thread. onDestroy cancels a task that has not finished.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.coach.LoginActivity;
import com.wx.coach.R;
import com.wx.coach.constant.Constants;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.net.HttpResult;
import com.wx.coach.utils.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentComplainFragment extends Fragment implements View.OnClickListener {

    private Button mAmBtn;
    private EditText mCommentEdt;
    private TextView mDateTx;
    private TextView mSelectStudentTx;
    private Button mSubmit;
    private RatingBar mRatingBar;
    String year = "";
    String month = "";
    String day = "";
    String am = "";
    String comment = "";
    String appoint_id = "";
    String content = "";
    String student_name = "";
    String longTime = "";
    String rating = "";
    /**
     * Keys of the request body; parm carries exactly these two entries on each submit.
     */
    private final String APPOINT_ID = "appoint_id";
    private final String CONTENT = "content";
    UpdateViewTask updateViewTask;
    /**
     * True while the button shows the am label, so the first click switches it to pm.
     */
    boolean amclick = true;
    private ProgressDialog progressDialog = null;
    /**
     * Written by checkParam on the main thread and read by doInBackground, so it must be filled
     * before execute is called.
     */
    Map<String, String> parm = new HashMap<String, String>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment must be created with an arguments Bundle: getArguments() returns null
        // otherwise, and these calls throw.
        appoint_id = getArguments().getString("appoint_id");
        student_name = getArguments().getString("student_name");
        longTime = getArguments().getString("longTime");
        rating = getArguments().getString("rating");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_compaint_fragment1, container, false);
        mCommentEdt = (EditText) view.findViewById(R.id.complain_edt);
        mAmBtn = (Button) view.findViewById(R.id.am_btn);
        mSubmit = (Button) view.findViewById(R.id.submit_btn);
        mDateTx = (TextView) view.findViewById(R.id.date_tx);
        mSelectStudentTx = (TextView) view.findViewById(R.id.student_tx);
        mRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        am = getResources().getString(R.string.am);
        mSelectStudentTx.setText(student_name);
        mDateTx.setText(longTime);
        // A rating such as "4.5" sets the bar to 4.5 stars; text that is not a number, e.g. "abc",
        // is only logged, and the bar keeps its layout value.
        if (rating != null && !rating.equals("")) {
            try {
                float temp_rating = Float.parseFloat(rating);
                mRatingBar.setRating(temp_rating);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mAmBtn.setOnClickListener(this);
        mSelectStudentTx.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        return view;
    }

    public void checkParam() {
        // Empty input only shows a toast and sends nothing.
        comment = mCommentEdt.getText() == null ? "" : mCommentEdt.getText().toString();
        if (comment == null || comment.equals("")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.comment_null), Toast.LENGTH_LONG).show();
        } else {
            content = comment;
            // The map is cleared so that only appoint_id and content are sent.
            if (parm != null && parm.size() > 0) {
                parm.clear();
            }
            parm.put(APPOINT_ID, appoint_id);
            parm.put(CONTENT, content);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            // A task starts only when none exists or the previous one has FINISHED, so a submit
            // made while a request is pending starts no new request.
            if (updateViewTask == null) {
                updateViewTask = new UpdateViewTask();
                updateViewTask.execute(Constants.APPEAL_MAKE_URL);
            } else {
                if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
                    updateViewTask = null;
                    updateViewTask = new UpdateViewTask();
                    updateViewTask.execute(Constants.APPEAL_MAKE_URL);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // cancel(true) may interrupt the background thread, and AsyncTask then skips
            // onPostExecute, so the finished activity is not touched.
            if (updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
                updateViewTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class UpdateViewTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> header = new HashMap<String, String>();
            // The token is read fresh from the stored login settings for each request and sent as
            // the AccessToken header.
            header.put("AccessToken", SettingsStore.getLoginSettings(getActivity()));
            HttpResult httpResult = HttpRequest.HttpPost(params[0], header, parm, Constants.TIME_OUT);
            String result = "";
            // A null result from the request leaves the reply empty, which leads to the login_fail
            // toast below.
            if (httpResult != null && !httpResult.equals("")) {
                result = httpResult.getResult();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed only while the host activity is not finishing.
            if (progressDialog != null && progressDialog.isShowing()
                    && !getActivity().isFinishing() ) {
                progressDialog.cancel();
            }

            if (result != null && !result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    // Code "1" and any other code except "2" both show the server msg; "2" clears
                    // the stored token, username and password and opens LoginActivity with
                    // CLEAR_TOP.
                    if (code.equals("1")) {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					}else if (code.equals("2")) {
						SettingsStore.setLoginSettings(getActivity(), "");
						SettingsStore.setUsernameSettings(getActivity(), "");
						SettingsStore.setPasswordSettings(getActivity(), "");
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(intent);
					} else {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					}
                } catch (JSONException e) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Each click flips amclick and swaps the button text between the am and pm strings. The
        // label is kept in am but is not added to parm.
        if (v.getId() == R.id.am_btn) {
            if (amclick) {
                am = getResources().getString(R.string.pm);
                ((Button) v).setText(am);
            } else {
                am = getResources().getString(R.string.am);
                ((Button) v).setText(am);
            }
            amclick = !amclick;
        } else if (v.getId() == R.id.submit_btn) {
            checkParam();
        }
    }
}
