/*
 * Runs a coach's personal center: a drawer menu whose list carries a profile header and a
 * help/contact footer, plus a content container that menu picks fill with fragments or hand off to
 * other activities. onCreate builds views, menu data and the adapter in that order, shows the home
 * fragment, then starts UpdateViewTask to fetch the profile. The task requests the profile with
 * the stored access token on a background thread, parses it into personalEntity and publishes it
 * through the shared PersonalEntityManager. onPostExecute then fills the header name, score, pass
 * rate and photo on the UI thread, with the type field carrying which request ran between the two
 * phases.
 */
package com.wx.coach;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.coach.adapter.PersonalCenterNavigationListAdapter;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.PersonalCenterNavigationListEntity;
import com.wx.coach.entity.PersonalEntity;
import com.wx.coach.fragment.GoodDrivingSchoolCoachFragment;
import com.wx.coach.fragment.MyAccountFragment;
import com.wx.coach.fragment.OpinionSuggestionFragment;
import com.wx.coach.fragment.PersonalDataFragment;
import com.wx.coach.fragment.PromotionCodeFragment;
import com.wx.coach.fragment.SettingsFragment;
import com.wx.coach.fragment.TopFragment;
import com.wx.coach.interfaces.BaseCallbacksInterface;
import com.wx.coach.json.JsonParser;
import com.wx.coach.net.HttpRequest;
import com.wx.coach.utils.AsyncImageLoader;
import com.wx.coach.utils.FileUitls;
import com.wx.coach.utils.PersonalEntityManager;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements BaseCallbacksInterface so actionMenuClick can toggle the drawer, and handles both
 * list item clicks and the footer's own text clicks.
 */
public class PersonalCenterActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BaseCallbacksInterface {

	private ListView mListView;

	private DrawerLayout mDrawerLayout;

	BaseAdapter adapter;

	/**
	 * Backing list for the adapter; its order fixes which click position opens which screen,
	 * shifted by one because the header view takes position 0.
	 */
	private List<PersonalCenterNavigationListEntity> listdata = new ArrayList<PersonalCenterNavigationListEntity>();

	private LayoutInflater inflater;

	/**
	 * list header
	 */
	private ImageView mPotoImg;

	private TextView mListHeaderNameTx;

	private TextView mScoreTx, mPassrateTx;

	/**
	 * list footer
	 */
	private TextView mSearchHelpTx;

	private TextView mContactUsTx;

	private AsyncImageLoader asyncImageLoader;

	private ProgressDialog progressDialog = null;

	/**
	 * Written in doInBackground and read in onPostExecute to choose how the reply is shown;
	 * PERSONAL_DATA is the only value set in this class.
	 */
	private int type = 0;

	private final int PERSONAL_DATA = 0;

	UpdateViewTask updateViewTask;

	/**
	 * Stays null, or keeps its earlier value, when the request fails or parsing throws, and
	 * onPostExecute then leaves the header as it was.
	 */
	public PersonalEntity personalEntity;

	PersonalEntityManager personalEntityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		personalEntityManager = PersonalEntityManager.getInstance();
		asyncImageLoader = new AsyncImageLoader(this);
		// Order matters: setListAdapter uses inflater, set just above, and mListView from
		// initView, and hands the listdata filled by initListData to the adapter.
		initView();
		initListData();
		setListAdapter();
		// The home fragment is not added to the back stack, so Back pressed on it finishes the
		// activity.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		GoodDrivingSchoolCoachFragment goodDrivingSchoolCoachFragment = new GoodDrivingSchoolCoachFragment();
		ft.replace(R.id.container, goodDrivingSchoolCoachFragment);
		ft.commit();
		// The cancellable dialog stays up until onPostExecute or onDestroy closes it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// A task starts only if none exists or the last one finished, because an AsyncTask
		// instance runs once and two fetches would race on type and personalEntity.
		if (updateViewTask == null) {
			updateViewTask = new UpdateViewTask();
			updateViewTask.execute(Constants.ME_URL);
		} else {
			if (updateViewTask.getStatus() == AsyncTask.Status.FINISHED) {
				updateViewTask = null;
				updateViewTask = new UpdateViewTask();
				updateViewTask.execute(Constants.ME_URL);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so a still-showing dialog does not outlive the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		try {
			// A fetch still running is cancelled with interruption, so onPostExecute is not called
			// and no views of the destroyed activity are touched.
			if (updateViewTask != null && updateViewTask.getStatus() != AsyncTask.Status.FINISHED) {
				updateViewTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.navigation_list);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	}

	public void initListData() {
		// Clearing first makes repeated calls rebuild the menu instead of appending duplicate
		// entries.
		if (listdata != null && listdata.size() > 0) {
			listdata.clear();
		}

		// Entries are added in display order, which must match the switch in onItemClick: personal
		// data, top list, promotion code, messages, account, suggestions, change password,
		// settings.
		PersonalCenterNavigationListEntity pcnl1 = new PersonalCenterNavigationListEntity();
		pcnl1.setText(getResources().getString(R.string.personal_data));
		pcnl1.setViewId(R.drawable.icon_mem_info);
		listdata.add(pcnl1);

		PersonalCenterNavigationListEntity pcnl3 = new PersonalCenterNavigationListEntity();
		pcnl3.setText(getResources().getString(R.string.top_list));
		pcnl3.setViewId(R.drawable.icon_bang);
		listdata.add(pcnl3);

		PersonalCenterNavigationListEntity pcnl4 = new PersonalCenterNavigationListEntity();
		pcnl4.setText(getResources().getString(R.string.promotion_code));
		pcnl4.setViewId(R.drawable.icon_you_pro);
		listdata.add(pcnl4);

		PersonalCenterNavigationListEntity pcnl5 = new PersonalCenterNavigationListEntity();
		pcnl5.setText(getResources().getString(R.string.my_msg));
		pcnl5.setViewId(R.drawable.icon_contact);
		listdata.add(pcnl5);

		PersonalCenterNavigationListEntity pcnl6 = new PersonalCenterNavigationListEntity();
		pcnl6.setText(getResources().getString(R.string.my_account));
		pcnl6.setViewId(R.drawable.icon_jiao_account);
		listdata.add(pcnl6);

		PersonalCenterNavigationListEntity pcnl7 = new PersonalCenterNavigationListEntity();
		pcnl7.setText(getResources().getString(R.string.opinions_suggestions));
		pcnl7.setViewId(R.drawable.icon_jianyi);
		listdata.add(pcnl7);

		PersonalCenterNavigationListEntity pcnl2 = new PersonalCenterNavigationListEntity();
		pcnl2.setText(getResources().getString(R.string.change_password));
		pcnl2.setViewId(R.drawable.icon_mem_pass);
		listdata.add(pcnl2);

		PersonalCenterNavigationListEntity pcnl8 = new PersonalCenterNavigationListEntity();
		pcnl8.setText(getResources().getString(R.string.settings));
		pcnl8.setViewId(R.drawable.icon_set);
		listdata.add(pcnl8);

	}

	public void setListAdapter() {
		View header = inflater.inflate(R.layout.personal_center_list_item_header, null, false);
		mPotoImg = (ImageView) header.findViewById(R.id.personal_center_list_photo_img);
		mListHeaderNameTx = (TextView) header.findViewById(R.id.personal_center_list_name_tx);
		mScoreTx = (TextView) header.findViewById(R.id.personal_center_list_status_tx);
		mPassrateTx = (TextView) header.findViewById(R.id.personal_center_list_data_pass_rate_tx);
		View footer = inflater.inflate(R.layout.personal_center_item_footer, null, false);
		mSearchHelpTx = (TextView) footer.findViewById(R.id.personal_center_list_search_help_tx);
		mContactUsTx = (TextView) footer.findViewById(R.id.personal_center_list_contact_us_tx);
		// The header takes click position 0, so list entry i arrives as position i + 1 and the
		// footer as position 9.
		mListView.addHeaderView(header);
		mListView.addFooterView(footer);
		adapter = new PersonalCenterNavigationListAdapter(this, listdata);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mSearchHelpTx.setOnClickListener(this);
		mContactUsTx.setOnClickListener(this);
	}

	/**
	 * Closes the drawer, pops one back stack entry, then maps the position to a screen; for
	 * example tapping promotion code (list index 2) arrives as position 3 because of the header,
	 * so PromotionCodeFragment replaces the container.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((ListView) parent).setItemChecked(position, true);

		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mListView);
		}

		// Popping the previous menu screen before pushing the next keeps at most one menu fragment
		// on the stack, so Back returns to the home fragment rather than to an earlier choice.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Intent intent;
		Intent intentMsg;
		switch (position) {
		// Position 0 is the header: it shows the home fragment without a back stack entry.
		case 0:
			GoodDrivingSchoolCoachFragment goodDrivingSchoolCoachFragment = new GoodDrivingSchoolCoachFragment();
			ft.replace(R.id.container, goodDrivingSchoolCoachFragment);
			ft.commit();
			break;
		case 1:
			PersonalDataFragment personalDataFragment = new PersonalDataFragment();
			ft.replace(R.id.container, personalDataFragment);
			ft.addToBackStack("");
			ft.commit();
			break;
		case 2:
			TopFragment topFragment = new TopFragment();
			ft.replace(R.id.container, topFragment);
			ft.addToBackStack("");
			ft.commit();
			break;
		case 3:
			PromotionCodeFragment promotionCodeFragment = new PromotionCodeFragment();
			ft.replace(R.id.container, promotionCodeFragment);
			ft.addToBackStack("");
			ft.commit();
			break;
		// Messages and change password open separate activities; the transaction begun above is
		// left uncommitted for these cases.
		case 4:
			intentMsg = new Intent();
			intentMsg.setClass(this, MyMsgActivity.class);
			startActivity(intentMsg);
			break;
		case 5:
			MyAccountFragment myAccountFragment = new MyAccountFragment();
			ft.replace(R.id.container, myAccountFragment);
			ft.addToBackStack("");
			ft.commit();
			break;
		case 6:
			OpinionSuggestionFragment opinionSuggestionFragment = new OpinionSuggestionFragment();
			ft.replace(R.id.container, opinionSuggestionFragment);
			ft.addToBackStack("");
			ft.commit();
			break;
		case 7:
			intent = new Intent();
			intent.setClass(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case 8:
			SettingsFragment settingsFragment = new SettingsFragment();
			ft.replace(R.id.container, settingsFragment);
			ft.addToBackStack("");
			ft.commit();
			break;
		// The footer row (position 9) and any other position do nothing here; taps on the footer's
		// texts go to onClick instead.
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With no fragment on the back stack the activity closes; otherwise Back only removes the
		// top fragment.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finish();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.personal_center_list_search_help_tx) {
			Intent intent = new Intent();
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.personal_center_list_contact_us_tx) {
			alertDialog();
		}
	}

	/**
	 * Asks for confirmation before dialling customer service; the call button starts ACTION_CALL
	 * directly, which needs the CALL_PHONE permission.
	 */
	public void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.customer_service));
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.call), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent myInt = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(myInt);
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void actionMenuClick() {
		// Toggles the drawer that slides in from the left edge.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Fetches the profile off the UI thread and applies it on the UI thread; a URL other than
	 * ME_URL returns an empty string without any request.
	 */
	private class UpdateViewTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> header = new HashMap<String, String>();
			// The stored login token is sent as the AccessToken header.
			header.put("AccessToken", SettingsStore.getLoginSettings(PersonalCenterActivity.this));
			if (params[0].equals(Constants.ME_URL)) {
				result = HttpRequest.httpGet(params[0], header, Constants.TIME_OUT);
				System.out.println("me:" + result);
				type = PERSONAL_DATA;
				// A null reply skips parsing; a JSON error is only logged, leaving personalEntity
				// unchanged.
				if (result != null) {
					try {
						personalEntity = JsonParser.getPerson(result);
						personalEntityManager.setPersonalEntity(personalEntity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closing the dialog is skipped once the activity is finishing.
			if (progressDialog != null && progressDialog.isShowing() && !PersonalCenterActivity.this.isFinishing()) {
				progressDialog.cancel();
			}
			switch (type) {
			case PERSONAL_DATA:
				if (personalEntity != null) {
					mListHeaderNameTx.setText(personalEntity.getName());
					// The rating is appended straight after the average-score label text, e.g. a
					// rating of 4.5 follows the label with no separator.
					mScoreTx.setText(getResources().getString(R.string.average_score) + personalEntity.getRating());
					mPassrateTx.setText(personalEntity.getPass_rate());
					String tempRating = "0";
					if (personalEntity.getPass_rate() != null && !personalEntity.getPass_rate().equals("")) {
						tempRating = personalEntity.getPass_rate();
					}
					try {
						Float.parseFloat(tempRating);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					try {
						// 文件名
						String imageUrl = personalEntity.getPhoto_url();
						// The cache file name is the URL's last path segment: a URL ending in
						// /img/p1.jpg gives p1.jpg under FileUitls.CASH_DIR. A null photo URL
						// throws here, and the catch below leaves the photo unchanged.
						String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
						String path = FileUitls.CASH_DIR + fileName;
						if (FileUitls.isFileExist(path)) {
							Bitmap bitmap = FileUitls.getSdBitmap(PersonalCenterActivity.this, path);
							mPotoImg.setImageBitmap(bitmap);
						} else {
							// On a cache miss the loader fetches the image, and the callback reads
							// the bitmap back from the path it reports.
							asyncImageLoader.loadDrawable(personalEntity.getPhoto_url(),
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(String imageUrl) {
											Bitmap bitmap = FileUitls.getSdBitmap(PersonalCenterActivity.this,
													imageUrl);
											mPotoImg.setImageBitmap(bitmap);
										}
									});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}

	}
}
