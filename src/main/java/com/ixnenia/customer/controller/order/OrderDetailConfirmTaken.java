/*
 * Shows the detail screen for an order waiting for or past pickup confirmation, on top of the
 * status-polling screen it extends. onAddView fills in company, courier and waybill details from
 * the MyHistory, then sets up the confirm-pickup button and the like controls from the order
 * status. onBtnClick routes taps to onOrderTake, onOrderLiking or the waybill tracking screen.
 * Both requests post orderId with account credentials, and on success they update the same
 * controls onAddView prepared. The parent's stopRequestStatus is called whenever pickup is already
 * confirmed on entry, and again after a successful take request.
 */
package com.ixnenia.customer.controller.order;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.util.NanTools;
import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.WaybillTrackActivity;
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
 * 已揽件状态页面
 */
public class OrderDetailConfirmTaken extends OrderDetailRequestStatusActivity {
	
	/**
	 * These three controls are looked up in onAddView and later changed by the take and like
	 * responses.
	 */
	private Button mTakeBtn;
	private ImageButton mEvalueIb;
	private TextView mEvalueTv;
	private int mOrderStatus;
	
	
	@Override
	public void onAddView(LinearLayout container, MyHistory history) {
		
		// Parent setup runs before this screen's layout is added to the container.
		super.onAddView(container, history);
		mOrderStatus = history.getStatus();
		View confirmTakenView = LayoutInflater.from(this).inflate(R.layout.confirm_taken, container, false);
		container.addView(confirmTakenView);
		
		ZHS zhs = history.getZHS();
		((TextView)confirmTakenView.findViewById(R.id.tv_company_name)).setText(zhs.getCompanyName());
		((TextView)confirmTakenView.findViewById(R.id.tv_company_info)).setText(zhs.getCompanyName());
		
		Courier courier = history.getCourier();
		((TextView)confirmTakenView.findViewById(R.id.tv_courier_name)).setText(courier.getName());
		((TextView)confirmTakenView.findViewById(R.id.tv_phone_num)).setText(courier.getPhone());
		
		String waybillIdStr = history.getWaybill().getId();
		// A null or empty waybill id shows a placeholder text instead of a blank field.
		if(NanTools.isNullOrEmpty(waybillIdStr)) {//no waybill id
			((TextView)confirmTakenView.findViewById(R.id.tv_waybill_num)).setText("暂无单号信息");
		}else {//show waybill id
			((TextView)confirmTakenView.findViewById(R.id.tv_waybill_num)).setText(waybillIdStr);
		}
		
		// These are looked up on the activity rather than on confirmTakenView, so they resolve
		// anywhere in the activity's view tree, including the layout just added.
		mTakeBtn = (Button) findViewById(R.id.btn_confirm_taken);
		mEvalueIb = (ImageButton) findViewById(R.id.ib_good_evalue);
		mEvalueTv = (TextView) findViewById(R.id.tv_good_evalue);
		
		// The first switch sets up the pickup button. For 450 the button stays enabled and the
		// like controls are hidden; any other status stops polling and disables the button. Case
		// 600 deliberately falls through into default, so it also disables the like button before
		// the pickup button is disabled.
		switch(history.getStatus()) {
			case 450://待确认取件：隐藏点赞，可确认取件
				mEvalueIb.setVisibility(View.GONE);
				mEvalueTv.setVisibility(View.GONE);
				
				mTakeBtn.setEnabled(true);
				mTakeBtn.setText("确认取件");
				break;
				
			case 600://已点赞，继续执行 default
				stopRequestStatus();
				mEvalueIb.setEnabled(false);
				mEvalueTv.setTextColor(getResources().getColor(R.color.gray));
				
			default://已确认取件，禁用确认按钮
				stopRequestStatus();
				mTakeBtn.setBackgroundColor(Color.LTGRAY);
				mTakeBtn.setEnabled(false);
				mTakeBtn.setText("已确认");
				break;
				
		}
		
		// The second switch sets the like state independently of the first. For 600 the controls
		// show as already liked and gray; any other status enables them in red. For 450 they stay
		// hidden, as the first switch left them, until a successful take shows them.
		switch(history.getStatus()) {
			case 600://已点赞
				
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
		
		
		
	}

	@Override
	public void onBtnClick(View v) {
		// The like image and the like text share one handler. Any id not handled here goes to the
		// parent.
		switch(v.getId()) {
		
			case R.id.ib_good_evalue://点赞
			case R.id.tv_good_evalue:
				onOrderLiking();
				break;
				
			case R.id.btn_confirm_taken://确认取件
				onOrderTake();
				break;
				
			case R.id.btn_check_waybill:
				// Only orderId is passed to the tracking screen, under the key "orderId".
				Intent intent = new Intent(this,WaybillTrackActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				break;
				
			default:
				super.onBtnClick(v);
				break;
		
		}
	}

	/**
     * 确认揽件
     */
    private void onOrderTake(){
		// Without a stored account nothing is posted, and login is started instead.
		Account account = SQLOpenHelper.getInstance(this).getAccount();
		if(account == null) {
			Util.startLoginActivity(OrderDetailConfirmTaken.this);
		}else {
			RequestParams params = Util.createReqParams(account);
			params.put("orderid", orderId);
			showProgressDialog();
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			Log.i(TAG, "take:"+HttpConst.RequestOrder.ACTION_TAKE);
			Log.i(TAG, "request params:"+params.toString());
			client.post(HttpConst.RequestOrder.ACTION_TAKE, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					dismissProgressDialog();
					try {
						Log.i(TAG, "onSuccess:"+response.toString());
						// Success leaves the screen in the same state as the default branch of
						// onAddView: polling stops, the button is disabled and grayed, and the
						// like controls that status 450 hid become visible.
						if(response.getInt("errno") == 1){
							//关闭体现状态的Timer
							stopRequestStatus();
							
							mTakeBtn.setEnabled(false);
							mTakeBtn.setBackgroundColor(Color.LTGRAY);
							mTakeBtn.setText("已确认");
							
							mEvalueIb.setVisibility(View.VISIBLE);
							mEvalueTv.setVisibility(View.VISIBLE);
						}else if(response.getInt("errno") == 103101001){
							Util.onAuthFailLogin(OrderDetailConfirmTaken.this);
						}else {
							Toast.makeText(OrderDetailConfirmTaken.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(OrderDetailConfirmTaken.this, R.string.json_parse_exception , Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "onFailure:"+errorResponse);
					Toast.makeText(OrderDetailConfirmTaken.this, R.string.check_network , Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// The cast picks the JSONObject overload, so a non-JSON failure gets the same
					// dismiss and network toast.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		
		}
	}
    
    /**
     * 点赞
     */
    private void onOrderLiking(){
		// As with the take request, a missing account sends the user to login without posting.
		Account account = SQLOpenHelper.getInstance(this).getAccount();
		if(account == null) {
			Util.startLoginActivity(OrderDetailConfirmTaken.this);
		}else {
			RequestParams params = Util.createReqParams(account);
			params.put("orderid", orderId);
			showProgressDialog();
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			Log.i(TAG, "like:"+HttpConst.RequestOrder.ACTION_TAKE);
			Log.i(TAG, "request params:"+params.toString());
			client.post(HttpConst.RequestOrder.ACTION_LIKE, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					dismissProgressDialog();
					try {
						Log.i(TAG, "onSuccess:"+response.toString());
						// This produces the same end state as status 600 in onAddView, so neither
						// like control accepts another tap on this screen.
						if(response.getInt("errno") == 1){
							
							mEvalueIb.setEnabled(false);
							mEvalueTv.setClickable(false);
							mEvalueTv.setTextColor(getResources().getColor(R.color.gray));
							mEvalueTv.setText("已点赞");
							

						}else if(response.getInt("errno") == 103101001){
							Util.onAuthFailLogin(OrderDetailConfirmTaken.this);
						}else {
							Toast.makeText(OrderDetailConfirmTaken.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A missing errno or errmsg key lands here and shows the parse-error
						// toast.
						Toast.makeText(OrderDetailConfirmTaken.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissProgressDialog();
					Log.i(TAG, "onFailure:"+errorResponse);
					Toast.makeText(OrderDetailConfirmTaken.this, R.string.check_network, Toast.LENGTH_SHORT).show();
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
	public int getStatus() {
		// Reports 600, the liked status that onAddView treats as final for both switches.
		return 600;
	}


}
