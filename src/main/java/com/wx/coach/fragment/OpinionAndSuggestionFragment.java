/*
 * Collects a theme and a content text from two fields, checks that both are non-empty, and posts
 * them as form parameters to the suggestion endpoint on a background task. A click on the submit
 * button runs validation, which fills the shared parm map and starts UpdateViewTask. The task
 * reads parm off the UI thread, then its result handler closes the progress dialog and reports the
 * server's reply. A reply code of "2" clears the stored login token, user name and password and
 * opens LoginActivity; any other code shows the server's message. Destroying the fragment cancels
 * a task that has not finished.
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

public class OpinionAndSuggestionFragment extends Fragment implements View.OnClickListener {
	private EditText mThemeEdt, mContentEdt;
	private Button mSubmitBtn;
	private ProgressDialog progressDialog = null;
	/**
	 * title and content are filled by validation and read by initParm, so they hold the text of
	 * the latest submit.
	 */
	String title = "";
	String content = "";
	/**
	 * Written by initParm and sent by the background task as the POST parameters; only these two
	 * keys are ever put, so each submit overwrites the previous values.
	 */
	Map<String, String> parm = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.opinion_and_suggestion,
				container, false);
		mThemeEdt = (EditText) view.findViewById(R.id.theme_edt);
		mContentEdt = (EditText) view.findViewById(R.id.content_edt);
		mSubmitBtn = (Button) view.findViewById(R.id.submit_btn);

		mSubmitBtn.setOnClickListener(this);

		return view;
	}

	/**
	 * A null Editable counts as an empty string, and the theme is checked first: if both fields
	 * are empty, only the theme_null message shows. The request starts only when both fields are
	 * non-empty.
	 */
	public void validation() {
		title = mThemeEdt.getText() == null ? "" : mThemeEdt.getText()
				.toString();
		content = mContentEdt.getText() == null ? "" : mContentEdt.getText()
				.toString();

		if (title != null && !title.equals("")) {
			if (content != null && !content.equals("")) {
				initParm();
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.comment_null), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.theme_null), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 例：
	 * 参数：parm={“title”:”test”,”content”:”test”} 提交类型：POST
	 */
	public void initParm() {
		parm.put("title", title);
		parm.put("content", content);

		// A new dialog is built for each submit and can be cancelled, so the user can dismiss it
		// while the request is still running.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		// Both branches create a new task, because an AsyncTask instance can be executed only
		// once.
		if (updateViewTask == null) {
			updateViewTask = new UpdateViewTask();
			updateViewTask
					.execute(Constants.SUGGEST_NEW_URL);
		} else {
			updateViewTask = null;
			updateViewTask = new UpdateViewTask();
			updateViewTask
					.execute(Constants.SUGGEST_NEW_URL);
		}
	}

	/**
	 * Kept as a field so onDestroy can cancel the request in flight.
	 */
	UpdateViewTask updateViewTask;

	private class UpdateViewTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The token stored by SettingsStore goes in the AccessToken header. result stays empty
			// when HttpPost returns null, and onPostExecute handles that as a failure.
			Map<String, String> header = new HashMap<String, String>();
			header.put("AccessToken",
					SettingsStore.getLoginSettings(getActivity()));
			String result = "";
			HttpResult httpResult = HttpRequest.HttpPost(params[0], header,
					parm, Constants.TIME_OUT);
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
					&& !getActivity().isFinishing()) {
				progressDialog.cancel();
			}
			if (result != null && !result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString returns "" for a missing key, so a reply without code falls to the
					// last branch and shows msg, which may be empty.
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					if (code.equals("1")) {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					} else if (code.equals("2")) {
						// Code "2" wipes the saved token and credentials. FLAG_ACTIVITY_CLEAR_TOP
						// brings an existing LoginActivity forward and clears the activities above
						// it.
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
					// A non-JSON reply and an empty result both show the login_fail message.
					Toast.makeText(getActivity(),
							getResources().getString(R.string.login_fail), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.login_fail), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Cancelling means onPostExecute is not called, so no dialog or toast handling runs
			// for a destroyed fragment; true also interrupts the worker thread.
			if (updateViewTask != null
					&& updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
				updateViewTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit_btn) {
			validation();
		}
	}
}
