/*
 * Shows an order in status 300 and lets the customer call the courier, report that the courier has
 * arrived, or cancel the order. The parent activity fetches the order and then calls onAddView,
 * which appends a courier panel and stores the courier's phone for the call button. The confirm
 * button posts an arrival request; on success it opens the waybill-waiting screen for the same
 * order and closes this one. The cancel dialog's positive button posts a cancel request; on
 * success it marks the local order as cancelled and closes. Both requests read errno the same way:
 * 1 is success, 103101001 sends the user to Util.onAuthFailLogin, and any other value shows the
 * server's errmsg.
 */
package com.ixnenia.customer.controller.order;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.dialog.CancelReasonDialog;
import com.ixnenia.customer.model.Courier;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.MyHistory;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.customer.model.ZHS;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已接单或者已出门
 *
 */
public class OrderDetailAccepted extends OrderDetailRequestStatusActivity implements CancelReasonDialog.MyReasonDialogListener{
	
	/**
	 * Created on the first cancel request and then reused, so the listener is attached only once.
	 */
	private CancelReasonDialog mCancelDialog;
	/**
	 * Stays null until onAddView runs after a successful status response; onBtnClick builds the
	 * dial URI from it.
	 */
	private String mCourierPhone;
	
	@Override
	public void onAddView(LinearLayout layout, MyHistory history) {
		// Calling the parent first puts anything it appends above the courier panel in the same
		// layout.
		super.onAddView(layout, history);
		View view = LayoutInflater.from(this).inflate(R.layout.courier_info, null);
		layout.addView(view);
		ZHS zhs = history.getZHS();
		((TextView) view.findViewById(R.id.tv_company_name)).setText(zhs.getCompanyName());
		((TextView) view.findViewById(R.id.tv_company_info)).setText(zhs.getCompanyName());
		Courier courier = history.getCourier();
		mCourierPhone = courier.getPhone();
		((TextView) view.findViewById(R.id.tv_courier_name)).setText(courier.getName());
		((TextView) view.findViewById(R.id.tv_phone_num)).setText(mCourierPhone);
		
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.ib_call_courier:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// press call.
			Uri telUri = Uri.parse("tel:" + mCourierPhone);
			Log.i(TAG, "telUri:" + telUri);
			startActivity(new Intent(Intent.ACTION_DIAL).setData(telUri));
			break;

		default:
			// Other ids go to the parent, which handles the confirm button and the goods picture.
			super.onBtnClick(v);
			break;
		}
	}

	@Override
	public String getRightBtnStr() {
		return null;//不显示取消接单按钮
	}

	@Override
	public void onRightBtnClick() {
		// Only opens the reason dialog; the request is sent later from onCancelPosBtnClick.
		cancelOrder();
	}
	
	/**
	 * 取消接单
	 */
	private void cancelOrder() {
		if (mCancelDialog == null) {
			mCancelDialog = new CancelReasonDialog(this, 1);
			mCancelDialog.setMyReasonDialogListener(this);
		}
		mCancelDialog.show();
	}
	
	/**
	 * 取消接单
	 * @param cancelReason
	 * @param cancelComment
	 */
	private void onCancelOrder(final int cancelReason, String cancelComment) {
		// With no stored account the login screen opens and no request is sent.
		Account acount = SQLOpenHelper.getInstance(this).getAccount();
		if (acount == null) {
			Util.startLoginActivity(this);
		}else {
			RequestParams params = Util.createReqParams(acount);
			// orderId is the intent extra read by OrderDetailBaseActivity.
			params.put("orderid", orderId);
			params.put("reason", cancelReason);
			// The comment field is sent only when the dialog provides one.
			if (cancelComment != null) {
				params.put("comment", cancelComment);
			}
			
			showProgressDialog();
			AsyncHttpClient client = new AsyncHttpClient();
			// Timeout in milliseconds, so 10 seconds.
			client.setTimeout(10000);
			Log.i(TAG, "onCancelOrder params:" + params);
			client.post(HttpConst.RequestOrder.ACTION_CANCEL_ORDER, params, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					dismissProgressDialog();
					try {
						Log.i(TAG, "onSuccess:" + response.toString());
						if (response.getInt("errno") == 1) {//success
							// Saves status 700 (which the base class titles as cancelled) and
							// category 4 for this order in the local database before the screen
							// closes.
							SQLOpenHelper.getInstance(OrderDetailAccepted.this).updateOrderStatusCategryByOrderId(orderId, 700, 4);
							finish();
						}else if (response.getInt("errno") == 103101001) {
							Util.onAuthFailLogin(OrderDetailAccepted.this);
						}else{
							Toast.makeText(OrderDetailAccepted.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(OrderDetailAccepted.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// The library's handler runs after this screen's own handling.
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "onFailure:" + errorResponse);
					Toast.makeText(OrderDetailAccepted.this, R.string.check_network, Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// A non-JSON failure body is passed to the JSON overload as null, so it takes
					// the same path as other failures.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		
		}
	}

	@Override
	public String getConfirmBtnStr() {
		// A non-empty label makes the base class show the confirm button.
		return "快递员已上门";
	}

	@Override
	public void onConfirmBtnClick() {
		onCourierArrive();
	}
	
	/**
	 * 快递员已上门
	 */
	private void onCourierArrive() {
		Account acount = SQLOpenHelper.getInstance(this).getAccount();
		if (acount == null) {
			Util.startLoginActivity(this);
		}else {
			RequestParams params = Util.createReqParams(acount);
			params.put("orderid", orderId);
			
			showProgressDialog();
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			Log.i(TAG, "arrive:" + HttpConst.RequestOrder.ACTION_SUBMIT_ARRIVE);
			Log.i(TAG, "request params:" + params.toString());
			client.post(HttpConst.RequestOrder.ACTION_SUBMIT_ARRIVE, params, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					dismissProgressDialog();
					try {
						Log.i(TAG, "onSuccess:" + response.toString());
						if (response.getInt("errno") == 1) {//success
							// The next screen receives the same order id under the "orderid" key,
							// which the base class reads in onCreateInit.
							Intent intent = new Intent(OrderDetailAccepted.this, OrderDetailWaybillWaiting.class);
							intent.putExtra("orderid", orderId);
							startActivity(intent);
							finish();
						}else if (response.getInt("errno") == 103101001) {
							Util.onAuthFailLogin(OrderDetailAccepted.this);
						}else{
							Toast.makeText(OrderDetailAccepted.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(OrderDetailAccepted.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "onFailure:" + errorResponse);
					Toast.makeText(OrderDetailAccepted.this, R.string.check_network, Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
			
		}
	}

	@Override
	public int getStatus() {
		// 300 makes the base class color the second progress segment and pick the accepted-order
		// title.
		return 300;
	}

	@Override
	public void onCancelNegBtnClick() {
		
	}

	@Override
	public void onCancelPosBtnClick(int cancelReason, String cancelComment) {
		// Passes the reason code and the optional comment from the dialog to the cancel request.
		onCancelOrder(cancelReason, cancelComment);
	}
}
