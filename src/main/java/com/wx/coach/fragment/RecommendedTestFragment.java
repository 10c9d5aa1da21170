/*
 * Builds a list of recommended test entries from JSON stored in SettingsStore and shows it in a
 * ListView through RecommendTestAdapter. The data is parsed in onCreate, before the view exists,
 * and onCreateView attaches the adapter over that same list instance. Each "data" element becomes
 * a StudentEntity with reward "0" and an empty evaluation.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wx.coach.R;
import com.wx.coach.adapter.RecommendTestAdapter;
import com.wx.coach.entity.StudentEntity;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedTestFragment extends Fragment  implements View.OnClickListener{
	private List<StudentEntity> datalist = new ArrayList<StudentEntity>();
	private ListView mListView;
	private BaseAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Parsing here needs getActivity(), which is available because the fragment is attached
		// before onCreate runs.
		initListViewData();	
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recommend_test, container, false);
		mListView = (ListView) view.findViewById(R.id.recommend_test_list);
		setListAdapter();
		return view;	
	}
		
	//Init data
	public void initListViewData() {
		// The list is cleared first, so a repeated onCreate does not duplicate the entries.
		if(datalist!=null && datalist.size()>0){
			datalist.clear();
		}
		String jsonStr = SettingsStore.getRecommendTestSettings(getActivity());
		// When nothing is stored, a no_data toast is shown and the list stays empty.
		if (jsonStr == null || jsonStr.equals("")) {
			Toast.makeText(getActivity(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG)
					.show();
		} else {
			try{
				JSONObject json = new JSONObject(jsonStr);
				JSONArray jsonData = json.optJSONArray("data");
				// optJSONArray returns null when "data" is missing or is not an array, and the
				// list then stays empty.
				if(jsonData==null||jsonData.equals("")){
				}else{
					JSONObject json2;
					for(int i=0;i<jsonData.length();i++){
						// getJSONObject throws on a non-object element. The catch below keeps the
						// entries parsed before it and drops the rest.
						json2 = jsonData.getJSONObject(i);
						StudentEntity studentEntity = new StudentEntity();
						String id = json2.optString("id");
						String result = json2.optString("result");
						String student_name = json2.optString("student_name");
						String subject = json2.optString("subject");
						studentEntity.setId(id);//Save test id
						studentEntity.setStatus(result);//Save test result status
						studentEntity.setReward("0");//Save reward
						studentEntity.setCoash_evaluate("");//Save evaluation
						studentEntity.setName(student_name);//Save student name
						studentEntity.setSubject(subject);//Save student study subject
						datalist.add(studentEntity);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	public void setListAdapter() {
		// The adapter wraps the list built in onCreate; later changes to datalist do not appear
		// until the adapter is notified.
		adapter = new RecommendTestAdapter(getActivity(), datalist);
		mListView.setAdapter(adapter);
	}
	
	
	@Override
	public void onClick(View v) {

	}
}
