/*
 * Shows the detail screen for a canceled order. onAddView inflates the cancellation layout into
 * the container given by the base activity, binds four TextViews, and then posts a status request
 * for orderId. The response fills in the cancel reason and, when present, the courier's name,
 * company and phone. The right-button handler asks for confirmation, then deletes the order's
 * local history row and closes the screen, while the confirm button just closes it. getStatus
 * reports 700, the same status OrderDetailNew writes locally after a successful cancel.
 */
package com.ixnenia.customer.controller.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.model.Courier;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.MyHistory;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单已取消的状态显示
 */
public class OrderDetailCanceled extends OrderDetailBaseActivity{
	
	/**
	 * These are filled asynchronously by getOrderStatus. Until the response arrives, and on any
	 * error, they keep the text from the inflated layout.
	 */
	private TextView mCancelReason;
    private TextView mCourierName;
    private TextView mCompanyName;
    private TextView mMobile;
    
    /**
     *
     * @param container the container for current inserted view
     * @param history the history detial for current order
     * @see com.ixnenia.customer.controller.order.OrderDetailBaseActivity#onAddView(android.widget.LinearLayout, com.ixnenia.customer.model.MyHistory)
     */
	@Override
	public void onAddView(LinearLayout container, MyHistory history) {

		View cancelView = LayoutInflater.from(this).inflate(R.layout.order_canceled, null);
		container.addView(cancelView);
		mCancelReason = (TextView) cancelView.findViewById(R.id.tv_cancel_reason);
		mCourierName = (TextView) cancelView.findViewById(R.id.tv_courier_name);
		mCompanyName = (TextView) cancelView.findViewById(R.id.tv_company_name);
		mMobile = (TextView) cancelView.findViewById(R.id.tv_mobile);
		// This runs only after the four fields are bound, because the response callback writes
		// into them.
		getOrderStatus();
	}
	
	/**
     * http request (action: ACTION_GET_STATUS)
     */
    private void getOrderStatus(){
    	
    	// Without a stored account there are no credentials to send, so the user is sent to login
    	// and nothing is posted.
    	Account account = SQLOpenHelper.getInstance(this).getAccount();
		if(account == null) {
			Util.startLoginActivity(OrderDetailCanceled.this);
		}else {
			RequestParams params = Util.createReqParams(account);
			params.put("orderid", orderId);
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			// Each callback overridden below dismisses this dialog before it does anything else.
			showProgressDialog();
			client.post(HttpConst.RequestOrder.ACTION_GET_STATUS, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
//					请求处理结果
					dismissProgressDialog();
					try {
						Log.i(TAG, "onSuccess:"+response.toString());
						// errno 1 is treated as success, 103101001 goes to the auth-failure login,
						// and any other value shows the server's errmsg. A missing key in any
						// branch throws JSONException and ends in the parse-error toast.
						if(response.getInt("errno") == 1){
							Log.i(TAG, "onSuccess:"+response.getJSONObject("data"));
							JSONObject dataJson = response.getJSONObject("data");
							JSONObject cancelJson = dataJson.getJSONObject("cancel");
							// For reason_type 5, 25 or 44 the text comes from the comment field
							// instead of reason. For example, reason_type 25 shows cancel.comment
							// and reason_type 3 shows cancel.reason.
							if(cancelJson.getInt("reason_type")!=5 
									&& cancelJson.getInt("reason_type")!=25
									&& cancelJson.getInt("reason_type")!=44)	{
								mCancelReason.setText(Util.tryIlegalStr(cancelJson.getString("reason")));
							}else {
								mCancelReason.setText(Util.tryIlegalStr(cancelJson.getString("comment")));
							}
							Courier courier = new Courier(dataJson.getJSONObject("courier"));
							// The courier fields are filled only when the phone is not the literal
							// "- -". Otherwise the three views keep their layout text.
							if(!"- -".equals(courier.getPhone())){
								mCourierName.setText(courier.getName());
								mCompanyName.setText(courier.getCompanyName());
								mMobile.setText(courier.getPhone());
							}
						}else if(response.getInt("errno") == 103101001){
							Util.onAuthFailLogin(OrderDetailCanceled.this);
						}else {
							Toast.makeText(OrderDetailCanceled.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(OrderDetailCanceled.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "onFailure:"+errorResponse);
					Toast.makeText(OrderDetailCanceled.this, R.string.check_network, Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// The cast selects the JSONObject overload, so a non-JSON failure body takes
					// the same path as a JSON one: the dialog is dismissed and the network toast
					// is shown.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		
		}
    }
    
	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public void onRightBtnClick() {
		
		// Deletion happens only from the dialog's positive button. The negative button has no
		// listener and just closes the dialog.
		new AlertDialog.Builder(this)
		.setTitle(R.string.delete_order)
		.setMessage(R.string.delete_order_info)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				deleteOrder();
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.create()
		.show();
	}
	
	private void deleteOrder() {
		
		// This removes only the local history record for orderId; the method makes no HTTP call.
		SQLOpenHelper.getInstance(this).deleteHistoryByOrderId(orderId);
		finish();
	}

	@Override
	public String getConfirmBtnStr() {
		return null;
	}

	@Override
	public void onConfirmBtnClick() {
		finish();
	}

	@Override
	public int getStatus() {
		// This is the same status value that OrderDetailNew stores locally after a successful
		// cancel.
		return 700;
	}

}
