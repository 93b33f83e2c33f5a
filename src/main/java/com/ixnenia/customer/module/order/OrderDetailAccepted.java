/*
 * Detail screen for an order in the accepted state, showing the courier card and offering cancel
 * and courier-arrived actions. onAddView adds the courier card after the base views and enables
 * the confirm button. The right title button opens a reason dialog whose positive click posts a
 * cancel request, and the confirm button posts an arrival request. Both requests need a stored
 * account, or the login screen opens instead. A success errno either marks the order canceled
 * locally and finishes, or opens the waybill-waiting screen and finishes; an auth-failure errno
 * goes to re-login, and any other errno shows the server's "errmsg".
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.home.object.Courier;
import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.module.order.object.ZHS;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.customer.widget.dialog.CancelReasonDialog;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailAccepted extends OrderDetailRequestStatusActivity implements CancelReasonDialog.MyReasonDialogListener {

    /**
     * Set in onAddView and used by the dial button; it stays null until onAddView has run.
     */
    private String mCourierPhone;

    @Override
    public void onAddView(LinearLayout layout, MyHistory history) {
        // The superclass adds its views first, so the courier card comes below them.
        super.onAddView(layout, history);

        // 添加信使信息
        View courierInfo = LayoutInflater.from(this).inflate(R.layout.courier_info, null);
        layout.addView(courierInfo);

        ZHS zhs = history.getZHS();
        ((TextView) courierInfo.findViewById(R.id.tv_company_name)).setText(zhs.getCompanyName());
        ((TextView) courierInfo.findViewById(R.id.tv_company_info)).setText(zhs.getCompanyName());

        Courier courier = history.getCourier();
        mCourierPhone = courier.getPhone();
        ((TextView) courierInfo.findViewById(R.id.tv_courier_name)).setText(courier.getName());
        ((TextView) courierInfo.findViewById(R.id.tv_phone_num)).setText(mCourierPhone);

        // The arrival button is enabled only once the order details, courier included, are on
        // screen.
        setConfirmBtnEnable(true);


    }

    @Override
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.ib_call_courier:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Uri telUri = Uri.parse("tel:" + mCourierPhone);

                Log.i(TAG, "telUri:" + telUri);


                startActivity(new Intent(Intent.ACTION_DIAL).setData(telUri));
                break;

            default:
                super.onBtnClick(v);
                break;
        }
    }


    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public void onRightBtnClick() {
        cancelOrder();
    }

    private CancelReasonDialog mCancelDialog;

    /**
     * 订单取消(用户自己手动取消)
     */
    private void cancelOrder() {
        // The dialog is built once and reused; this activity is its listener, so a positive click
        // reaches onCancelPosBtnClick and then onCancelOrder.
        if (mCancelDialog == null) {
            mCancelDialog = new CancelReasonDialog(this, CancelReasonDialog.TYPE_ACCEPTED);
            mCancelDialog.setMyReasonDialogListener(this);
        }

        mCancelDialog.show();
    }

    private void onCancelOrder(int reason, String reatonComment) {
        Account acount = SQLOpenHelper.getInstance(this).getAccount();
        // Without a stored account no request is sent and the user is sent to log in.
        if (acount == null) {
            Util.startLoginActivity(this);
        } else {
            RequestParams params = Util.createReqParams(acount);
            params.put("orderid", orderId);
            params.put("reason", reason);

            // The comment key is sent only when there is text, so a null comment leaves it out.
            if (reatonComment != null) {
                params.put("comment", reatonComment);
            }

            showProgressDialog();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(AppConst.HTTP_OUT_TIME);

            Log.i(TAG, "onCancelOrder params:" + params);

            client.post(AppConst.RequestOrder.ACTION_CANCEL_ORDER, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dismissProgressDialog();
                    try {
                        Log.i(TAG, "onSuccess:" + response.toString());
                        if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
                            // The local record gets the canceled status and category before
                            // finishing, so screens that read the database show the order as
                            // canceled.
                            SQLOpenHelper.getInstance(OrderDetailAccepted.this).updateOrderStatusCategryByOrderId(orderId, MyHistory.STATUS_CANCELED, MyHistory.CATEGORY_CANCELED);
                            finish();
                        } else if (response.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL) {
                            Util.onAuthFailLogin(OrderDetailAccepted.this);
                        } else {
                            Toast.makeText(OrderDetailAccepted.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(OrderDetailAccepted.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dismissProgressDialog();
                    Log.i(TAG, "onFailure:" + errorResponse);
                    Toast.makeText(OrderDetailAccepted.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure whose body is not JSON goes to the JSON overload with null, so
                    // both kinds of failure dismiss the dialog and show the same toast.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

            });
        }
    }


    @Override
    public String getConfirmBtnStr() {
        return getString(R.string.bws_carrier_arrived);
    }

    @Override
    public void onConfirmBtnClick() {
        onCourierArrive();
    }

    /**
     * Tells the server the courier has arrived; on success the order moves on to the
     * waybill-waiting screen.
     */
    private void onCourierArrive() {
        Account acount = SQLOpenHelper.getInstance(this).getAccount();
        if (acount == null) {
            Util.startLoginActivity(this);
        } else {
            RequestParams params = Util.createReqParams(acount);
            params.put("orderid", orderId);

            showProgressDialog();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(AppConst.HTTP_OUT_TIME);
            Log.i(TAG, "arrive:" + AppConst.RequestOrder.ACTION_SUBMIT_ARRIVE);
            Log.i(TAG, "request params:" + params.toString());
            client.post(AppConst.RequestOrder.ACTION_SUBMIT_ARRIVE, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dismissProgressDialog();
                    try {
                        Log.i(TAG, "onSuccess:" + response.toString());
                        if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
                            Intent intent = new Intent(OrderDetailAccepted.this, OrderDetailWaybillWaiting.class);
                            // The order id is passed under "orderid", the key that
                            // NotiHandleActivity reads.
                            intent.putExtra("orderid", orderId);
                            startActivity(intent);
                            finish();
                        } else if (response.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL) {
                            Util.onAuthFailLogin(OrderDetailAccepted.this);
                        } else {
                            Toast.makeText(OrderDetailAccepted.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(OrderDetailAccepted.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dismissProgressDialog();
                    Log.i(TAG, "onFailure:" + errorResponse);
                    Toast.makeText(OrderDetailAccepted.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Same forwarding as in the cancel request: a non-JSON failure is handled by
                    // the JSON overload with a null body.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

            });
        }
    }


    @Override
    public int getStatus() {
        return MyHistory.STATUS_ACCEPTED;
    }

    @Override
    public void onCancelPosBtnClick(int reason, String reatonComment) {
        // The reason code and optional comment from the dialog go straight into the cancel
        // request.
        onCancelOrder(reason, reatonComment);
    }

    @Override
    public void onCancelNegBtnClick() {

    }

}
