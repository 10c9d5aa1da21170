/*
 * Shows the coach's past suggestions in a list. onCreate shows a cancelable progress dialog and
 * starts an UpdateViewTask that fetches one page of history, sending the stored access token as a
 * header. When a reply with code "1" arrives, onPostExecute closes the dialog, caches the raw
 * reply in SettingsStore, rebuilds datalist from that cached copy through initListViewData, and
 * tells the adapter to redraw. The adapter made in onCreateView holds datalist itself, so the list
 * is refilled in place rather than replaced. Code "2" wipes stored credentials and returns to
 * login, and any other code or an empty or unparsable reply shows a toast.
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
import com.wx.coach.adapter.HistorySuggestAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.HistorySuggestEntity;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorySuggestionFragment extends Fragment implements View.OnClickListener
{
	ListView mListView;
	private ProgressDialog progressDialog = null;
	UpdateViewTask updateViewTask;
	BaseAdapter adapter;
	/**
	 * Shared with the adapter by reference, so initListViewData must clear and refill this same
	 * object for notifyDataSetChanged to show new rows.
	 */
	private List<HistorySuggestEntity> datalist = new ArrayList<HistorySuggestEntity>();  
	/**
	 * Kept as strings because they are joined straight into the URL path, which with these
	 * defaults ends in "0/10".
	 */
	String from = "0";
	String count = "10";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this.getActivity());
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		// A new request starts only when there is no task or the previous one has finished, so a
		// running task is never replaced.
		if (updateViewTask == null)
		{
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.SUGGEST_HISTORY_URL);
		}
		else if(updateViewTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			updateViewTask = null;
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.SUGGEST_HISTORY_URL);
		}
	}

	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.history_suggest, container, false);
		mListView = (ListView)view.findViewById(R.id.history_suggest_list);
		setListAdapter();
		return view;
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
			
			// paging: start offset / page size
			String pathVariabl = from + "/" + count;
			// With the defaults the URL is SUGGEST_HISTORY_URL followed by "0/10"; the reply,
			// possibly null or empty, goes unchanged to onPostExecute.
			String result  = HttpRequest.httpGet(params[0] + pathVariabl, header, Constants.TIME_OUT);

			return result;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// The dialog is closed here only while the host activity is not finishing; onDestroy
			// dismisses it in the other case.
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
					// The reply is stored before initListViewData runs because that method parses
					// the stored copy, not result.
					if(code.equals("1"))
					{
						SettingsStore.setHistorySuggestSettings(getActivity(), result);
						initListViewData();
						adapter.notifyDataSetChanged();
					}
					else if (code.equals("2"))
					{
						// Code "2" blanks the token, username and password before opening
						// LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
						SettingsStore.setLoginSettings(getActivity(), "");
						SettingsStore.setUsernameSettings(getActivity(), "");
						SettingsStore.setPasswordSettings(getActivity(), "");
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(intent);
					}
					else
					{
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
	
	public void initListViewData()
	{
		// Clearing first makes a reload replace the rows instead of appending duplicates.
		if(null != datalist && datalist.size() > 0)
		{
			datalist.clear();
		}
		
		String jsonStr = SettingsStore.getHistorySuggestSettings(getActivity());
		// With nothing cached the list stays empty.
		if (jsonStr == null || jsonStr.equals(""))
		{
			return;
		}
		
		try 
		{
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonData = jsonObject.optJSONArray("data");
			if (jsonData != null && !jsonData.equals("")) 
			{
				for (int i = 0; i < jsonData.length(); i++) 
				{
					HistorySuggestEntity historySuggestEntity = new HistorySuggestEntity();
					// Each array element becomes one entry, and a missing field becomes an empty
					// string through optString.
					JSONObject json = jsonData.optJSONObject(i);
					String id = json.optString("id");
					String content = json.optString("content");
					String reply = json.optString("reply");
					String datetime = json.optString("datetime");
					historySuggestEntity.setId(id);
					historySuggestEntity.setSuggest_content(content);
					historySuggestEntity.setReply(reply);
					historySuggestEntity.setTime(datetime);
					datalist.add(historySuggestEntity);  
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void setListAdapter()
	{
		adapter=new HistorySuggestAdapter(getActivity(), datalist);     
	    mListView.setAdapter(adapter);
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
			// A request still in flight is cancelled so its onPostExecute does not run after the
			// fragment is destroyed.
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
}
