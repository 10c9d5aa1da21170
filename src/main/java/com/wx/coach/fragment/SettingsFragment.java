/*
 * Shows the settings screen: a title bar whose back controls open the menu through the host
 * activity, an about row showing the installed version name, an update check, and a logout.
 * onAttach captures the host as BaseCallbacksInterface, and onCreateView binds the views and
 * routes every click to onClick, which dispatches by view id. The update check and logout both
 * show a progress dialog held in the shared progressDialog field and close it from their
 * asynchronous callbacks. A logout answered with code 1 or 2 wipes the stored token, username and
 * password and sends the user to LoginActivity.
 */
package com.wx.coach.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.wx.coach.AboutActivity;
import com.wx.coach.LoginActivity;
import com.wx.coach.R;
import com.wx.coach.constant.Constants;
import com.wx.coach.interfaces.BaseCallbacksInterface;
import com.wx.coach.utils.SettingsStore;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout mBackLayout, mAboutLayout, mCheckUpdateLayout, mLogoutLayout;
    private ImageView mBackImg, mAboutImg;
    private TextView mBackTx, mTitleTx, mAboutTx;
    /**
     * Set in onAttach; onClick calls actionMenuClick on it for the back controls, so the host
     * activity has to implement BaseCallbacksInterface for those taps to work.
     */
    public BaseCallbacksInterface baseCallbacks;	// base callback interface
    /**
     * Shared by the update check and logout: each action replaces it with a new dialog, and the
     * callbacks close whichever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the cast throws, the exception is only
            // printed, and baseCallbacks keeps its previous value.
            baseCallbacks = (BaseCallbacksInterface) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);

        mBackLayout = (RelativeLayout) view.findViewById(R.id.back_layout);
        mBackImg = (ImageView) view.findViewById(R.id.back_img);
        mBackTx = (TextView) view.findViewById(R.id.back_tx);
        mTitleTx = (TextView) view.findViewById(R.id.title_tx);
        mAboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
        mLogoutLayout = (RelativeLayout) view.findViewById(R.id.logout_layout);
        mCheckUpdateLayout = (RelativeLayout) view.findViewById(R.id.check_update_layout);
        mAboutImg = (ImageView) view.findViewById(R.id.about_img);
        mAboutTx = (TextView) view.findViewById(R.id.about_version_tx);

        mTitleTx.setText(getResources().getString(R.string.settings));
        // The back slot shows the menu icon, and tapping it calls actionMenuClick rather than
        // navigating back.
        mBackImg.setImageResource(R.drawable.menu);

        String version_name;
        try {
            // Reads the versionName of this app's own package; flags 0 asks for no extra package
            // details. On NameNotFoundException the about text keeps whatever the layout set.
            version_name = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            mAboutTx.setText(version_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The layout, icon and text of each row all share this listener, so a tap anywhere on a
        // row reaches the same branch in onClick.
        mBackLayout.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mBackTx.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mAboutImg.setOnClickListener(this);
        mAboutTx.setOnClickListener(this);
        mLogoutLayout.setOnClickListener(this);
        mCheckUpdateLayout.setOnClickListener(this);

        return view;
    }

    /**
     * Posts to LOGOUT_URL with the stored login token in the AccessToken header. The result
     * arrives later on the handler, which closes the progress dialog and, on a success code,
     * clears the saved credentials.
     */
    public void logout() {
        // the callbacks may come after this fragment has left its activity
        final Activity activity = getActivity();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("AccessToken", SettingsStore.getLoginSettings(getActivity()));

        httpClient.post(Constants.LOGOUT_URL, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // onStart runs before the request goes out, so the dialog stays visible for the
                // whole round trip.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Loading Please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Cancelling is skipped once the activity is finishing, because its window is
                    // already going away.
                    if (!activity.isFinishing()) {
                        progressDialog.cancel();
                    }
                }

                // Only 200 is handled; any other status that reaches onSuccess closes the dialog
                // and does nothing else.
                if (statusCode == 200) {
                    String responseStr = new String(responseBody);

                    if(responseStr == null || responseStr.equals("")){
                        Toast.makeText(activity, activity.getResources().getString(R.string.logout_fail), Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            JSONObject obj = new JSONObject(responseStr);
                            String code = obj.optString("code");
                            String msg = obj.optString("msg");

                            // Codes 1 and 2 both end the session locally, so a body such as
                            // {"code":"2","msg":"x"} still clears the token, username and
                            // password. Any other code, including a missing one (optString gives
                            // ""), just toasts msg.
                            if(code.equals("1") || code.equals("2")) {
                                SettingsStore.setLoginSettings(activity, "");
                                SettingsStore.setUsernameSettings(activity, "");
                                SettingsStore.setPasswordSettings(activity, "");
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                                // LoginActivity in the task. finish() then closes the current
                                // host, so the settings screen is not left behind the login
                                // screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                                activity.finish();
                            } else {
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP error only the dialog is closed; the stored login is kept
                // and nothing is shown.
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (!activity.isFinishing()) {
                        progressDialog.cancel();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three back controls hand the click to the host through actionMenuClick.
        if (v.getId() == R.id.back_layout || v.getId() == R.id.back_img || v.getId() == R.id.back_tx) {
            baseCallbacks.actionMenuClick();
        } else if (v.getId() == R.id.about_layout || v.getId() == R.id.about_img || v.getId() == R.id.about_version_tx) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AboutActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.check_update_layout) {
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading Please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();

                // With the automatic popup off, the agent reports its result to the listener
                // below, which shows the update dialog itself for status 0.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // getActivity() is read when the callback runs, so the result is shown in
                        // whatever activity the fragment is attached to at that time.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            if (!getActivity().isFinishing()) {
                                progressDialog.cancel();
                            }
                        }

                        // Status values outside 0 to 3 produce no message; the dialog has already
                        // been closed above.
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                                break;
                            case 1: // has no update
                                Toast.makeText(getActivity(), "没有更新", Toast.LENGTH_SHORT).show();
                                break;
                            case 2: // none wifi
                                Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                                break;
                            case 3: // time out
                                Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                // The listener is registered before update() starts the check, so the check's
                // result goes to this listener.
                UmengUpdateAgent.update(getActivity());
            } catch (Exception e) {
                // Exceptions from building the dialog or starting the check are only printed.
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.logout_layout) {
            logout();
        }
    }
}
