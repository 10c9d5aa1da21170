/*
 * Fetches the coach's appeal history from the server and shows it in a list. onCreate shows a
 * progress dialog and starts UpdateViewTask. onCreateView binds the ListView to a
 * ComplainHistoryAdapter built on datalist. The task sends a GET with paging parameters and the
 * stored AccessToken. Its onPostExecute replaces the contents of datalist in place and notifies
 * the adapter on code "1", sends the user back to login on "2", and otherwise shows the server
 * message.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wx.coach.LoginActivity;
import com.wx.coach.R;
import com.wx.coach.adapter.ComplainHistoryAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.ComplainEntity;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainHistoryFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    private List<ComplainEntity> datalist = new ArrayList<ComplainEntity>();
    private BaseAdapter adapter;
    UpdateViewTask updateViewTask;
    private ProgressDialog progressDialog = null;
    /**
     * Offset and page size of the query; they stay at 0 and 10, so only the first ten entries are
     * requested.
     */
    int from = 0, count = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown from onCreate, before the view exists, and is closed either by the
        // task or by onDestroy.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The same guard as in submit: a new task starts only when none exists or the last one has
        // finished.
        if (updateViewTask == null) {
            updateViewTask = new UpdateViewTask();
            updateViewTask.execute(Constants.APPEAL_HISTORY_URL);
        } else {
            if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
                updateViewTask = null;
                updateViewTask = new UpdateViewTask();
                updateViewTask.execute(Constants.APPEAL_HISTORY_URL);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here as well, since the task may be cancelled before it can
        // close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
            // A cancelled task skips onPostExecute, so datalist and the adapter are not touched
            // after destroy.
            if (updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
                updateViewTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.complain_history, container, false);
        mListView = (ListView) view.findViewById(R.id.complain_history_list);
        setListAdapter();
        return view;
    }

    public void setListAdapter() {
        // The adapter wraps the same datalist instance, so clearing and adding to it and then
        // calling notifyDataSetChanged refreshes the list.
        adapter = new ComplainHistoryAdapter(getActivity(), datalist);
        mListView.setAdapter(adapter);
	}
    
    private class UpdateViewTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> header = new HashMap<String, String>();
            header.put("AccessToken", SettingsStore.getLoginSettings(getActivity()));
            // The query is appended with no separator, e.g. base + "from=0&count=10".
            String parmStr = "from=" + from + "&count=" + count;
            return HttpRequest.httpGet(params[0] + parmStr, header, Constants.TIME_OUT);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()
                    && !getActivity().isFinishing() ) {
                progressDialog.cancel();
            }

            if (result != null && !result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    if (code.equals("1")) {
                        JSONArray jsonData = jsonObject.optJSONArray("data");
						// When data is missing or empty, the old rows are kept, but
						// notifyDataSetChanged still runs.
						if (jsonData != null && jsonData.length() > 0) {
							if (datalist != null && datalist.size() > 0) {
								datalist.clear();
							}
							int length = jsonData.length();
							for (int i = 0; i < length; i++) {
								ComplainEntity complainEntity = new ComplainEntity();
								// Each element supplies date, student_comment, appeal,
								// student_rating and student.name; optString gives "" for missing
								// keys.
								JSONObject json = jsonData.optJSONObject(i);
								String date = json.optString("date");
								String student_comment = json.optString("student_comment");
								String appeal = json.optString("appeal");
								String student_rating = json.optString("student_rating");
								JSONObject jsonStudent = json.optJSONObject("student");
								String studentName = jsonStudent.optString("name");
								complainEntity.setDate(date);
								complainEntity.setStudent(studentName);
								complainEntity.setComment(student_comment);
								complainEntity.setComplain(appeal);
								complainEntity.setStudent_rating(student_rating);
								datalist.add(complainEntity);
							}
						}
						adapter.notifyDataSetChanged();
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

	/**
	 * Clicks need no handling here.
	 */
	@Override
	public void onClick(View v) {
	}
}
