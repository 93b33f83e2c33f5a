/*
 * Shows the detail screen for a cancelled order. After the base class's first status request
 * succeeds, onAddView inflates the cancel layout, keeps its four text views, and sends a second
 * status request whose data fills the cancel reason and courier fields. No confirm button is
 * shown. The title bar's right button asks for confirmation and then deletes the order's local
 * history record and closes the screen.
 */
package com.ixnenia.customer.module.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailCanceled extends OrderDetailBaseActivity {
	/**
	 * These four fields are assigned in onAddView and written only from the response handler of
	 * this class's own status request.
	 */
	private TextView mCancelReason;
	private TextView mCourierName;
	private TextView mCompanyName;
	private TextView mMobile;

	@Override
	public void onAddView(LinearLayout layoutContent, MyHistory historyData) {
		View v = LayoutInflater.from(this).inflate(R.layout.order_canceled,
				null);
		layoutContent.addView(v);
		mCancelReason = (TextView) v.findViewById(R.id.tv_cancel_reason);
		mCourierName = (TextView) v.findViewById(R.id.tv_courier_name);
		mCompanyName = (TextView) v.findViewById(R.id.tv_company_name);
		mMobile = (TextView) v.findViewById(R.id.tv_mobile);
		getOrderStatus();
		setConfirmBtnEnable(true);
	}

	/**
	 * Unlike the base class version, a missing account only starts login and leaves this screen
	 * open.
	 */
	private void getOrderStatus() {
		Account acount = SQLOpenHelper.getInstance(this).getAccount();
		if (acount == null) {
			Util.startLoginActivity(this);
		} else {
			RequestParams params = Util.createReqParams(acount);
			params.put("orderid", orderId);

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(AppConst.HTTP_OUT_TIME);
			showProgressDialog();
			client.post(AppConst.RequestOrder.ACTION_GET_STATUS, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dismissProgressDialog();
							try {
								Log.i(TAG, "onSuccess:" + response.toString());
								if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
									Log.i(TAG, "onSuccess:"
											+ response.getJSONObject("data"));
									JSONObject data = response
											.getJSONObject("data");
									JSONObject cancel = data
											.getJSONObject("cancel");
									// The reason text comes from the cancel block's "comment" for
									// the listed types and from its "reason" otherwise, and both
									// pass through Util.tryIlegalStr.
									int reasonType = cancel
											.getInt("reason_type");

									// these reason types carry their text in the comment field
									if (reasonType == 5
											|| reasonType == 25
											|| reasonType == 44) {
										mCancelReason.setText(Util
												.tryIlegalStr(cancel
														.getString("comment")));
									} else {
										mCancelReason.setText(Util
												.tryIlegalStr(cancel
														.getString("reason")));
									}

									// Courier fields are filled only when the phone differs from
									// the "- -" placeholder; otherwise the inflated layout's own
									// text remains.
									Courier courier = new Courier(data
											.getJSONObject("courier"));
									if (!"- -".equals(courier.getPhone())) {
										mCourierName.setText(courier.getName());
										mCompanyName.setText(courier
												.getCompanyName());
										mMobile.setText(courier.getPhone());

									}

								} else if (response.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL) {
									// Auth failure and other error codes leave the cancel and
									// courier views untouched.
									Util.onAuthFailLogin(OrderDetailCanceled.this);
								} else {
									Toast.makeText(OrderDetailCanceled.this,
											response.getString("errmsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(OrderDetailCanceled.this,
										R.string.json_parse_exception,
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							dismissProgressDialog();
							Log.i(TAG, "onFailure:" + errorResponse);
							Toast.makeText(OrderDetailCanceled.this,
									R.string.check_network, Toast.LENGTH_SHORT)
									.show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// A non-JSON failure body is routed to the JSON overload with a null
							// body, so the dialog is still dismissed and the network toast is
							// shown.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						};
					});

		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// start title bar
	// ////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public String getRightBtnStr() {
		return null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// start btn click
	// ///////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onRightBtnClick() {
		// The negative button has no listener, so it only closes the dialog, and deleteOrder runs
		// only from the positive button.
		AlertDialog deleteDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.delete_order)
				.setMessage(R.string.delete_order_info)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteOrder();
							}
						}).setNegativeButton(R.string.cancel, null).create();
		deleteDialog.show();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// end btn click
	// ///////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// end title bar
	// ////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	private void deleteOrder() {
		// Removes only the local database record for this order, with no server request, and then
		// closes the screen.
		SQLOpenHelper.getInstance(this).deleteHistoryByOrderId(orderId);
		finish();
	}

	@Override
	public String getConfirmBtnStr() {
		// Returning null makes the base class hide the confirm button, so onConfirmBtnClick is not
		// reached through it.
		return null;
	}

	@Override
	public void onConfirmBtnClick() {
		finish();
	}

	@Override
	public int getStatus() {
		// This status gives the cancelled title, and because it is not one of the progress cases,
		// the base class hides the progress bar.
		return MyHistory.STATUS_CANCELED;
	}

}
