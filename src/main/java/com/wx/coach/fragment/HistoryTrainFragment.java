/*
 * Lists one student's training records, each with a coach's name and comment, for the "id"
 * argument. As with the test list, onCreate shows the cached train reply for that id first, then
 * starts an UpdateViewTask for STUDENT_LEARN_URL plus the id. A successful reply is cached on the
 * worker thread and then reloaded into datalist in onPostExecute. Here the code "2" case, which
 * clears credentials and opens login, is handled inside doInBackground. onPostExecute shows a
 * toast with msg for every code other than "1".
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
import com.wx.coach.adapter.HistoryTrainAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.StudentEntity;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.DateUtils;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTrainFragment extends Fragment implements View.OnClickListener
{
	private ListView mListView;	
	private List<StudentEntity> datalist = new ArrayList<StudentEntity>();
    private BaseAdapter adapter;
    private ProgressDialog progressDialog = null;
	UpdateViewTask updateViewTask;
	String id = "";
    
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Needs a Bundle with "id"; the value is appended to the URL and keys the cached reply.
		id = bundle.getString("id");
		// Filling datalist before onCreateView lets the adapter start with the cached rows.
		initListViewData();
		progressDialog = new ProgressDialog(this.getActivity());
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		// A new request starts only if there is no task or the previous one has finished.
		if (updateViewTask == null)
		{
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.STUDENT_LEARN_URL);
		}
		else if(updateViewTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			updateViewTask = null;
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.STUDENT_LEARN_URL);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		try 
		{
			// Cancelling stops an unfinished request from reaching onPostExecute after
			// destruction.
			if(updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				updateViewTask.cancel(true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.history_train, container, false);
		mListView = (ListView)view.findViewById(R.id.history_train_list);
		setListAdapter();
		return view;
	}


	public void initListViewData()
	{
		if(null != datalist && datalist.size() > 0)
		{
			datalist.clear();
		}
		// Reads the train reply that doInBackground stored for this id.
		String jsonStr = SettingsStore.getHistoryTrainSettings(getActivity(), id);
		try 
		{
			JSONObject jsonObject = new JSONObject(jsonStr);
			String code = jsonObject.optString("code");
			String msg = jsonObject.optString("msg");
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			// A code other than "1" in the cached reply shows its msg as a toast and adds no rows.
			if(code.equals("1"))
			{ 
				if (jsonArray != null && jsonArray.length() > 0) 
				{
					for (int i = 0; i < jsonArray.length(); i++) 
					{
						JSONObject json = jsonArray.optJSONObject(i);
						
						// The row's name comes from the nested "coach" object, not from a student
						// field.
						JSONObject coach = json.optJSONObject("coach");
						String name = coach.optString("name");
						String tempTime = json.optString("submit_time");
						// submit_time goes through DateUtils.subStringDate before it is stored as
						// the evaluate time.
						String time = DateUtils.subStringDate(tempTime);
						StudentEntity studentEntity = new StudentEntity();
						studentEntity.setName(name);
						studentEntity.setSchool(json.optString("school_name"));
						studentEntity.setCoash_evaluate(json.optString("coach_comment"));
						studentEntity.setEvaluate_time(time);
						datalist.add(studentEntity);  
					}
				}
			}
			else
			{
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void setListAdapter()
	{
		adapter=new HistoryTrainAdapter(getActivity(), datalist);     
	    mListView.setAdapter(adapter);
	}

	public void onClick(View v) 
	{
	}
	
	private class UpdateViewTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			Map<String, String> header = new HashMap<String, String>();
			header.put("AccessToken", SettingsStore.getLoginSettings(getActivity()));
			
			String result = "";
			if(null != params && params.length > 0)
			{
				// A blocking GET on the worker thread; for an id of "7" the URL is
				// STUDENT_LEARN_URL followed by "7".
				result  = HttpRequest.httpGet(params[0] + id, header, Constants.TIME_OUT);
				if(null != result && !result.equals(""))
				{
					try 
					{
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if(code.equals("1"))
						{
							// This fragment sends STUDENT_LEARN_URL, so the train cache is
							// written; the other branch writes the test cache.
							if(params[0].equals(Constants.STUDENT_LEARN_URL))
							{
								SettingsStore.setHistoryTrainSettings(getActivity(), id, result);
							}
							else if(params[0].equals(Constants.STUDENT_TEST_URL))
							{
								SettingsStore.setHistoryTestSettings(getActivity(), id, result);
							}
						}
						else if (code.equals("2"))
						{
							// Code "2" blanks the token, username and password and opens
							// LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
							SettingsStore.setLoginSettings(getActivity(), "");
							SettingsStore.setUsernameSettings(getActivity(), "");
							SettingsStore.setPasswordSettings(getActivity(), "");
							Intent intent = new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent);
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// The dialog closes only while the activity is not finishing; onDestroy covers the
			// rest.
			if (null != progressDialog && progressDialog.isShowing() && !getActivity().isFinishing())
			{
				progressDialog.cancel();
			}

			if (null != result && !result.equals(""))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg;
					msg = jsonObject.optString("msg");
					if(code.equals("1"))
					{
						// The list is rebuilt from the cache just written in doInBackground, then
						// the shared adapter redraws.
						initListViewData();
						adapter.notifyDataSetChanged();
					}
					else
					{
						// Every code but "1", including "2", shows the server's msg.
						Toast.makeText(getActivity(),  msg, Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.login_fail) , Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			else
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.login_fail) , Toast.LENGTH_LONG).show();
			}
		}
	}
}
