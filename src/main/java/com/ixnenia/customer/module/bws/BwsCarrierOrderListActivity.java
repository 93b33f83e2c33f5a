/*
 * Shows a carrier's order lists in three tabs, or a status message in their place. On resume, when
 * the region is supported and a user is logged in, it first fetches carrier info over HTTP. It
 * then stores the status and working flag in KDLApplication and shared preferences, starts
 * location reporting and draws the screen; in every other case it draws at once. updateUI walks a
 * fixed chain of conditions and shows the first matching message, or the order container with the
 * current tab's fragment. The model from createModel reports list fetches and order accepts back
 * through onPostExecuteSuccessful and onPostExecuteFailed, keyed by Action names, and a result
 * reaches a fragment only while its tab is showing.
 */
package com.ixnenia.customer.module.bws;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.KDLCustomerActivity;
import com.ixnenia.customer.module.bws.fragment.BwsCarrierOrderListBaseFragment;
import com.ixnenia.customer.module.bws.fragment.BwsCarrierOrderListFinishedOrderFragment;
import com.ixnenia.customer.module.bws.fragment.BwsCarrierOrderListWaitingAcceptOrderFragment;
import com.ixnenia.customer.module.bws.fragment.BwsCarrierOrderListWaitingGetGoodsOrderFragment;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.profile.RegisterForCarrierActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BwsCarrierOrderListActivity extends KDLCustomerActivity implements
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "BwsCarrierOrderListActivity";

    /**
     * The container on one side and the message and register button on the other are set together
     * in updateUI: whenever the message is visible the container is gone, and the other way round.
     */
    private View mCarrierOrderContainer;
    private TextView mErrorUserMessage;
    private Button mRegisterBtn;

    /**
     * Read once in onCreate from the launching intent. A missing extra counts as unsupported,
     * which shows the not-supported message and skips the carrier-info request in onResume.
     */
    private boolean mIsSupportedRegion;

    private RadioGroup mFragmentSelector;
    private BwsCarrierOrderListBaseFragment mWaitingAcceptOrderFragment;
    private BwsCarrierOrderListBaseFragment mWaitingGetGoodsOrderFragment;
    private BwsCarrierOrderListBaseFragment mFinishedOrderFragment;
    /**
     * Null until updateUI first shows the order container. After that it holds whichever of the
     * three fragments is attached, and the result callbacks compare against it by reference to
     * decide whether a result is delivered.
     */
    private BwsCarrierOrderListBaseFragment mCurrentFragment;
    private FragmentManager mFragmentMgr;

    /**
     * The constant names double as the action strings passed to and from the model. The callbacks
     * parse them with Action.valueOf, so any other string throws IllegalArgumentException there.
     */
    public static enum Action {
        getWaitingAcceptOrders, getWaitingGetGoodsOrders, getFinishedOrders, acceptOrder
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_carrier_order_list;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mCarrierOrderContainer = this
                .findViewById(R.id.carrier_order_container);
        this.mErrorUserMessage = (TextView) this
                .findViewById(R.id.tv_error_user_message);
        this.mRegisterBtn = (Button) this.findViewById(R.id.register_button);

        mIsSupportedRegion = getIntent().getBooleanExtra("bwsIsSupportedRegion",
                false);

        this.mFragmentSelector = (RadioGroup) this
                .findViewById(R.id.rg_carrier_fragment_selector);
        // The three fragments are made once per activity instance and reused on every tab switch,
        // so each keeps its own state between switches; a replace only changes which one is
        // attached.
        this.mFragmentMgr = this.getFragmentManager();
        this.mWaitingAcceptOrderFragment = new BwsCarrierOrderListWaitingAcceptOrderFragment();
        this.mWaitingGetGoodsOrderFragment = new BwsCarrierOrderListWaitingGetGoodsOrderFragment();
        this.mFinishedOrderFragment = new BwsCarrierOrderListFinishedOrderFragment();
        // The listener is set last, after all three fragments exist, because onCheckedChanged
        // attaches them.
        this.mFragmentSelector.setOnCheckedChangeListener(this);
    }

    /**
     * Tests conditions in a fixed order and stops at the first match: unsupported region, not
     * logged in, then carrier status nonCarrier, requestFailed, requesting or locked, then not
     * working, and finally the working case that shows the orders. Only nonCarrier and
     * requestFailed reveal the register button. For example, a logged-in carrier whose status is
     * requesting sees the requesting message even when the working flag is true, because that
     * branch comes first.
     */
    private void updateUI() {
        if (!this.mIsSupportedRegion) {
            this.mCarrierOrderContainer.setVisibility(View.GONE);
            this.mErrorUserMessage.setText(this
                    .getString(R.string.bws_not_supported_region));
            this.mErrorUserMessage.setVisibility(View.VISIBLE);
            this.mRegisterBtn.setVisibility(View.GONE);
        } else if (!KDLApplication.isUserLogin()) {
            this.mCarrierOrderContainer.setVisibility(View.GONE);
            this.mErrorUserMessage.setText(this
                    .getString(R.string.bws_not_login));
            this.mErrorUserMessage.setVisibility(View.VISIBLE);
            this.mRegisterBtn.setVisibility(View.GONE);
        } else if (KDLApplication.getBwsCarrierStatus().equals(
                KDLApplication.CarrierStatus.nonCarrier)) {
            this.mCarrierOrderContainer.setVisibility(View.GONE);
            this.mErrorUserMessage.setText(this
                    .getString(R.string.bws_not_carrier));
            this.mErrorUserMessage.setVisibility(View.VISIBLE);
            this.mRegisterBtn.setVisibility(View.VISIBLE);
        } else if (KDLApplication.getBwsCarrierStatus().equals(
                KDLApplication.CarrierStatus.requestFailed)) {
            this.mCarrierOrderContainer.setVisibility(View.GONE);
            this.mErrorUserMessage.setText(this
                    .getString(R.string.bws_request_carrier_failed));
            this.mErrorUserMessage.setVisibility(View.VISIBLE);
            this.mRegisterBtn.setVisibility(View.VISIBLE);
        } else if (KDLApplication.getBwsCarrierStatus().equals(
                KDLApplication.CarrierStatus.requesting)) {
            this.mCarrierOrderContainer.setVisibility(View.GONE);
            this.mErrorUserMessage.setText(this
                    .getString(R.string.bws_requesting_carrier));
            this.mErrorUserMessage.setVisibility(View.VISIBLE);
            this.mRegisterBtn.setVisibility(View.GONE);
        } else if (KDLApplication.getBwsCarrierStatus().equals(
                KDLApplication.CarrierStatus.locked)) {
            this.mCarrierOrderContainer.setVisibility(View.GONE);
            this.mErrorUserMessage.setText(this
                    .getString(R.string.bws_locked_carrier));
            this.mErrorUserMessage.setVisibility(View.VISIBLE);
            this.mRegisterBtn.setVisibility(View.GONE);
        } else if (!KDLApplication.getIsBwsCarrierWorking()) {
            ((DashboardActivity) getParent()).setTitleRightText(this
                    .getString(R.string.bws_start_work));
            this.mCarrierOrderContainer.setVisibility(View.GONE);
            this.mErrorUserMessage.setText(this
                    .getString(R.string.bws_not_working));
            this.mErrorUserMessage.setVisibility(View.VISIBLE);
            this.mRegisterBtn.setVisibility(View.GONE);
        } else {
            ((DashboardActivity) getParent()).setTitleRightText(this
                    .getString(R.string.bws_end_work));
            this.mCarrierOrderContainer.setVisibility(View.VISIBLE);
            this.mErrorUserMessage.setVisibility(View.GONE);
            this.mRegisterBtn.setVisibility(View.GONE);
            // The first display defaults to the waiting-accept tab. Later calls, such as the one
            // after each carrier-info answer on resume, re-attach the tab last chosen, so the
            // selection survives.
            if (this.mCurrentFragment == null) {
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state has been saved, which can happen because updateUI also runs from an
                // asynchronous HTTP callback.
                this.mFragmentMgr
                        .beginTransaction()
                        .replace(R.id.layout_carrier_fragment_content,
                                this.mWaitingAcceptOrderFragment)
                        .commitAllowingStateLoss();
                this.mCurrentFragment = this.mWaitingAcceptOrderFragment;
            } else {
                this.mFragmentMgr
                        .beginTransaction()
                        .replace(R.id.layout_carrier_fragment_content,
                                this.mCurrentFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected BwsCarrierOrderListModel createModel() {
        return new BwsCarrierOrderListModel(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a supported region together with a logged-in user sends the carrier-info request,
        // whose success path calls updateUI itself. In that case the screen is redrawn only after
        // the answer arrives and keeps its previous look if the request fails; every other case
        // draws the message screen at once.
        if (this.mIsSupportedRegion && KDLApplication.isUserLogin()) {
            this.sendGetCarrierInfoRequest();
        } else {
            this.updateUI();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.rb_carrier_waiting_accept_order:
            this.mFragmentMgr
                    .beginTransaction()
                    .replace(R.id.layout_carrier_fragment_content,
                            this.mWaitingAcceptOrderFragment)
                    .commitAllowingStateLoss();
            this.mCurrentFragment = this.mWaitingAcceptOrderFragment;
            break;
        case R.id.rb_carrier_waiting_get_goods:
            this.mFragmentMgr
                    .beginTransaction()
                    .replace(R.id.layout_carrier_fragment_content,
                            this.mWaitingGetGoodsOrderFragment)
                    .commitAllowingStateLoss();
            this.mCurrentFragment = this.mWaitingGetGoodsOrderFragment;
            break;
        case R.id.rb_carrier_finished:
            this.mFragmentMgr
                    .beginTransaction()
                    .replace(R.id.layout_carrier_fragment_content,
                            this.mFinishedOrderFragment)
                    .commitAllowingStateLoss();
            this.mCurrentFragment = this.mFinishedOrderFragment;
            break;
        default:
            break;
        }
    }

    @Override
    public void onBtnClick(View view) {
        // Only the register button is handled. updateUI shows it for the nonCarrier and
        // requestFailed statuses, and it opens carrier registration.
        switch (view.getId()) {
        case R.id.register_button:
            Intent intent = new Intent(this, RegisterForCarrierActivity.class);
            this.startActivity(intent);
            break;
        }
    }

    /**
     * Results go to the current fragment only when it is the tab the list belongs to, so
     * mCurrentFragment must already be set.
     */
    @Override
    public void onPostExecuteSuccessful(String action) {
        ArrayList<BwsOrder> orderList;
        // An action string that names no Action constant throws here before any branch runs.
        switch (Action.valueOf(action)) {
        case getWaitingAcceptOrders:
            // The fragment is handed the model's own list object, which the model clears when the
            // next fetch of that list starts.
            orderList = ((BwsCarrierOrderListModel) this.getModel())
                    .getWaitingAcceptOrderList();
            // A result for a tab that is no longer showing is dropped and not kept anywhere in
            // this activity. For example, finished orders that arrive after the user switched to
            // the waiting-accept tab are ignored.
            if (this.mCurrentFragment == this.mWaitingAcceptOrderFragment) {
                this.mCurrentFragment.update(orderList);
            }
            break;
        case getWaitingGetGoodsOrders:
            orderList = ((BwsCarrierOrderListModel) this.getModel())
                    .getWaitingGetGoodsOrderList();
            if (this.mCurrentFragment == this.mWaitingGetGoodsOrderFragment) {
                this.mCurrentFragment.update(orderList);
            }
            break;
        case getFinishedOrders:
            orderList = ((BwsCarrierOrderListModel) this.getModel())
                    .getFinishedOrderList();
            if (this.mCurrentFragment == this.mFinishedOrderFragment) {
                this.mCurrentFragment.update(orderList);
            }
            break;
        case acceptOrder:
            // 接单操作
            ((RadioButton) findViewById(R.id.rb_carrier_waiting_accept_order))
                    .setChecked(false);
            ((RadioButton) findViewById(R.id.rb_carrier_waiting_get_goods))
                    .setChecked(true);
            // Together with the radio buttons set just above, this moves the screen to the
            // waiting-get-goods tab after a successful accept and makes that fragment the target
            // for later results. Checking the radio button already notifies the group listener, so
            // onCheckedChanged has made the same swap before this line runs.
            this.mFragmentMgr
                    .beginTransaction()
                    .replace(R.id.layout_carrier_fragment_content,
                            this.mWaitingGetGoodsOrderFragment)
                    .commitAllowingStateLoss();
            this.mCurrentFragment = this.mWaitingGetGoodsOrderFragment;
            break;
        default:
            break;
        }
    }

    /**
     * update(null) tells the current fragment that its fetch failed, when it is the tab the list
     * belongs to. A failed acceptOrder shows the error message and leaves the tabs as they are.
     */
    @Override
    public void onPostExecuteFailed(String action, String errorMessage) {
        switch (Action.valueOf(action)) {
        case getWaitingAcceptOrders:
            if (this.mCurrentFragment == this.mWaitingAcceptOrderFragment) {
                this.mCurrentFragment.update(null);
            }
            break;
        case getWaitingGetGoodsOrders:
            if (this.mCurrentFragment == this.mWaitingGetGoodsOrderFragment) {
                this.mCurrentFragment.update(null);
            }
            break;
        case getFinishedOrders:
            if (this.mCurrentFragment == this.mFinishedOrderFragment) {
                this.mCurrentFragment.update(null);
            }
            break;
        case acceptOrder:
            // The model reports an accept failure only when it carries text: the response's
            // errmsg, or the JSON error body as a string.
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    /**
     * Posts the stored account's request parameters to the carrier-info action, using the app's
     * HTTP timeout. Answers come back through the anonymous JsonHttpResponseHandler: loopj calls
     * the JSONObject onSuccess for an object body, and picks one of the three onFailure overloads
     * by how the body could be read, as a JSON object, a JSON array or plain text.
     */
    private void sendGetCarrierInfoRequest() {
        Account userAccount = SQLOpenHelper.getInstance(this).getAccount();
        RequestParams params = Util.createReqParams(userAccount);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(AppConst.HTTP_OUT_TIME);

        Log.i(TAG, AppConst.RequestBws.ACTION_GET_CARRIER_INFO);
        Log.i(TAG, "param:" + params.toString());
        client.post(AppConst.RequestBws.ACTION_GET_CARRIER_INFO, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        Log.i(TAG, "onSuccess:" + response.toString());
                        try {
                            // A false result from handleRspError is taken as success and the data
                            // object is read. A true result shows the errmsg field as a toast, and
                            // if that field is missing the JSONException lands in the catch below.
                            if (!Util.handleRspError(
                                    BwsCarrierOrderListActivity.this, response)) {
                                JSONObject result = response
                                        .getJSONObject("data");
                                if (result != null) {
                                    // Each field is applied only when present, so a reply without
                                    // status keeps the previous status in KDLApplication and
                                    // preferences. The integer goes through
                                    // CarrierStatus.valueOf(int) for KDLApplication and is also
                                    // saved raw under bwsCarrierStatus.
                                    if (result.has("status")) {
                                        int status = result.getInt("status");
                                        KDLApplication.setBwsCarrierStatus(KDLApplication.CarrierStatus
                                                .valueOf(status));
                                        BwsCarrierOrderListActivity.this
                                                .getSharedPreferences()
                                                .edit()
                                                .putInt("bwsCarrierStatus",
                                                        status).commit();
                                    }
                                    // The working flag follows the same rule and is saved under
                                    // isCarrierWorking; updateUI reads it back from KDLApplication
                                    // to choose between the not-working message and the orders.
                                    if (result.has("isWorking")) {
                                        boolean isWorking = result
                                                .getBoolean("isWorking");
                                        KDLApplication
                                                .setIsBwsCarrierWorking(isWorking);
                                        BwsCarrierOrderListActivity.this
                                                .getSharedPreferences()
                                                .edit()
                                                .putBoolean(
                                                        "isCarrierWorking",
                                                        isWorking).commit();
                                    }

                                    // 上报GPS位置
                                    MyApp.getInstance().startReportCarrierLocation();

                                    // The redraw happens only here, after both fields are stored,
                                    // so updateUI sees the fresh status and working flag.
                                    BwsCarrierOrderListActivity.this
                                            .updateUI();
                                }
                            } else {
                                Toast.makeText(
                                        BwsCarrierOrderListActivity.this,
                                        response.getString("errmsg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A JSON error anywhere above, including a missing data or errmsg
                            // field, shows the parse-failure message, and updateUI is not called.
                            Toast.makeText(
                                    BwsCarrierOrderListActivity.this,
                                    BwsCarrierOrderListActivity.this
                                            .getResources()
                                            .getString(
                                                    R.string.json_parse_exception),
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        // A failure with a JSON-object body shows the generic check-network
                        // message; the other two overloads show the raw status code instead.
                        Log.i(TAG, "onFailure:" + statusCode);
                        Toast.makeText(
                                BwsCarrierOrderListActivity.this,
                                BwsCarrierOrderListActivity.this.getResources()
                                        .getString(R.string.check_network),
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        // Used when the body could not be read as JSON. The toast puts the status
                        // code directly before the body text: 500 with body "Server Error" shows
                        // "onFailure 1:500Server Error".
                        Log.i(TAG, "onFailure 1:" + statusCode + responseString);
                        Toast.makeText(
                                BwsCarrierOrderListActivity.this,
                                "onFailure 1:" + statusCode + responseString,
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONArray errorResponse) {
                        // Used when the failure body is a JSON array; only the status code is
                        // shown, and the array itself is not read.
                        Log.i(TAG, "onFailure 2:" + statusCode);
                        Toast.makeText(BwsCarrierOrderListActivity.this,
                                "onFailure 2:" + statusCode, Toast.LENGTH_SHORT)
                                .show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }
                });
    }
}
