/*
 * Holds the three carrier order lists and sends the requests that fill them or accept an order,
 * reporting back to BwsCarrierOrderListActivity by action name. Each fetch method clears its list,
 * records a new request object as the latest of its kind and posts it; the nested classes extend
 * Bws request types and override their result hooks. On success the latest request appends parsed
 * BwsOrder objects and calls onPostExecuteSuccessful. Other results and HTTP failures call
 * onPostExecuteFailed with an error text, and an auth failure drops the stored account and opens
 * the login screen. The activity then reads the lists through the getters.
 */
package com.ixnenia.customer.module.bws;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnenia.customer.KDLCustomerModel;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.KDLSQLHelper;
import com.ixnenia.framework.model.KDLResponse;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BwsCarrierOrderListModel extends KDLCustomerModel {
    /**
     * The lists are created once in the constructor and never replaced, so the getters always
     * return the same objects; the fetch methods clear and refill them in place.
     */
    private ArrayList<BwsOrder> mWaitingAcceptOrderList;
    private ArrayList<BwsOrder> mWaitingGetGoodsOrderList;
    private ArrayList<BwsOrder> mFinishedOrderList;

    // The latest request of each list; a response to an older one is dropped.
    private BwsGetWaitingAcceptServerOrders mWaitingAcceptRequest;
    private BwsGetWaitingGetGoodsServerOrders mWaitingGetGoodsRequest;
    private BwsGetFinishedServerOrders mFinishedRequest;

    public BwsCarrierOrderListModel(BwsCarrierOrderListActivity activity) {
        super(activity);

        this.mWaitingAcceptOrderList = new ArrayList<BwsOrder>();
        this.mWaitingGetGoodsOrderList = new ArrayList<BwsOrder>();
        this.mFinishedOrderList = new ArrayList<BwsOrder>();
    }

    /**
     * Clearing first leaves the list empty from the moment the request starts until a success
     * fills it, and empty for good if the request fails. Recording the request before post makes
     * every earlier request of this kind stale. For example, if fetch A and then fetch B are made
     * before A answers, A's success finds mWaitingAcceptRequest equal to B and skips parsing, so
     * it cannot add its orders to the list that B fills.
     */
    public void getWaitingAcceptServerOrders(String action,
            boolean ifShowProgressDialog) {
        this.mWaitingAcceptOrderList.clear();
        BwsGetWaitingAcceptServerOrders bwsGetWaitingAcceptServerOrders = new BwsGetWaitingAcceptServerOrders(
                action);
        bwsGetWaitingAcceptServerOrders
                .setShowProgressDialogFlag(ifShowProgressDialog);
        mWaitingAcceptRequest = bwsGetWaitingAcceptServerOrders;
        bwsGetWaitingAcceptServerOrders.post();
    }

    /**
     * Same clear, record and post sequence as the waiting-accept fetch, applied to the
     * waiting-get-goods list and mWaitingGetGoodsRequest.
     */
    public void getWaitingGetGoodsServerOrders(String action,
            boolean ifShowProgressDialog) {
        this.mWaitingGetGoodsOrderList.clear();
        BwsGetWaitingGetGoodsServerOrders bwsGetWaitingGetGoodsServerOrders = new BwsGetWaitingGetGoodsServerOrders(
                action);
        bwsGetWaitingGetGoodsServerOrders
                .setShowProgressDialogFlag(ifShowProgressDialog);
        mWaitingGetGoodsRequest = bwsGetWaitingGetGoodsServerOrders;
        bwsGetWaitingGetGoodsServerOrders.post();
    }

    /**
     * Same sequence for the finished list and mFinishedRequest.
     */
    public void getFinishedServerOrders(String action,
            boolean ifShowProgressDialog) {
        this.mFinishedOrderList.clear();
        BwsGetFinishedServerOrders bwsGetFinishedServerOrders = new BwsGetFinishedServerOrders(
                action);
        bwsGetFinishedServerOrders
                .setShowProgressDialogFlag(ifShowProgressDialog);
        mFinishedRequest = bwsGetFinishedServerOrders;
        bwsGetFinishedServerOrders.post();
    }

    /**
     * No list is touched and no latest request is kept, so every accept answer is passed to the
     * activity, which switches to the waiting-get-goods tab on success.
     */
    public void acceptOrder(String action, int billId, double longtitude,
            double latitude) {
        BwsAcceptOrder bwsAcceptOrder = new BwsAcceptOrder(action, billId,
                longtitude, latitude);
        bwsAcceptOrder.post();
    }

    public ArrayList<BwsOrder> getWaitingAcceptOrderList() {
        return this.mWaitingAcceptOrderList;
    }

    public ArrayList<BwsOrder> getWaitingGetGoodsOrderList() {
        return this.mWaitingGetGoodsOrderList;
    }

    public ArrayList<BwsOrder> getFinishedOrderList() {
        return this.mFinishedOrderList;
    }

    /**
     * Result hooks for an order accept. Unlike the list requests it has no auth-failure override,
     * so that case is left to the base request class.
     */
    public class BwsAcceptOrder extends Bws.accept {
        private String mAction;

        public BwsAcceptOrder(String action, int billId, double longtitude,
                double latitude) {
            super(billId, longtitude, latitude, BwsCarrierOrderListModel.this
                    .getActivity());
            this.mAction = action;
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            // An exception from the activity callback is caught here, so the base success hook
            // below still runs.
            try {
                BwsCarrierOrderListModel.this.getActivity()
                        .onPostExecuteSuccessful(this.mAction);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onHttpResultSuccess(response);
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            // A result without an error text is not reported, and the activity gets no callback at
            // all; the same holds below for an HTTP failure that has no JSON body.
            if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
                BwsCarrierOrderListModel.this.getActivity()
                        .onPostExecuteFailed(this.mAction,
                                response.getErrmsg());
            }
            super.onHttpResultOther(response);
        }

        @Override
        protected void onHttpFailure(int statusCode, Header[] headers,
                Throwable throwable, JSONObject errorResponse) {
            if (errorResponse != null) {
                BwsCarrierOrderListModel.this.getActivity()
                        .onPostExecuteFailed(this.mAction,
                                errorResponse.toString());
            }
            super.onHttpFailure(statusCode, headers, throwable, errorResponse);
        }
    }

    private class BwsGetFinishedServerOrders extends Bws.getCompleteList {
        private String mAction;

        public BwsGetFinishedServerOrders(String action) {
            super(BwsCarrierOrderListModel.this.getActivity());

            this.mAction = action;
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            // A response to a superseded request skips parsing and the activity callback but still
            // passes through the base hook.
            if (mFinishedRequest != this) {
                super.onHttpResultSuccess(response);
                return;
            }
            try {
                // An absent or empty data array leaves the list empty while the activity is still
                // notified, so the fragment receives an empty list. An exception while parsing
                // ends the loop before the callback: with three orders where the second fails to
                // parse, the list keeps one order and the activity hears nothing.
                JSONArray bwsOrders = response.getDataArray();
                if (bwsOrders != null && bwsOrders.length() > 0) {
                    for (int i = 0; i < bwsOrders.length(); i++) {
                        BwsOrder bwsOrder = new BwsOrder(
                                bwsOrders.getJSONObject(i));
                        BwsCarrierOrderListModel.this.mFinishedOrderList
                                .add(bwsOrder);
                    }
                }

                BwsCarrierOrderListModel.this.getActivity()
                        .onPostExecuteSuccessful(this.mAction);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onHttpResultSuccess(response);
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            // The fixed fallback text is sent when the response is null or has no errmsg, so the
            // activity always receives a non-empty message. This path has no latest-request check,
            // so a failure of a superseded request is still reported.
            String errorMessage = "出现错误，请重试";
            if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
                errorMessage = response.getErrmsg();
            }
            BwsCarrierOrderListModel.this.getActivity().onPostExecuteFailed(
                    this.mAction, errorMessage);
            super.onHttpResultOther(response);
        }

        @Override
        protected void onHttpResultAuthFail(KDLResponse response) {
            // The order is toast, delete the stored account, reset app variables, then open the
            // login screen. Neither the base hook nor the activity callback is called in this
            // case.
            Toast.makeText(BwsCarrierOrderListModel.this.getActivity(),
                    R.string.auth_fail_login, Toast.LENGTH_LONG).show();
            KDLSQLHelper.getInstance().deleteAccount();
            KDLApplication.resetVariables();
            Intent intent = new Intent(
                    BwsCarrierOrderListModel.this.getActivity(),
                    KDLApplication.getLoginActivity());
            BwsCarrierOrderListModel.this.getActivity()
                    .startActivity(intent);
        }

        @Override
        protected void onHttpFailure(int statusCode, Header[] headers,
                Throwable throwable, JSONObject errorResponse) {
            // The error text is the JSON body's string form, or the fallback text when there is no
            // body.
            String errorMessage = "出现错误，请重试";
            if (errorResponse != null) {
                errorMessage = errorResponse.toString();
            }
            BwsCarrierOrderListModel.this.getActivity().onPostExecuteFailed(
                    this.mAction, errorMessage);
            super.onHttpFailure(statusCode, headers, throwable, errorResponse);
        }
    }

    /**
     * Fetch for the waiting-get-goods list. Its hooks mirror the finished-order request, checking
     * staleness against mWaitingGetGoodsRequest and filling mWaitingGetGoodsOrderList.
     */
    private class BwsGetWaitingGetGoodsServerOrders extends Bws.getTaskList {
        private String mAction;

        public BwsGetWaitingGetGoodsServerOrders(String action) {
            super(BwsCarrierOrderListModel.this.getActivity());

            this.mAction = action;
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            if (mWaitingGetGoodsRequest != this) {
                super.onHttpResultSuccess(response);
                return;
            }
            try {
                // The same rules hold as for finished orders: an empty array still notifies the
                // activity, and a parse error keeps the orders added so far but skips the
                // callback.
                JSONArray bwsOrders = response.getDataArray();
                if (bwsOrders != null && bwsOrders.length() > 0) {
                    for (int i = 0; i < bwsOrders.length(); i++) {
                        BwsOrder bwsOrder = new BwsOrder(
                                bwsOrders.getJSONObject(i));
                        BwsCarrierOrderListModel.this.mWaitingGetGoodsOrderList
                                .add(bwsOrder);
                    }
                }

                BwsCarrierOrderListModel.this.getActivity()
                        .onPostExecuteSuccessful(this.mAction);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onHttpResultSuccess(response);
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            String errorMessage = "出现错误，请重试";
            if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
                errorMessage = response.getErrmsg();
            }
            BwsCarrierOrderListModel.this.getActivity().onPostExecuteFailed(
                    this.mAction, errorMessage);
            super.onHttpResultOther(response);
        }

        @Override
        protected void onHttpResultAuthFail(KDLResponse response) {
            Toast.makeText(BwsCarrierOrderListModel.this.getActivity(),
                    R.string.auth_fail_login, Toast.LENGTH_LONG).show();
            // An auth failure here clears the login state in the same way as for the finished
            // list, and the activity gets no failure callback.
            KDLSQLHelper.getInstance().deleteAccount();
            KDLApplication.resetVariables();
            Intent intent = new Intent(
                    BwsCarrierOrderListModel.this.getActivity(),
                    KDLApplication.getLoginActivity());
            BwsCarrierOrderListModel.this.getActivity()
                    .startActivity(intent);
        }

        @Override
        protected void onHttpFailure(int statusCode, Header[] headers,
                Throwable throwable, JSONObject errorResponse) {
            String errorMessage = "出现错误，请重试";
            if (errorResponse != null) {
                errorMessage = errorResponse.toString();
            }
            BwsCarrierOrderListModel.this.getActivity().onPostExecuteFailed(
                    this.mAction, errorMessage);
            super.onHttpFailure(statusCode, headers, throwable, errorResponse);
        }
    }

    /**
     * Fetch for the waiting-accept list, checked against mWaitingAcceptRequest. Its orders are
     * what the activity's first tab shows after updateUI attaches it.
     */
    private class BwsGetWaitingAcceptServerOrders extends Bws.getWaitList {
        private String mAction;

        public BwsGetWaitingAcceptServerOrders(String action) {
            super(BwsCarrierOrderListModel.this.getActivity());

            this.mAction = action;
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            if (mWaitingAcceptRequest != this) {
                super.onHttpResultSuccess(response);
                return;
            }
            try {
                // Orders are appended in the order of the data array, so the list keeps the
                // server's order.
                JSONArray bwsOrders = response.getDataArray();
                if (bwsOrders != null && bwsOrders.length() > 0) {
                    for (int i = 0; i < bwsOrders.length(); i++) {
                        BwsOrder bwsOrder = new BwsOrder(
                                bwsOrders.getJSONObject(i));
                        BwsCarrierOrderListModel.this.mWaitingAcceptOrderList
                                .add(bwsOrder);
                    }
                }

                BwsCarrierOrderListModel.this.getActivity()
                        .onPostExecuteSuccessful(this.mAction);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onHttpResultSuccess(response);
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            String errorMessage = "出现错误，请重试";
            if (response != null && !TextUtils.isEmpty(response.getErrmsg())) {
                errorMessage = response.getErrmsg();
            }
            BwsCarrierOrderListModel.this.getActivity().onPostExecuteFailed(
                    this.mAction, errorMessage);
            super.onHttpResultOther(response);
        }

        @Override
        protected void onHttpResultAuthFail(KDLResponse response) {
            Toast.makeText(BwsCarrierOrderListModel.this.getActivity(),
                    R.string.auth_fail_login, Toast.LENGTH_LONG).show();
            KDLSQLHelper.getInstance().deleteAccount();
            KDLApplication.resetVariables();
            Intent intent = new Intent(
                    BwsCarrierOrderListModel.this.getActivity(),
                    KDLApplication.getLoginActivity());
            BwsCarrierOrderListModel.this.getActivity()
                    .startActivity(intent);
        }

        @Override
        protected void onHttpFailure(int statusCode, Header[] headers,
                Throwable throwable, JSONObject errorResponse) {
            String errorMessage = "出现错误，请重试";
            if (errorResponse != null) {
                errorMessage = errorResponse.toString();
            }
            // Failures reach the activity whether or not this request is still the latest, and the
            // activity passes null to the waiting-accept fragment only while that tab is showing.
            BwsCarrierOrderListModel.this.getActivity().onPostExecuteFailed(
                    this.mAction, errorMessage);
            super.onHttpFailure(statusCode, headers, throwable, errorResponse);
        }
    }
}
