/*
 * Shows the order-detail section for an order whose courier has added a waybill, and lets the user
 * confirm pickup, like the service, or open waybill tracking. onAddView inflates the company,
 * courier and waybill rows and sets the take button and like controls from the order status.
 * Clicks arrive through onBtnClick, which starts one of two POST requests keyed by orderId. Each
 * request callback rewrites the same button fields that onAddView stored, so onAddView must run
 * before any click is handled.
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.util.NanTools;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.home.object.Courier;
import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.module.order.object.ZHS;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailConfirmTaken extends OrderDetailRequestStatusActivity  {
	private Button mTakeBtn;
	private ImageButton mEvalueIb;
	private TextView mEvalueTv;
	private int mOrderStatus;

	@Override
	public int getStatus() {
		return MyHistory.STATUS_EVALUATED;
	}

	@Override
	public void onAddView(LinearLayout headerLayout,
			MyHistory orderDetail) {
		super.onAddView(headerLayout, orderDetail);
		mOrderStatus = orderDetail.getStatus();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.confirm_taken,
				headerLayout, false);
		headerLayout.addView(view);
		ZHS zhs = orderDetail.getZHS();
		TextView nameTv = (TextView) view.findViewById(R.id.tv_company_name);
		nameTv.setText(zhs.getCompanyName());
		TextView infoTv = (TextView) view.findViewById(R.id.tv_company_info);
		infoTv.setText(zhs.getCompanyName());
		Courier courier = orderDetail.getCourier();
		nameTv = (TextView) view.findViewById(R.id.tv_courier_name);
		nameTv.setText(courier.getName());
		TextView phoneTv = (TextView) view.findViewById(R.id.tv_phone_num);
		phoneTv.setText(courier.getPhone());
		// A null or empty waybill id shows placeholder text in the waybill row instead of the id.
		String waybillIdStr = orderDetail.getWaybill().getId();
		if(NanTools.isNullOrEmpty(waybillIdStr)){
			phoneTv = (TextView) view.findViewById(R.id.tv_waybill_num);
			phoneTv.setText("暂无单号信息");
		}else{
			phoneTv = (TextView) view.findViewById(R.id.tv_waybill_num);
			phoneTv.setText(waybillIdStr);
		}
		
		// These ids are looked up across the activity's whole view tree, not inside the inflated
		// view, and are kept in fields because the request callbacks change them later.
		mTakeBtn = (Button) findViewById(R.id.btn_confirm_taken);
		mEvalueIb = (ImageButton) findViewById(R.id.ib_good_evalue);
		mEvalueTv = (TextView) findViewById(R.id.tv_good_evalue);
		// Sets up the take button. Only STATUS_WAYBILL_ADDED leaves it enabled and hides the like
		// controls. Every other status, STATUS_EVALUATED included by falling through, shows it
		// grey, disabled and already confirmed.
		switch (orderDetail.getStatus()) {
		case MyHistory.STATUS_WAYBILL_ADDED:
			mEvalueIb.setVisibility(View.GONE);
			mEvalueTv.setVisibility(View.GONE);
			mTakeBtn.setEnabled(true);
			mTakeBtn.setText("确认取件");
			break;
		case MyHistory.STATUS_EVALUATED:
			stopRequestStatus();
			mEvalueIb.setEnabled(false);
			mEvalueTv.setTextColor(getResources().getColor(R.color.gray));
			// falls through
		default:
			stopRequestStatus();
			mTakeBtn.setBackgroundColor(0xffcccccc);
			mTakeBtn.setEnabled(false);
			mTakeBtn.setText("已确认");
			break;
		}
		
		// Sets up the like controls separately from the take button. STATUS_EVALUATED shows them
		// grey and inert, and any other status shows them enabled and red. For
		// STATUS_WAYBILL_ADDED they are still hidden here, so they are already usable when a
		// successful take makes them visible.
		switch (orderDetail.getStatus()) {
		case MyHistory.STATUS_EVALUATED:
			mEvalueIb.setEnabled(false);
			mEvalueTv.setClickable(false);
			mEvalueTv.setTextColor(getResources().getColor(R.color.gray));
			mEvalueTv.setText("已点赞");
			break;

		default:
			mEvalueIb.setEnabled(true);
			mEvalueTv.setTextColor(getResources().getColor(R.color.red));
			mEvalueTv.setText("赞一个");
			break;
		}
		
		setConfirmBtnEnable(true);
	}

	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public void onRightBtnClick() {
		
	}

	@Override
	public String getConfirmBtnStr() {
		return null;
	}

	@Override
	public void onConfirmBtnClick() {

	}
	
	@Override
	public void onBtnClick(View v) {
		// The like icon and its label both send the like request. Ids not handled here go to the
		// parent activity.
		switch (v.getId()) {
			case R.id.ib_good_evalue:
			case R.id.tv_good_evalue:
				onOrderLiking();
				break;
			case R.id.btn_confirm_taken:
				onOrderTake();
				break;
			case R.id.btn_check_waybill:
				Intent intent = new Intent(this, WaybillTrackActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);

				break;
			default:
				super.onBtnClick(v);
				break;
		}
	}
	
	/**
	 * Sends the pickup confirmation for orderId, with the parameters that Util builds from the
	 * stored account. If no account is stored, it opens login and sends nothing.
	 */
	private void onOrderTake() {
		SQLOpenHelper helper = SQLOpenHelper.getInstance(this);
		Account user = helper.getAccount();
		if(user == null){
			Util.startLoginActivity(this);
		}else{
			RequestParams params = Util.createReqParams(user);
			params.put("orderid", orderId);

			// The progress dialog opened here is closed first in every callback, whether the
			// request succeeds or fails.
			showProgressDialog();
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(AppConst.HTTP_OUT_TIME);
			Log.i(TAG, "take:"+AppConst.RequestOrder.ACTION_TAKE);
			Log.i(TAG, "request params:"+params.toString());
			client.post(AppConst.RequestOrder.ACTION_TAKE,params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					dismissProgressDialog();
					try {
						Log.i(TAG, "onSuccess:"+response.toString());
						// A success errno stops the status requests, greys the take button and
						// reveals the like controls. An auth-failure errno sends the user to
						// login, and any other errno shows the server's errmsg. A missing errno or
						// errmsg raises JSONException and shows the parse-error toast instead.
						if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
							stopRequestStatus();
							mTakeBtn.setEnabled(false);
							mTakeBtn.setBackgroundColor(0xffcccccc);
							mTakeBtn.setText("已确认");
							mEvalueIb.setVisibility(View.VISIBLE);
							mEvalueTv.setVisibility(View.VISIBLE);
						}else if(response.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL){
							Util.onAuthFailLogin(OrderDetailConfirmTaken.this);
						}else {
							Toast.makeText(OrderDetailConfirmTaken.this,
									response.getString("errmsg"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(OrderDetailConfirmTaken.this,
								R.string.json_parse_exception, Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "onFailure:"+errorResponse);
					Toast.makeText(OrderDetailConfirmTaken.this,
							R.string.check_network, Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// A non-JSON error body is passed to the JSON overload with a null response,
					// so both kinds of failure close the dialog and show the same network toast.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		}
	}

	/**
	 * Sends the like request for orderId. It uses the same account check, parameters and errno
	 * handling as onOrderTake.
	 */
	private void onOrderLiking() {
		SQLOpenHelper helper = SQLOpenHelper.getInstance(this);
		Account user = helper.getAccount();
		if(user == null){
			Util.startLoginActivity(this);
		}else{
			RequestParams params = Util.createReqParams(user);
			params.put("orderid", orderId);

			showProgressDialog();
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(AppConst.HTTP_OUT_TIME);
			Log.i(TAG, "like:"+AppConst.RequestOrder.ACTION_TAKE);
			Log.i(TAG, "request params:"+params.toString());
			client.post(AppConst.RequestOrder.ACTION_LIKE,params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					dismissProgressDialog();
					try {
						Log.i(TAG, "onSuccess:"+response.toString());
						// On success the like controls are locked in the same grey, unclickable
						// state that onAddView gives an already evaluated order.
						if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
							mEvalueIb.setEnabled(false);
							mEvalueTv.setClickable(false);
							mEvalueTv.setTextColor(getResources().getColor(R.color.gray));
							mEvalueTv.setText("已点赞");
						}else if(response.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL){
							Util.onAuthFailLogin(OrderDetailConfirmTaken.this);
						}else {
							Toast.makeText(OrderDetailConfirmTaken.this,
									response.getString("errmsg"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(OrderDetailConfirmTaken.this,
								R.string.json_parse_exception, Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "onFailure:"+errorResponse);
					Toast.makeText(OrderDetailConfirmTaken.this,
							R.string.check_network, Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Routes string error bodies to the JSON failure handler above with a null
					// response.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		}
	}
}
