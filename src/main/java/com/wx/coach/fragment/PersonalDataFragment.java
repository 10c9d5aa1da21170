/*
 * Shows a coach's profile inside the hosting activity and lets the coach manage training-site
 * images. When the view is built, the labels are filled from the activity's personal entity. On
 * each resume, the list of training-site images is fetched from the server and one row is rebuilt
 * per entry. A long press on a row asks for confirmation, shows a progress dialog and posts a
 * delete request. The delete reply handler closes the dialog and, on success, clears and refetches
 * the list; the list reply handler also closes the dialog if it is still showing. The back
 * controls go to the activity's menu callback, and the edit button passes the values captured in
 * onCreateView to the edit screen.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wx.coach.ChangePersonalDataActivity;
import com.wx.coach.LoginActivity;
import com.wx.coach.MyPhotoActivity;
import com.wx.coach.PersonalCenterActivity;
import com.wx.coach.R;
import com.wx.coach.constant.Constants;
import com.wx.coach.entity.PersonalEntity;
import com.wx.coach.entity.TrainAdressEntity;
import com.wx.coach.interfaces.BaseCallbacksInterface;
import com.wx.coach.utils.AsyncImageLoader;
import com.wx.coach.utils.FileUitls;
import com.wx.coach.utils.PersonalEntityManager;
import com.wx.coach.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalDataFragment extends Fragment implements View.OnClickListener {
	public BaseCallbacksInterface baseCallbacks;
	PersonalCenterActivity personalCenterActivity;
	private LayoutInflater mInflater;
	/**
	 * Holds the entries from the latest list reply; getImgList's success handler clears and
	 * refills it, then hands it to setAddressImg.
	 */
	private List<TrainAdressEntity> trainAdressList = new ArrayList<TrainAdressEntity>();
	private RelativeLayout mBackLayout;
	private ImageView mBackImg;
	private TextView mBackTx;
	private TextView mTitleTx;
	private ImageView mPhoneImg;
	private TextView mNameTx;
	private TextView mSexTx;
	private TextView mStarTx;
	private TextView mPassRateTx;
	private TextView mShoolTx;
	private TextView mPhoneTx;
	private TextView mPromotionTx;
	private TextView mProfileTx;
	private LinearLayout mTrainAdressLayout;
	private Button mChangeDataBtn;
	public PersonalEntity personalEntity;
	/**
	 * Set in onCreateView and read in onClick. sex is assigned only when the ID check succeeds, so
	 * otherwise it keeps its earlier value, which is null at first.
	 */
	private String name;
	private String sex;
	private String phone;
	private String about;
	private String poto_url;
	PersonalEntityManager personalEntityManager;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Created only by the confirm button in alertDialog. The network callbacks cancel it only
	 * while it is showing and the activity is not finishing.
	 */
	private ProgressDialog progressDialog = null;
	boolean loadingfinished=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept because setAddressImg inflates its rows outside onCreateView, where no inflater is
		// passed in.
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = new AsyncImageLoader(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts share one try block, so if the first cast fails the second is skipped and
		// both fields keep their previous values.
		try {
			baseCallbacks = (BaseCallbacksInterface) activity;
			personalCenterActivity = (PersonalCenterActivity) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_data, container, false);
		mBackLayout = (RelativeLayout) view.findViewById(R.id.back_layout);
		mBackImg = (ImageView) view.findViewById(R.id.back_img);
		mBackTx = (TextView) view.findViewById(R.id.back_tx);
		mTitleTx = (TextView) view.findViewById(R.id.title_tx);
		mPhoneImg = (ImageView) view.findViewById(R.id.photo);
		mNameTx = (TextView) view.findViewById(R.id.name_get_tx);
		mSexTx = (TextView) view.findViewById(R.id.sex_get_tx);
		mStarTx = (TextView) view.findViewById(R.id.star_get_tx);
		mPassRateTx = (TextView) view.findViewById(R.id.pass_rate_get_tx);
		mShoolTx = (TextView) view.findViewById(R.id.school_get_tx);
		mPromotionTx = (TextView) view.findViewById(R.id.promotion_get_tx);
		mPhoneTx = (TextView) view.findViewById(R.id.phone_get_tx);
		mProfileTx = (TextView) view.findViewById(R.id.profile_get_tx);
		mTrainAdressLayout = (LinearLayout) view
				.findViewById(R.id.train_address_layout);
		mChangeDataBtn = (Button) view.findViewById(R.id.change_data_btn);
		mBackImg.setImageResource(R.drawable.menu);
		mTitleTx.setText(getResources().getString(R.string.personal_data));
		// The labels are filled only when the activity holds an entity; otherwise the layout's
		// default text stays.
		if (personalCenterActivity.personalEntity != null) {
			String pid = personalCenterActivity.personalEntity
					.getPid();
			// For an 18-character ID, the digit at index 16 picks the sex label by parity. For
			// example, '3' gives 3 % 2 = 1, the boy string, and '4' gives the girl string. A
			// non-digit makes parseInt throw, and the exception is caught below, leaving sex
			// unchanged.
			if (pid != null && !pid.equals("") && pid.length() == 18) {
				char charSex = pid.charAt(16);
				try {
					int intSex = Integer.parseInt(charSex + "");
					int type = intSex % 2;
					switch (type) {
					case 0:
						sex = getResources().getString(R.string.girl);
						break;
					case 1:
						sex = getResources().getString(R.string.boy);
						break;

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			name = personalCenterActivity.personalEntity
					.getName();
			phone = personalCenterActivity.personalEntity
					.getPhone();
			about = personalCenterActivity.personalEntity
					.getAbout();
			poto_url = personalCenterActivity.personalEntity
					.getPhoto_url();
			mNameTx.setText(name);
			mSexTx.setText(sex);
			mStarTx.setText(personalCenterActivity.personalEntity
					.getRating());
			mPassRateTx.setText(personalCenterActivity.personalEntity
					.getPass_rate());
			mShoolTx.setText(personalCenterActivity.personalEntity
					.getSchoolName());
			// An 11-character phone is shown as seven asterisks plus substring(8), its last three
			// characters, so "12345678901" becomes "*******901". Other lengths, and null, are
			// shown as they are.
			if (phone != null && !phone.equals("") && phone.length() == 11) {
				String temp = "*******" + phone.substring(8);
				mPhoneTx.setText(temp);
			} else {
				mPhoneTx.setText(phone);
			}
			mPromotionTx.setText(personalCenterActivity.personalEntity
					.getInvitation_code());
			mProfileTx.setText(about);

			// The cache key is the text after the last slash, so ".../img/a.png" maps to CASH_DIR
			// + "a.png". A cached file is decoded directly; otherwise the loader is asked for the
			// URL.
			if (poto_url != null && !poto_url.equals("")) {
				try {
					// 读取缓存路径
					String fileName = poto_url.substring(poto_url
							.lastIndexOf("/") + 1);
					String path = FileUitls.CASH_DIR + fileName;
					if (FileUitls.isFileExist(path)) {
						Bitmap bitmap = FileUitls.getSdBitmap(getActivity(),
								path);
						mPhoneImg.setImageBitmap(bitmap);
					} else {

						// The callback decodes whatever path the loader passes back, not the cache
						// path built above.
						asyncImageLoader.loadDrawable(poto_url,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(String imageUrl) {
										Bitmap bitmap = FileUitls.getSdBitmap(
												getActivity(), imageUrl);
										mPhoneImg.setImageBitmap(bitmap);
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The listeners are attached even when no entity was available.
		mBackLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackTx.setOnClickListener(this);
		mPhoneImg.setOnClickListener(this);
		mChangeDataBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx) {
			baseCallbacks.actionMenuClick();
		} else if (v.getId() == R.id.change_data_btn) {
			// Sends the values captured in onCreateView, not the live label text; any of them may
			// be null.
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChangePersonalDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("sex", sex);
			bundle.putString("phone", phone);
			bundle.putString("about", about);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.getId() == R.id.photo) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyPhotoActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		// Refetches the image list and refreshes the profile text from the manager's singleton, so
		// an "about" text changed on another screen shows up on return.
		super.onResume();
		getImgList();
		super.onResume();
		personalEntityManager = PersonalEntityManager.getInstance();
		personalEntity = personalEntityManager.getPersonalEntity();
		if (personalEntity != null) {
			mProfileTx.setText(personalEntity.getAbout());
		}
	}

	// Get train address img list
	@SuppressWarnings("deprecation")
	public void getImgList() {
		// A new client is built per call and authorised with the stored login value as the
		// AccessToken header.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("AccessToken",
				SettingsStore.getLoginSettings(getActivity()));
		httpClient.get(Constants.FIELD_LIST_URL,
				new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (getActivity() == null) {
							return; // the screen was left before the answer came
						}
						// Closes the delete progress dialog when a list reply arrives while it is
						// still showing.
						if (progressDialog != null
								&& progressDialog.isShowing()
								&& !getActivity().isFinishing()) {
							progressDialog.cancel();
						}
						if (responseBody != null) {
							// The body is decoded with the platform default charset.
							String test = new String(responseBody);
							System.out.println("test" + test);
							if (test == null || test.equals("")) {
							} else {
								try {
									JSONObject json = new JSONObject(test);
									JSONArray jsonArray = json
											.optJSONArray("data");
									// The list is cleared before parsing. An empty or missing
									// "data" array therefore reaches setAddressImg as an empty
									// list, which leaves the rows already on screen in place.
									if (trainAdressList.size() > 0) {
										trainAdressList.clear();
									}
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										int size;
										size = jsonArray.length();
										for (int i = 0; i < size; i++) {
											// A non-object element yields null here; the exception
											// that follows is caught below and ends the rebuild
											// part way through.
											JSONObject jsonData = jsonArray
													.optJSONObject(i);
											String id = jsonData.optString("id");
											String title = jsonData
													.optString("title");
											String url = jsonData
													.optString("url");
											TrainAdressEntity trainAdressEntity = new TrainAdressEntity();
											trainAdressEntity.setId(id);
											trainAdressEntity.setTitle(title);
											trainAdressEntity.setUrl(url);
											trainAdressList
													.add(trainAdressEntity);
										}
									}
									setAddressImg(trainAdressList);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							System.out.println("error");
						}
					}

					// A failed request only closes the dialog and logs, so the current rows stay
					// as they are.
					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (getActivity() == null) {
							return;
						}
						if (progressDialog != null
								&& progressDialog.isShowing()
								&& !getActivity().isFinishing()) {
							progressDialog.cancel();
						}
						System.out.println("error");
					}
				});
	}

	// Sets train address img
	public void setAddressImg(List<TrainAdressEntity> list) {
		// A null or empty list returns without touching the layout. Otherwise all rows are removed
		// and one is inflated per entry, in list order.
		if (list != null && list.size() > 0) {
			mTrainAdressLayout.removeAllViews();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				View trainAddresItemLayout = mInflater.inflate(
						R.layout.train_address, null, false);
				// This local shadows the title field; it only labels this row.
				TextView mTitleTx = (TextView) trainAddresItemLayout
						.findViewById(R.id.train_address_tx);
				final ImageView mImageView = (ImageView) trainAddresItemLayout
						.findViewById(R.id.train_address_img);
				mTitleTx.setText(list.get(i).getTitle());
				String url = list.get(i).getUrl();
				// Captured per row so that each long press deletes its own entry.
				final String id = list.get(i).getId();
				if (url != null && !url.equals("")) {
					try {
						// 读取缓存路径
						String fileName = url.substring(url.lastIndexOf("/") + 1);
						String path = FileUitls.CASH_DIR + fileName;
						if (FileUitls.isFileExist(path)) {
							Bitmap bitmap = FileUitls.getSdBitmap(
									getActivity(), path);
							mImageView.setImageBitmap(bitmap);
						} else {

							asyncImageLoader.loadDrawable(url,
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(String imageUrl) {
											Bitmap bitmap = FileUitls
													.getSdBitmap(getActivity(),
															imageUrl);
											mImageView.setImageBitmap(bitmap);
										}
									});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				trainAddresItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						alertDialog(id);
						// Returning false reports the long click as not consumed.
						return false;
					}
				});
				mTrainAdressLayout.addView(trainAddresItemLayout);
			}
		}
	}

	// Delete img
	@SuppressWarnings("deprecation")
	public void deleteTrainAdress(String id) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("AccessToken",
				SettingsStore.getLoginSettings(getActivity()));
		// The entry id is appended to the delete URL, and the post carries no body.
		String url = Constants.FIELD_DELETE_URL + id;
		httpClient.post(url, new AsyncHttpResponseHandler() {
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (getActivity() == null) {
					return; // the screen was left before the answer came
				}
				if (progressDialog != null && progressDialog.isShowing()
						&& !getActivity().isFinishing()) {
					progressDialog.cancel();
				}
				if (responseBody != null) {
					String test = new String(responseBody);
					System.out.println("test" + test);
					if (test == null || test.equals("")) {
					} else {
						try {
							JSONObject json = new JSONObject(test);
							String code = json.optString("code");
							String msg = json.optString("msg");
							// Code "1" shows the message, clears the rows and refetches the list.
							// Code "2" clears the stored token, username and password, opens the
							// login screen with CLEAR_TOP and finishes this activity. Any other
							// code only shows the message.
							if (code.equals("1")) {
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_LONG).show();
								mTrainAdressLayout.removeAllViews();
								getImgList();
							} else if (code.equals("2")) {
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_LONG).show();
								SettingsStore.setLoginSettings(getActivity(),
										"");
								SettingsStore.setUsernameSettings(getActivity(),
										"");
								SettingsStore.setPasswordSettings(getActivity(),
										"");
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getActivity().startActivity(intent);
								getActivity().finish();
							} else {
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Unparsable JSON falls back to the generic delete_fail message.
							Toast.makeText(getActivity(),
									getResources().getString(R.string.delete_fail),
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.delete_fail),
							Toast.LENGTH_LONG).show();
				}

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (getActivity() == null) {
					return;
				}
				if (progressDialog != null && progressDialog.isShowing()
						&& !getActivity().isFinishing()) {
					progressDialog.cancel();
				}
				// A network failure shows delete_fail and leaves the rows unchanged.
				Toast.makeText(getActivity(),
						getResources().getString(R.string.delete_fail),
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Builds a two-button confirmation. Only the confirm button shows a progress dialog and starts
	 * the delete request.
	 */
	public void alertDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.delete_train_address));
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Stored in the field so that the delete handlers can close it later.
						// Because it is cancelable, the user can dismiss it before the reply
						// arrives.
						progressDialog = new ProgressDialog(getActivity());
						progressDialog
								.setMessage("Loading Please wait...");
						progressDialog.setCancelable(true);
						progressDialog.show();
						deleteTrainAdress(id);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
