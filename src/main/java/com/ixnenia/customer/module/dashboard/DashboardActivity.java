/*
 * Hosts a tabbed home screen: three radio buttons swap an embedded child activity into the content
 * container through setContainerView, framed by a sliding side menu and a title bar. The right
 * title button changes meaning with the tab recorded in currentActivity. On the price tab it opens
 * the terms; on the carrier tab it posts start-work or end-work requests, whose results are stored
 * both in KDLApplication and in shared preferences. While resumed, the activity listens to shared
 * preferences. A new version check time may raise an update dialog whose download runs on a worker
 * thread, reports to a Handler, and installs only a package signed like the running app; an auth
 * failure sends the user to login.
 */
package com.ixnenia.customer.module.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.bws.BwsCarrierOrderListActivity;
import com.ixnenia.customer.module.bws.BwsCustomerCalculatePriceActivity;
import com.ixnenia.customer.module.bws.BwsTermsActivity;
import com.ixnenia.customer.module.bws.object.BwsInfo;
import com.ixnenia.customer.module.home.fragment.MainSlidingMenu;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.module.order.AllopatricOrderActivity;
import com.ixnenia.customer.module.order.MostEffSubmittingActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.FileHelper;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.KDLInterface;
import com.ixnenia.framework.KDLSQLHelper;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.model.VersionChecker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared-preference listener and the new-version callback, and through
 * AbstractActivityGroup receives radio button changes in onCheckedChanged.
 */
public class DashboardActivity extends AbstractActivityGroup implements SharedPreferences.OnSharedPreferenceChangeListener, KDLInterface.OnHasNewVersion {

    /**
     * Identifies the tab whose child is embedded; onResume, onBtnClick and the carrier info
     * response all branch on it to decide what the right title button shows and does.
     */
    public enum ActivityName {
        CustomerCalculatePriceActivity, CarrierOrderListActivity, AllopatricOrderActivity
    }
    private static final String TAG = "DashboardActivity";

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name rather than under
     * TAG.
     */
    private final String mTag = getClass().getSimpleName();

    private SlidingMenu mMenu;
    private Button mTitleRight;
    /**
     * Keys passed to setContainerView together with each child class; each tab uses its own key.
     */
    private static final String CONTENT_ACTIVITY_NAME_0 = "BwsCustomerCalculatePriceActivity";
    private static final String CONTENT_ACTIVITY_NAME_3 = "BwsCarrierOrderListActivity";
    private static final String CONTENT_ACTIVITY_NAME_4 = "AllopatricOrderActivity";
    private ImageButton mTitleLeftPersonal;
    private Button mTitleLeftLogin;
    private BwsInfo mBwsInfo;
    private String mCurrentCity;
    /**
     * Set in onCreate before onResume reads it, then reassigned on every tab switch.
     */
    private ActivityName currentActivity;
    private TextView mTitle;
    protected ProgressDialog mProgressDialog;
    /**
     * Coordinates come from the launching intent, default to 0.0 when absent, and are forwarded to
     * the price and other-city tabs.
     */
    private double mLat;
    private double mLng;
    private static final float MENU_FADE_DEGREE = 0.35f;
    /**
     * Window in milliseconds within which a second back press finishes the activity.
     */
    private static final long EXIT_TIME = 2000;

    private static final int REQUEST_FIRST_ENTER = 10232017;
    /**
     * Message codes the download thread puts on messages for the Handler in downloadApk; they only
     * need to differ from one another.
     */
    private static final int WHAT_DOWNLOAD_FINISHED = 10222254;
    private static final int WHAT_DOWNLOAD_PROGRESS = 10232046;
    private static final int WHAT_DOWNLOAD_NET_ERR = 10232042;
    private static final int WHAT_DOWNLOAD_FILE_ERR = 10232041;
    /**
     * Time of the last back press that showed the exit hint. Because it starts at 0, the first
     * press always falls outside EXIT_TIME.
     */
    private long mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views used by getContainer and
        // initRadioBtns exist if the superclass looks them up during its own setup.
        setContentView(R.layout.activity_dashboard);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Every extra may be absent; mBwsInfo and mCurrentCity are then null, and each later use
        // checks for that.
        mBwsInfo = intent.getParcelableExtra("bwsInfo");
        mCurrentCity = intent.getStringExtra("currentCity");
        mLng = intent.getDoubleExtra("lng", 0.0);
        mLat = intent.getDoubleExtra("lat", 0.0);
        // The menu attaches to the content; margin touch mode lets only an edge drag open it, and
        // updateUIByUserStatus turns dragging off for logged-out users.
        mMenu = new SlidingMenu(this);
        mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mMenu.setFadeDegree(MENU_FADE_DEGREE);
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mMenu.setMenu(R.layout.sliding_menu);
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // The menu fragment is added after setMenu inflates the menu layout that holds its frame.
        getFragmentManager().beginTransaction().replace(R.id.sliding_menu_frame, new MainSlidingMenu()).commit();
        // The city label is overwritten only for a non-empty city; otherwise the layout's own text
        // stays.
        if(!TextUtils.isEmpty(mCurrentCity)){
            TextView tvLocation=(TextView)mMenu.findViewById(R.id.tv_location);
            tvLocation.setText(mCurrentCity);
        }
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitleLeftPersonal = (ImageButton) findViewById(R.id.btn_title_personal);
        mTitleLeftLogin = (Button) findViewById(R.id.btn_title_login);
        mTitleRight = (Button) findViewById(R.id.btn_title_right);


        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);

        // Checking the first tab selects the price screen. currentActivity is also assigned
        // directly, so it is set whether or not the check reaches onCheckedChanged.
        RadioButton radioButton = (RadioButton) findViewById(R.id.rb_send_within_city);
        radioButton.setChecked(true);
        currentActivity = ActivityName.CustomerCalculatePriceActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a supported region and a logged-in user, the server is asked for carrier state, and
        // the title button is set when the response arrives. In every other case the button is set
        // at once from the cached state below.
        if (mBwsInfo != null && mBwsInfo.getIsSupportedRegion() && KDLApplication.isUserLogin()) {
            sendGetCarrierInfoRequest();
        } else {
            // On the carrier tab the work toggle appears only for a confirmed carrier, and its
            // text follows the cached working flag: working shows end-work, idle shows start-work.
            if (currentActivity.equals(ActivityName.CarrierOrderListActivity)) {
                if (KDLApplication.getBwsCarrierStatus().equals(KDLApplication.CarrierStatus.isCarrier)) {
                    mTitleRight.setVisibility(View.VISIBLE);
                    mTitleRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_small, 0, 0, 0);
                    if (KDLApplication.getIsBwsCarrierWorking()) {
                        mTitleRight.setText(getString(R.string.bws_end_work));
                    } else {
                        mTitleRight.setText(getString(R.string.bws_start_work));
                    }
                } else {
                    mTitleRight.setVisibility(View.GONE);
                }

            } else {
                // On the price tab the terms button needs BwsInfo with a supported region; the
                // other-city tab never has a right button.
                if (currentActivity.equals(ActivityName.CustomerCalculatePriceActivity)) {
                    if (mBwsInfo != null && mBwsInfo.getIsSupportedRegion()) {
                        mTitleRight.setVisibility(View.VISIBLE);
                        mTitleRight.setText(getString(R.string.bws_user_terms));
                        mTitleRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_small, 0, 0, 0);
                    } else {
                        mTitleRight.setVisibility(View.GONE);
                    }
                } else {
                    mTitleRight.setVisibility(View.GONE);
                }
            }

        }
        // The listener is registered only between onResume and onPause, so a version check or auth
        // failure written while paused raises no dialog or login.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateUIByUserStatus();
        // Location reporting is requested on every resume, whatever tab is shown.
        MyApp.getInstance().startReportCarrierLocation();
        MobclickAgent.onPageStart("home_page");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        MobclickAgent.onPageEnd("home_page");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A version dialog that onStop hid is shown again here, and the flag is cleared so it is
        // not re-shown twice.
        if (mVersionDialogHidden && mNewVersionDialog != null) {
            mVersionDialogHidden = false;
            mNewVersionDialog.show();
        }
    }

    @Override
    protected void onStop() {
        // The version dialog is dismissed when the activity stops and shown again on start if it
        // was showing; its reference is cleared only in onDestroy.
        if (mNewVersionDialog != null) {
            mVersionDialogHidden = mNewVersionDialog.isShowing();
            mNewVersionDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the update guard and drops the dialog reference; onStop has already dismissed the
        // dialog if it existed.
        setUpdating(false);
        if (null != mNewVersionDialog) {
            mNewVersionDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Dispatches title bar clicks by view id.
     */
    public void onBtnClick(View v) {
        Log.i(TAG, "onBtnClick on father");
        switch (v.getId()) {
            case R.id.btn_title_personal:
                mMenu.toggle();
                break;
            case R.id.btn_title_login:
                // The stored account and global session values are cleared before LoginActivity
                // opens, so login starts from a logged-out state.
                KDLSQLHelper.getInstance().deleteAccount();
                KDLApplication.resetVariables();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_title_right:
                // On the price tab the button opens the terms. On the carrier tab the action is
                // chosen by comparing the visible text with the two work strings, and any other
                // text does nothing.
                if (currentActivity.equals(ActivityName.CustomerCalculatePriceActivity)) {
                    Intent intent1 = new Intent(this, BwsTermsActivity.class);
                    startActivity(intent1);
                } else if (currentActivity.equals(ActivityName.CarrierOrderListActivity)) {
                    if (getTitleRightText().equals(getString(R.string.bws_start_work))) {
                        sendStartWorkRequest();
                    } else if (getTitleRightText().equals(getString(R.string.bws_end_work))) {
                        sendEndWorkRequest();
                    }
                }
                break;
        }
    }

    public void setTitleRightText(String text) {
        mTitleRight.setText(text);
    }

    public String getTitleRightText() {
        // Trimmed, so the comparison in onBtnClick is against the bare label text.
        return mTitleRight.getText().toString().trim();
    }

    /**
     * Consumes back key-down: an open menu is closed first; otherwise the first press shows a hint
     * and a second within EXIT_TIME finishes. Example: a press at 10000 ms shows the hint, and a
     * press at 11500 ms (1500 ≤ 2000) finishes. A press at 12500 ms instead (2500 > 2000) shows
     * the hint again and restarts the window. Back key-up and every other key go to the
     * superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mMenu.isMenuShowing()) {
                mMenu.showContent();
            } else {
                if (System.currentTimeMillis() - mTime > EXIT_TIME) {
                    mTime = System.currentTimeMillis();
                    Toast.makeText(this, R.string.more_click_exit, Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * When logged in, shows the personal button, allows edge dragging and fills the phone label
     * when a number exists. When logged out, shows the login button, closes the menu and disables
     * dragging so the menu cannot be opened.
     */
    private void updateUIByUserStatus() {
        if (KDLApplication.isUserLogin()) {
            mTitleLeftPersonal.setVisibility(View.VISIBLE);
            mTitleLeftLogin.setVisibility(View.GONE);
            mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            if (KDLApplication.getUserPhoneNumber().length() > 0) {
                TextView tvPhoneNum = (TextView) mMenu.findViewById(R.id.tv_phone_num);
                tvPhoneNum.setText(KDLApplication.getUserPhoneNumber());
            }
        } else {
            mTitleLeftLogin.setVisibility(View.VISIBLE);
            mTitleLeftPersonal.setVisibility(View.GONE);
            mMenu.showContent();
            mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * Posts the stored account's parameters. A successful, error-free response updates the carrier
     * status and working flag in both KDLApplication and shared preferences, then reapplies the
     * same title-button rules onResume uses for cached state.
     */
    private void sendGetCarrierInfoRequest() {
        Account account = SQLOpenHelper.getInstance(this).getAccount();
        RequestParams params = Util.createReqParams(account);
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.setTimeout(AppConst.HTTP_OUT_TIME);
        Log.i(TAG, AppConst.RequestBws.ACTION_GET_CARRIER_INFO);
        Log.i(TAG, "param:" + params.toString());
        ahc.post(AppConst.RequestBws.ACTION_GET_CARRIER_INFO, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "onSuccess:" + response.toString());
                try {
                    // When Util.handleRspError reports an error, the server's errmsg is toasted
                    // instead of parsing data.
                    if (!Util.handleRspError(DashboardActivity.this, response)) {
                        // getJSONObject throws rather than returning null when data is missing, so
                        // that case ends in the parse-error toast.
                        JSONObject result = response.getJSONObject("data");
                        if (result != null) {
                            if (result.has("status")) {
                                int tempStatus = result.getInt("status");
                                KDLApplication.setBwsCarrierStatus(KDLApplication.CarrierStatus.valueOf(tempStatus));
                                // These preference keys reach onSharedPreferenceChanged but match
                                // none of its cases.
                                getSharedPreferences().edit().putInt("bwsCarrierStatus", tempStatus).commit();
                            }
                            if (result.has("isWorking")) {
                                boolean isBwsCarrierWorking = result.getBoolean("isWorking");
                                KDLApplication.setIsBwsCarrierWorking(isBwsCarrierWorking);
                                getSharedPreferences().edit().putBoolean("isCarrierWorking", isBwsCarrierWorking).commit();
                            }

                            // The toggle is rebuilt with its icon from the values just stored, so
                            // a status change that arrives while the carrier tab is open shows at
                            // once.
                            if (currentActivity.equals(ActivityName.CarrierOrderListActivity) && KDLApplication.getBwsCarrierStatus().equals(KDLApplication.CarrierStatus.isCarrier)) {
                                mTitleRight.setVisibility(View.VISIBLE);
                                mTitleRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_small, 0, 0, 0);
                                if (KDLApplication.getIsBwsCarrierWorking()) {
                                    mTitleRight.setText(getString(R.string.bws_end_work));
                                } else {
                                    mTitleRight.setText(getString(R.string.bws_start_work));
                                }
                            } else {
                                if (currentActivity.equals(ActivityName.CustomerCalculatePriceActivity)) {
                                    if (mBwsInfo != null && mBwsInfo.getIsSupportedRegion()) {
                                        mTitleRight.setVisibility(View.VISIBLE);
                                        mTitleRight.setText(getString(R.string.bws_user_terms));
                                        mTitleRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_small, 0, 0, 0);
                                    } else {
                                        mTitleRight.setVisibility(View.GONE);
                                    }
                                } else {
                                    mTitleRight.setVisibility(View.GONE);
                                }
                            }
                            // Location reporting is requested again after the carrier state is
                            // refreshed.
                            MyApp.getInstance().startReportCarrierLocation();
                        }
                    } else {
                        // getString throws when errmsg is absent, which also leads to the
                        // parse-error toast.
                        Toast.makeText(DashboardActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(DashboardActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            // The three failure overloads cover a JSON object body, a plain-text body and a JSON
            // array body. The last two toast the raw status code and body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "onFailure:" + statusCode);
                Toast.makeText(DashboardActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i(TAG, "onFailure 1:" + statusCode + responseString);
                Toast.makeText(DashboardActivity.this, "onFailure 1:" + statusCode + responseString, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.i(TAG, "onFailure 2:" + statusCode);
                Toast.makeText(DashboardActivity.this, "onFailure 2:" + statusCode, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Shows the shared progress dialog before posting; every outcome path (success, server error,
     * parse error and each failure overload) dismisses it. On success the carrier is marked as
     * working, location reporting starts, and the carrier tab is rebuilt so its child reflects the
     * new state.
     */
    private void sendStartWorkRequest() {
        Account account = SQLOpenHelper.getInstance(this).getAccount();
        RequestParams params = Util.createReqParams(account);
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.setTimeout(AppConst.HTTP_OUT_TIME);
        Log.i(TAG, AppConst.RequestBws.ACTION_START_WORK);
        Log.i(TAG, "param:" + params.toString());
        showProgressDialog();
        ahc.post(AppConst.RequestBws.ACTION_START_WORK, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "onSuccess:" + response.toString());
                try {
                    if (!Util.handleRspError(DashboardActivity.this, response)) {
                        dismissProgressDialog();
                        KDLApplication.setIsBwsCarrierWorking(true);
                        getSharedPreferences().edit().putBoolean("isCarrierWorking", true).commit();
                        // The label changes only if the user is still on the carrier tab when the
                        // response arrives; the rebuild below then sets it again from the stored
                        // flag.
                        if (currentActivity.equals(ActivityName.CarrierOrderListActivity)) {
                            mTitleRight.setVisibility(View.VISIBLE);
                            mTitleRight.setText(getString(R.string.bws_end_work));
                        }
                        MyApp.getInstance().startReportCarrierLocation();
                        NavigatorToCarrierOrderListActivity();
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(DashboardActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    Toast.makeText(DashboardActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "onFailure:" + statusCode);
                dismissProgressDialog();
                Toast.makeText(DashboardActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i(TAG, "onFailure 1:" + statusCode + responseString);
                dismissProgressDialog();
                Toast.makeText(DashboardActivity.this, "onFailure 1:" + statusCode + responseString, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.i(TAG, "onFailure 2:" + statusCode);
                dismissProgressDialog();
                Toast.makeText(DashboardActivity.this, "onFailure 2:" + statusCode, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Mirrors sendStartWorkRequest: success marks the carrier idle, stops location reporting and
     * rebuilds the carrier tab, and every outcome path dismisses the progress dialog.
     */
    private void sendEndWorkRequest() {
        Account account = SQLOpenHelper.getInstance(this).getAccount();
        RequestParams params = Util.createReqParams(account);
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.setTimeout(AppConst.HTTP_OUT_TIME);
        Log.i(TAG, AppConst.RequestBws.ACTION_END_WORK);
        Log.i(TAG, "param:" + params.toString());
        showProgressDialog();
        ahc.post(AppConst.RequestBws.ACTION_END_WORK, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "onSuccess:" + response.toString());
                try {
                    if (!Util.handleRspError(DashboardActivity.this, response)) {
                        dismissProgressDialog();
                        KDLApplication.setIsBwsCarrierWorking(false);
                        getSharedPreferences().edit().putBoolean("isCarrierWorking", false).commit();
                        // As in the start request, the label is updated only if the carrier tab is
                        // still current when the response arrives.
                        if (currentActivity.equals(ActivityName.CarrierOrderListActivity)) {
                            mTitleRight.setVisibility(View.VISIBLE);
                            mTitleRight.setText(getString(R.string.bws_start_work));
                        }
                        MyApp.getInstance().stopReportCarrierLocation();
                        NavigatorToCarrierOrderListActivity();
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(DashboardActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    Toast.makeText(DashboardActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "onFailure:" + statusCode);
                dismissProgressDialog();
                Toast.makeText(DashboardActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i(TAG, "onFailure 1:" + statusCode + responseString);
                dismissProgressDialog();
                Toast.makeText(DashboardActivity.this, "onFailure 1:" + statusCode + responseString, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.i(TAG, "onFailure 2:" + statusCode);
                dismissProgressDialog();
                Toast.makeText(DashboardActivity.this, "onFailure 2:" + statusCode, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Handles two keys and ignores all others. A new versionCheckTime rebuilds a VersionChecker
     * from preferences. A forced update shows the dialog even if the user declined before; an
     * optional one shows it only while notUpdate is false. authFail clears the stored account and
     * opens the login activity that KDLApplication supplies.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.v(mTag, "onSharedPreferenceChanged: " + key);
        switch (key) {
            case "versionCheckTime":
                final VersionChecker versionChecker = new VersionChecker(getSharedPreferences());
                if (versionChecker.hasNewVersion()) {
                    // The callback runs before any dialog is built, even if the dialog is then
                    // skipped because the user declined.
                    onHasNewVersion();
                    if (versionChecker.isForceUpdate()) {
                        showNewVersionDialog(versionChecker, true);
                    } else {
                        if (!getSharedPreferences().getBoolean("notUpdate", false)) {
                            showNewVersionDialog(versionChecker, false);
                        }
                    }
                }
                break;
            case "authFail":
                Toast.makeText(this, R.string.auth_fail_login, Toast.LENGTH_LONG).show();
                KDLSQLHelper.getInstance().deleteAccount();
                Intent intent = new Intent(this, KDLApplication.getLoginActivity());
                startActivity(intent);
                break;
        }
    }

    /**
     * Both version callbacks are empty here; only the preference listener reacts to a new version.
     */
    @Override
    public void onHasNewVersion() {
    }

    @Override
    public void onNoNewVersion() {
    }

    /**
     * mUpdating guards against a second dialog or download; mNewVersionDialog is kept so onStop
     * and onStart can hide and re-show it; mVersionDialogHidden records whether it was showing
     * when the activity stopped.
     */
    private boolean mUpdating = false;
    private AlertDialog mNewVersionDialog;
    private boolean mVersionDialogHidden = false;

    /**
     * mUpdating stops a second dialog or download while one is in progress. It is cleared only by
     * cancel, by a download result or storage error, or in onDestroy.
     */
    protected synchronized void showNewVersionDialog(final VersionChecker versionChecker, boolean forceUpdate) {
        Log.d(mTag, "showNewVersionDialog");

        // Returns without building anything while a dialog or download is already active.
        if (isUpdating()) {
            return;
        }

        // Only optional updates respect the stored refusal; a forced update goes on regardless.
        if (!forceUpdate) {
            if (isNotUpdate()) {
                return;
            }
        }

        // The guard is set before the dialog exists, so a preference change arriving meanwhile
        // returns early above.
        setUpdating(true);
        // The message is the fixed update text followed by the checker's release notes; the
        // positive button always starts downloadApk.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setTitle(R.string.new_version).setMessage(getString(R.string.update_msg) + "\n\n" + versionChecker.getUpdateMsg()).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setNotUpdate(false);
                downloadApk(versionChecker);
                setNotUpdate(false);
            }
        });
        // A forced update gets no cancel button, and with setCancelable(false) back cannot close
        // the dialog, so the user can only choose to update.
        if (!forceUpdate) {
            alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The refusal is saved in preferences, so later optional checks stop both in
                    // onSharedPreferenceChanged and in isNotUpdate, and the guard is freed.
                    setNotUpdate(true);
                    setUpdating(false);
                }
            });
        }
        alertBuilder.setCancelable(false);
        // A previous dialog is dismissed before its reference is replaced, so at most one stays on
        // screen.
        if (mNewVersionDialog != null) {
            mNewVersionDialog.dismiss();
        }
        mNewVersionDialog = alertBuilder.create();
        mNewVersionDialog.show();
    }

    /**
     * Every preference read and write here uses KDLApplication's shared instance, the same one the
     * listener is registered on.
     */
    protected SharedPreferences getSharedPreferences() {
        return KDLApplication.getSharedPreferences();
    }

    private synchronized final boolean isUpdating() {
        return mUpdating;
    }

    public final synchronized void setUpdating(boolean updating) {
        mUpdating = updating;
    }

    private synchronized final boolean isNotUpdate() {
        // Persisted rather than held in a field, so a declined optional update stays declined
        // across restarts.
        return getSharedPreferences().getBoolean("notUpdate", false);
    }

    private synchronized final void setNotUpdate(boolean isNotUpdate) {
        // commit writes synchronously, so the value is stored before the next check reads it.
        getSharedPreferences().edit().putBoolean("notUpdate", isNotUpdate).commit();
    }

    /**
     * Builds a horizontal progress dialog from 0 to 100 and a Handler on the calling thread, then
     * downloads on a worker thread that reports only through that Handler. When external storage
     * is not mounted, nothing is downloaded, the guard is freed and a storage error is shown.
     */
    public void downloadApk(final VersionChecker versionChecker) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.new_version);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setMessage(getString(R.string.new_updating_wait));

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_DOWNLOAD_PROGRESS:
                        // arg1 carries the whole-number percent computed by the worker.
                        dialog.setProgress(msg.arg1);
                        break;
                    case WHAT_DOWNLOAD_FINISHED:
                        // Freeing the guard on every terminal message lets a later version check
                        // show a dialog again.
                        setUpdating(false);
                        dialog.dismiss();
                        Log.i(TAG, "apk path:" + Uri.parse((String) msg.obj));
                        // 设置FLAG_ACTIVITY_NEW_TASK
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The saved absolute path becomes a file URI with the Android package MIME
                        // type, so the system installer opens it.
                        intent.setDataAndType(Uri.parse("file://" + msg.obj), "application/vnd.android.package-archive");
                        startActivity(intent);
                        break;
                    case WHAT_DOWNLOAD_NET_ERR:
                        setUpdating(false);
                        dialog.dismiss();
                        Toast.makeText(DashboardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        break;
                    case WHAT_DOWNLOAD_FILE_ERR:
                        setUpdating(false);
                        dialog.dismiss();
                        Toast.makeText(DashboardActivity.this, R.string.storage_error, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // This state check happens before the dialog is shown, so no progress dialog appears
        // without storage.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            setUpdating(false);
            Toast.makeText(DashboardActivity.this, R.string.storage_error, Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    int length = 0;
                    int totalSize = 0;
                    FileOutputStream fos = null;
                    InputStream in = null;
                    // The file name joins the package name with the new version, so each version
                    // gets its own file, and FileOutputStream overwrites any earlier copy.
                    String path = FileHelper.getAPKPath(getPackageName() + versionChecker.getPakcageVersion());
                    File file = new File(path);
                    try {
                        URL url = new URL(versionChecker.getPkgUrl());
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(AppConst.HTTP_OUT_TIME);
                        // A non-200 response writes nothing; the signature check below then
                        // decides on whatever file is already at the path, and a missing file
                        // fails it.
                        if (conn.getResponseCode() == 200) {
                            totalSize = conn.getContentLength();
                            in = conn.getInputStream();
                            if (in != null) {
                                fos = new FileOutputStream(file);
                                // Each 4096-byte chunk read posts one progress message before it
                                // is written to the file.
                                byte[] buffer = new byte[4096];
                                while (true) {
                                    int num = in.read(buffer);
                                    if (num == -1) {
                                        break;
                                    }
                                    length += num;
                                    Message msg = new Message();
                                    msg.what = WHAT_DOWNLOAD_PROGRESS;
                                    // computed in long so large packages do not overflow
                                    msg.arg1 = (int) (((long) length * 100) / totalSize);
                                    handler.sendMessage(msg);
                                    fos.write(buffer, 0, num);
                                }
                                fos.flush();
                            }
                        }
                        // The stream is closed before the signature check so the archive is
                        // complete on disk; the field is nulled so the finally block does not
                        // close it again.
                        if (null != fos) {
                            fos.close();
                            fos = null;
                        }
                        Message msg = new Message();
                        // Only a package signed like the installed app is handed to the installer;
                        // any other file is deleted and reported as a storage error.
                        if (hasOwnSignature(file.getAbsolutePath())) {
                            msg.what = WHAT_DOWNLOAD_FINISHED;
                            msg.obj = file.getAbsolutePath();
                        } else {
                            file.delete();
                            msg.what = WHAT_DOWNLOAD_FILE_ERR;
                        }
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = WHAT_DOWNLOAD_NET_ERR;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    } finally {
                        // Closes whichever streams are still open; the input stream is closed only
                        // here.
                        if (null != fos) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != in) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Reads the signing certificates of the archive and of the installed app. It returns true only
     * when the archive yields at least one signature, the installed app has signatures, and the
     * two arrays are equal element by element in order. An unreadable archive gives a null
     * PackageInfo and so false; a missing installed package also returns false.
     */
    private boolean hasOwnSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.content_container);
    }

    @Override
    protected void initRadioBtns() {
        initRadioBtn(R.id.rb_send_within_city);
        initRadioBtn(R.id.rb_send);
        initRadioBtn(R.id.rb_receive_within_city);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button is handled; the unchecked event from the previous tab is
        // ignored.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rb_send_within_city:
                    // The price tab receives the send type, coordinates and city, plus BwsInfo's
                    // limits and region flag only when BwsInfo exists.
                    Intent sendWithinCityIntent = new Intent();
                    sendWithinCityIntent.putExtra("fromType", MostEffSubmittingActivity.FromType.bwsSend);
                    sendWithinCityIntent.putExtra("lng", mLng);
                    sendWithinCityIntent.putExtra("lat", mLat);
                    sendWithinCityIntent.putExtra("currentCity", mCurrentCity);
                    if (mBwsInfo != null) {
                        sendWithinCityIntent.putExtra("bwsMaximumValue", mBwsInfo.getMaxValue());
                        sendWithinCityIntent.putExtra("bwsMaximumWeight", mBwsInfo.getMaxWeight());
                        sendWithinCityIntent.putExtra("bwsIsSupportedRegion", mBwsInfo.getIsSupportedRegion());
                        sendWithinCityIntent.putExtra("bwsMaxAppointmentTake", mBwsInfo.getMaxAppointmentTake());
                        sendWithinCityIntent.putExtra("bwsMinAppointmentTake", mBwsInfo.getMinAppointmentTake());
                    }
                    setContainerView(CONTENT_ACTIVITY_NAME_0, BwsCustomerCalculatePriceActivity.class, sendWithinCityIntent);
                    mTitle.setText(getString(R.string.bws_send_within_city));
                    // Shows the terms button only in a supported region, matching onResume.
                    if (mBwsInfo != null && mBwsInfo.getIsSupportedRegion()) {
                        mTitleRight.setVisibility(View.VISIBLE);
                        mTitleRight.setText(getString(R.string.bws_user_terms));
                        mTitleRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_small, 0, 0, 0);
                    } else {
                        mTitleRight.setVisibility(View.GONE);
                    }
                    currentActivity = ActivityName.CustomerCalculatePriceActivity;
                    break;

                case R.id.rb_send: {
                    //跳转异地下单页面
                    Intent sendIntent = new Intent();
                    // The other-city tab receives only the coordinates, and its title bar has no
                    // right button.
                    sendIntent.putExtra("lng", mLng);
                    sendIntent.putExtra("lat", mLat);
                    setContainerView(CONTENT_ACTIVITY_NAME_4, AllopatricOrderActivity.class, sendIntent);
                    mTitle.setText(getString(R.string.send_allopatric_order));
                    mTitleRight.setVisibility(View.GONE);
                    currentActivity = ActivityName.AllopatricOrderActivity;
                    break;
                }
                case R.id.rb_receive_within_city:
                    //友盟统计按钮
                    MobclickAgent.onEvent(this, "bws_carrier_order_list");
                    // The carrier tab is built by NavigatorToCarrierOrderListActivity, which the
                    // work requests also use to rebuild it.
                    NavigatorToCarrierOrderListActivity();
                    break;
            }
            // Login-dependent title and menu state is reapplied after every tab switch.
            updateUIByUserStatus();
        }
    }

    /**
     * Embeds the carrier order list with the region flag when BwsInfo exists, then sets the title
     * and the work toggle from KDLApplication's cached carrier status and working flag, and
     * records the carrier tab as current.
     */
    private void NavigatorToCarrierOrderListActivity() {
        Intent receiveIntent = new Intent();
        if (mBwsInfo != null) {
            receiveIntent.putExtra("bwsIsSupportedRegion", mBwsInfo.getIsSupportedRegion());
        }
        setContainerView(CONTENT_ACTIVITY_NAME_3, BwsCarrierOrderListActivity.class, receiveIntent);
        mTitle.setText(getString(R.string.bws_carrier_order_manage));
        if (KDLApplication.getBwsCarrierStatus().equals(KDLApplication.CarrierStatus.isCarrier)) {
            mTitleRight.setVisibility(View.VISIBLE);
            if (KDLApplication.getIsBwsCarrierWorking()) {
                mTitleRight.setText(getString(R.string.bws_end_work));
            } else {
                mTitleRight.setText(getString(R.string.bws_start_work));
            }
        } else {
            mTitleRight.setVisibility(View.GONE);
        }
        currentActivity = ActivityName.CarrierOrderListActivity;
    }

    /**
     * The dialog is created on first use, and show is skipped when it is already visible, so
     * overlapping requests do not stack dialogs.
     */
    public void showProgressDialog() {
        ProgressDialog pd = getProgressDialog();
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Creates one themed dialog that ignores outside touches and reuses it for every start and end
     * request.
     */
    protected synchronized ProgressDialog getProgressDialog() {
        if (mProgressDialog == null) {
            ProgressDialog pd = new ProgressDialog(this, R.style.DialogTheme);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getText(R.string.request_msg));
            mProgressDialog = pd;
        }
        return mProgressDialog;
    }
}
