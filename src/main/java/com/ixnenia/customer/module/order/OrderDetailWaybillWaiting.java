/*
 * Shows an order whose status is reported as "courier at the door", adds a courier card, and
 * drives online payment and cancellation. onAddView fills the card and picks the pay button or the
 * paid panel. onConfirmBtnClick opens OrderDetailPaying for a result, and onActivityResult
 * switches the panels by the returned code. Cancelling runs from the right button to a reusable
 * reason dialog, whose positive button posts the cancel request. The three panel fields are cached
 * in onAddView and read in onActivityResult, so onAddView must run before a pay result arrives.
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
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

/**
 * Extends the status screen with a courier card and payment panels, and receives the cancel
 * dialog's buttons through MyReasonDialogListener.
 */
public class OrderDetailWaybillWaiting extends OrderDetailRequestStatusActivity implements
        CancelReasonDialog.MyReasonDialogListener {

    /**
     * Created on the first cancel and reused afterwards, so its listener is registered only once.
     */
    private CancelReasonDialog mCancelDialog;
    private View mPayedLayout;
    private TextView mPayedMoneyTv;
    private View mPayProcessingLayout;

    /**
     * The request code that tags the payment screen's result so onActivityResult can tell it from
     * other results.
     */
    private static final int REQUEST_PAY = 2032229;

    @Override
    public void onAddView(LinearLayout parent, MyHistory data) {
        // The parent lays out its own content first, and the courier card is appended below it in
        // the same container.
        super.onAddView(parent, data);
        View v = LayoutInflater.from(this).inflate(R.layout.courier_info_2, parent, false);
        parent.addView(v);
        ZHS zhs = data.getZHS();
        ((TextView) v.findViewById(R.id.tv_company_name)).setText(zhs.getCompanyName());
        ((TextView) v.findViewById(R.id.tv_company_info)).setText(zhs.getCompanyName());
        Courier c = data.getCourier();
        ((TextView) v.findViewById(R.id.tv_courier_name)).setText(c.getName()); // 快递员姓名
        ((TextView) v.findViewById(R.id.tv_phone_num)).setText(c.getPhone()); // 快递员电话
        // These are looked up through the activity's whole view tree rather than the card, and
        // kept as fields for the later pay result.
        mPayedLayout = findViewById(R.id.layout_payed);
        mPayProcessingLayout = findViewById(R.id.layout_pay_processing);
        mPayedMoneyTv = (TextView) findViewById(R.id.tv_payed_money);
        // A positive total marks the order as already paid: the pay button is hidden and the paid
        // panel shows getMoney(). With a total of 0, only the pay button is shown and both panels
        // stay hidden.
        if (data.getPay().getTotalMoney() > 0) {
            setConfirmBtnVisible(false);
            mPayProcessingLayout.setVisibility(View.GONE);
            mPayedLayout.setVisibility(View.VISIBLE);
            mPayedMoneyTv.setText(String.valueOf(data.getPay().getMoney()));
        } else {
            setConfirmBtnVisible(true);
            mPayProcessingLayout.setVisibility(View.GONE);
            mPayedLayout.setVisibility(View.GONE);
        }
        // Runs after both branches, so the button is enabled even when it is hidden.
        setConfirmBtnEnable(true);
    }

    @Override
    public void onBtnClick(View v) {
        // No ids are handled here, so every click goes on to the parent.
        switch (v.getId()) {
        }
        super.onBtnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "resultCode:" + resultCode);
        Log.i(TAG, "requestCode:" + requestCode);
        switch (requestCode) {
            case REQUEST_PAY:
                // RESULT_OK: show the amount returned in "value". RESULT_PROCESSING means still
                // processing. Any other code, including a user cancel (0), brings the
                // pay button back.
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "Pay success");
                    setConfirmBtnVisible(false);
                    mPayProcessingLayout.setVisibility(View.GONE);
                    mPayedLayout.setVisibility(View.VISIBLE);
                    // The amount text comes from the paying screen's "value" extra, not from the
                    // order data.
                    mPayedMoneyTv.setText(data.getStringExtra("value"));
                } else if (OrderDetailPaying.RESULT_PROCESSING == resultCode) {
                    Log.i(TAG, "Pay processing");
                    setConfirmBtnVisible(false);
                    mPayProcessingLayout.setVisibility(View.VISIBLE);
                    mPayedLayout.setVisibility(View.GONE);
                } else {
                    setConfirmBtnVisible(true);
                    mPayProcessingLayout.setVisibility(View.GONE);
                    mPayedLayout.setVisibility(View.GONE);
                }
                break;
            default:
                Log.i(TAG, "Pay success default");
                break;
        }
        // The parent also sees every result, including REQUEST_PAY.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getRightBtnStr() {
        // A null label is passed to the parent; a right-button click still leads to cancelOrder.
        return null;
    }

    @Override
    public void onRightBtnClick() {
        cancelOrder();
    }

    private void cancelOrder() {
        if (mCancelDialog == null) {
            mCancelDialog = new CancelReasonDialog(this, CancelReasonDialog.TYPE_ACCEPTED);
            mCancelDialog.setMyReasonDialogListener(this);
        }
        mCancelDialog.show();
    }

    /**
     * Called only from the dialog's positive button. Without a stored account it opens login and
     * sends nothing; otherwise it posts the order id, the reason code and the optional comment.
     */
    private void onCancelOrder(final int reason, String comment) {
        Account acount = SQLOpenHelper.getInstance(this).getAccount();
        if (acount == null) {
            Util.startLoginActivity(this);
        } else {
            RequestParams params = Util.createReqParams(acount);
            params.put("orderid", orderId);
            params.put("reason", reason);
            if (comment != null) {
                params.put("comment", comment);
            }
            // The progress dialog is dismissed first in both onSuccess and each onFailure path.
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
                        // On success the local database row is set to the canceled status and
                        // category so local order lists match the server, then the screen closes.
                        // An auth failure sends the user to log in again, and any other errno
                        // shows the server's errmsg.
                        if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
                            SQLOpenHelper.getInstance(OrderDetailWaybillWaiting.this)
                                    .updateOrderStatusCategryByOrderId(
                                            orderId, MyHistory.STATUS_CANCELED, MyHistory.CATEGORY_CANCELED);
                            finish();
                        } else if (response.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL) {
                            Util.onAuthFailLogin(OrderDetailWaybillWaiting.this);
                        } else
                            Toast.makeText(OrderDetailWaybillWaiting.this,
                                    response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // Reached when the response lacks "errno" or, on the error branch,
                        // "errmsg".
                        Toast.makeText(OrderDetailWaybillWaiting.this,
                                R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {
                    dismissProgressDialog();
                    Log.i(TAG, "onFailure:" + errorResponse);
                    Toast.makeText(OrderDetailWaybillWaiting.this,
                            R.string.check_network, Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                    // A plain-string failure is forwarded to the JSON overload with a null body,
                    // so both failure kinds dismiss the dialog and show the same network toast.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

            });
        }
    }

    @Override
    public String getConfirmBtnStr() {
        return getString(R.string.pay_online);
    }

    @Override
    public void onConfirmBtnClick() {
        // The order id goes to the payment screen; its outcome comes back through onActivityResult
        // under REQUEST_PAY.
        startActivityForResult(new Intent(this, OrderDetailPaying.class)
                .putExtra("orderid", orderId), REQUEST_PAY);
    }

    @Override
    public int getStatus() {
        // Reports this screen's order status to the parent.
        return MyHistory.STATUS_HAS_DOOR;
    }

    @Override
    public void onCancelNegBtnClick() {
    }

    @Override
    public void onCancelPosBtnClick(int reason, String comment) {
        onCancelOrder(reason, comment);
    }
}
