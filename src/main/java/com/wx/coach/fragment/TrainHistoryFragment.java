/*
 * Lists past training sessions from a JSON document cached in SettingsStore. onCreate parses the
 * cached copy into datalist, so saved history appears at once. onCreateView then binds the
 * adapter, shows a progress dialog and starts UpdateViewTask, which fetches fresh history in the
 * background and writes the raw response back to the store. On code 1, onPostExecute re-parses the
 * store into the same list and notifies the adapter; on code 2 it clears the saved credentials and
 * opens LoginActivity. onDestroy closes the dialog and cancels a task that has not finished.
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
import com.wx.coach.adapter.TrainHistoryAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.StudentEntity;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.SettingsStore;
import com.wx.coach.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainHistoryFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    private BaseAdapter adapter;
    /**
     * Shared with TrainHistoryAdapter. It is cleared and refilled in place rather than replaced,
     * so the adapter keeps reading the same list object.
     */
    private List<StudentEntity> datalist = new ArrayList<StudentEntity>();
    private ProgressDialog progressDialog = null;

    /**
     * Parameter names and values are sent as from=0&count=100. No code changes them, so every
     * request uses the same values.
     */
    private final String FROM = "from";
    private final String COUNT = "count";
    private String from = "0";
    private String count = "100";

    /**
     * Kept across view rebuilds, so onCreateView can tell whether a request already exists.
     */
    UpdateViewTask updateViewTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the list already holds the cached history when
        // setListAdapter binds it.
        initListViewData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.history_train, container, false);
        mListView = (ListView) view.findViewById(R.id.history_train_list);
        setListAdapter();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // A new request starts only when none exists yet or the previous one has finished. A
        // pending or running task is left alone, so rebuilding the view does not send a second
        // request.
        if (updateViewTask == null) {
            updateViewTask = new UpdateViewTask();
            updateViewTask.execute(Constants.LESSON_HISTORY_URL);
        } else if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
            updateViewTask = null;
            updateViewTask = new UpdateViewTask();
            updateViewTask.execute(Constants.LESSON_HISTORY_URL);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog was created with the activity as context, so it is closed here as the
        // fragment goes away.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
            if (updateViewTask != null && !updateViewTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                // cancel(true) also interrupts the background thread. A cancelled AsyncTask gets
                // onCancelled instead of onPostExecute, so it does not touch the list afterwards.
                updateViewTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Rebuilds datalist from the cached JSON, turning each element of its data array into one
     * StudentEntity. A missing or empty cache, a missing data array, or JSON that fails to parse
     * leaves the list empty.
     */
    public void initListViewData() {
        if (datalist != null && datalist.size() > 0) {
            datalist.clear();
        }

        String jsonStr = SettingsStore.getTrainHistorySettings(getActivity());
        if (jsonStr != null && !jsonStr.equals("")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonStr);
                JSONArray jsonData = jsonObject.optJSONArray("data");
                if (jsonData != null && !jsonData.equals("")) {
                    for (int i = 0; i < jsonData.length(); i++) {
                        // Fields are read with opt methods, so an absent key such as coach_comment
                        // becomes "" instead of throwing.
                        JSONObject json = jsonData.optJSONObject(i);
                        String id = json.optString("id");
                        String subject = json.optString("subject");
                        String coach_comment = json.optString("coach_comment");
                        String date = json.optString("date");
                        String school = json.optString("school_name");
                        String student_rating = json.optString("student_rating");
                        String witch = json.optString("which");
                        JSONObject jsonCoach = json.optJSONObject("coach");
                        JSONObject jsonStudent = json.optJSONObject("student");
                        String coach_name = jsonCoach.optString("name");
                        String student_name = jsonStudent.optString("name");

                        StudentEntity queryStudentEntity = new StudentEntity();
                        queryStudentEntity.setId(id);
                        // The entity's name holds the coach's name, while the student's name goes
                        // to student_name.
                        queryStudentEntity.setName(coach_name);
                        queryStudentEntity.setSubject(subject);
                        queryStudentEntity.setSchool(school);
                        queryStudentEntity.setCoash_evaluate(coach_comment);
                        queryStudentEntity.setEvaluate_time(date);
                        queryStudentEntity.setStudent_name(student_name);
                        queryStudentEntity.setStudent_rating(student_rating);
                        queryStudentEntity.setWitch(witch);
                        datalist.add(queryStudentEntity);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListAdapter() {
        // Binds the adapter to datalist itself, so later refills only need notifyDataSetChanged.
        adapter = new TrainHistoryAdapter(getActivity(), datalist);
        mListView.setAdapter(adapter);
    }

    private class UpdateViewTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> header = new HashMap<String, String>();
            header.put("AccessToken", SettingsStore.getLoginSettings(getActivity()));

            String jsonData = "";
            if (params != null && params.length > 0) {
                String executeUrl;
                String requestContent;
                // With the fixed values this yields from=0&count=100. That text is appended
                // directly to the URL passed to execute, with no separator added here.
                requestContent = String.format("%s=%s&%s=%s", FROM, from, COUNT, count);
                executeUrl = params[0] + requestContent;
                jsonData = HttpRequest.httpGet(executeUrl, header, Constants.TIME_OUT);
                // The raw response is cached before its code is checked. onPostExecute depends on
                // this, because initListViewData reads from the store, not from result.
                SettingsStore.setTrainHistorySettings(getActivity(), jsonData);
                System.out.println("TeachHistory: ");
                Utils.systemoutSplitString(jsonData, 2000);
            }

            return jsonData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                // Cancelling is skipped once the activity is finishing.
                if (!getActivity().isFinishing()) {
                    progressDialog.cancel();
                }
            }

            // An empty result is reported with the login_fail string.
            if (result == null || result.equals("")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when code or msg is missing. That lands in
                    // the catch below, which shows the same login_fail toast.
                    String code = jsonObject.getString("code");
                    String msg  = jsonObject.getString("msg");
                    // Code 1 means the store now holds the new list. For example, a response whose
                    // data array has 3 items refills datalist with 3 entities, and the adapter
                    // redraws.
                    if(code.equals("1")) {
                        initListViewData();
                        adapter.notifyDataSetChanged();
                    }
                    else if(code.equals("2")) {
                        // Code 2 clears the saved token, username and password and opens
                        // LoginActivity. Unlike logout in SettingsFragment, the host activity is
                        // not finished here.
                        SettingsStore.setLoginSettings(getActivity(), "");
                        SettingsStore.setUsernameSettings(getActivity(), "");
                        SettingsStore.setPasswordSettings(getActivity(), "");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                    }
                    else{
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
