/*
 * Loads a customer's orders of one type from the server and collects them into a list that the
 * list activity reads. getCustomerServerOrders clears the list and posts a new request, which
 * becomes the current one. The request's callbacks parse the response and report back by action
 * name through onPostExecuteSuccessful or onPostExecuteFailed. An auth failure instead removes the
 * stored account and opens the login screen.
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

public class BwsCustomerOrderListModel extends KDLCustomerModel {

    /**
     * Shared with the activity by reference through getOrderList; it is cleared at each new
     * request and filled only by the current one.
     */
    private ArrayList<BwsOrder> orderList = new ArrayList<BwsOrder>();

    /**
     * Only the request stored here may fill the list; older requests are ignored when they answer.
     */
    private BwsGetCustomerServerOrders mCurrentRequest;

    public BwsCustomerOrderListModel(BwsCustomerOrderListActivity ac) {
        super(ac);
    }

    /**
     * 
     * @param action 操作 
     * @param type 类型，进行中、已完成、已取消订单
     */
    public void getCustomerServerOrders(String action, int type) {
        orderList.clear();
        // Because the list is cleared before posting, getOrderList returns an empty list until
        // this response arrives.
        mCurrentRequest = new BwsGetCustomerServerOrders(action, type, 0, -1);
        mCurrentRequest.post();
    }

    public ArrayList<BwsOrder> getOrderList() {
        return orderList;
    }
    
    private class BwsGetCustomerServerOrders extends Bws.getCustomerList {

        /**
         * The action name is echoed back to the activity, which maps it with Action.valueOf.
         */
        private String mAction;
        
        public BwsGetCustomerServerOrders(String action, int type, int start, int limit) {
            super(type, start, limit, BwsCustomerOrderListModel.this.getActivity());
            mAction = action;
        }
        
        @Override
        protected void onHttpResultSuccess(KDLResponse res) {
            // A response to an older request is dropped. If parsing throws, the activity is not
            // notified, and orders parsed up to that point stay in the list.
            if (mCurrentRequest != this) {
                super.onHttpResultSuccess(res);
                return;
            }
            try {
                JSONObject json = res.getData();
                if (json != null) {
                    JSONArray arr = json.getJSONArray("list");
                    if (arr != null && arr.length() > 0) {
                        // Each element becomes one BwsOrder, appended in server order; an empty
                        // array still reports success, with an empty list.
                        for (int i = 0; i < arr.length(); i++) {
                            BwsOrder order = new BwsOrder(arr.getJSONObject(i));
                            orderList.add(order);
                        }
                    }
                }
                BwsCustomerOrderListModel.this.getActivity().onPostExecuteSuccessful(mAction);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onHttpResultSuccess(res);
        }
        
        @Override
        protected void onHttpResultOther(KDLResponse res) {
            // A fixed default message is used when the response is missing or its errmsg is empty.
            String errmsg = "出现错误，请重试";
            if (res != null && !TextUtils.isEmpty(res.getErrmsg()))
                errmsg = res.getErrmsg();
            BwsCustomerOrderListModel.this.getActivity().onPostExecuteFailed(mAction, errmsg);
            super.onHttpResultOther(res);
        }

        @Override
        protected void onHttpResultAuthFail(KDLResponse res) {
            // Account data and app variables are reset before the login screen opens, and the
            // activity gets no failure callback.
            Toast.makeText(BwsCustomerOrderListModel.this.getActivity(), R.string.auth_fail_login, Toast.LENGTH_LONG).show();
            KDLSQLHelper.getInstance().deleteAccount();
            KDLApplication.resetVariables();
            Intent i = new Intent(BwsCustomerOrderListModel.this.getActivity(), KDLApplication.getLoginActivity());
            BwsCustomerOrderListModel.this.getActivity().startActivity(i);
        }
        
        @Override
        protected void onHttpFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            String errmsg = "出现错误，请重试";
            // The whole error body, as JSON text, becomes the message passed to the activity.
            if (errorResponse != null)
                errmsg = errorResponse.toString();
            BwsCustomerOrderListModel.this.getActivity().onPostExecuteFailed(mAction, errmsg);
            super.onHttpFailure(statusCode, headers, throwable, errorResponse);
        }
        
    }
}
