/*
 * Shows a newly placed order while a per-second counter runs up to a timeout, and lets the user
 * call the company, switch to another company, or cancel with a reason. A Timer thread increments
 * mElapse under the activity's lock and posts WHAT_ELAPSED. handleMessage then formats the count
 * on the handler's thread, or swaps in the timeout prompt once mElapse reaches mTimeOut. Switching
 * company opens CompanyListActivity, and the choice comes back through onNewIntent, which resets
 * and restarts the counter. Cancelling goes through CancelReasonDialog, whose positive-button
 * callback posts the cancel request.
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.expressCompany.CompanyListActivity;
import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.module.order.object.TimeOut;
import com.ixnenia.customer.utils.CityUtil;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.customer.widget.dialog.CancelReasonDialog;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新下单
 */
public class OrderDetailNew extends OrderDetailRequestStatusActivity implements CancelReasonDialog.MyReasonDialogListener {
	private static final int SECOND = 1000;
	private TextView mTimingTv;
	private String mCompanyPhone;
	private int mTimeOut;
	/**
	 * Written by the timer thread and read on the handler's thread in handleMessage.
	 */
	private volatile int mElapse;
	private TextView mCompanyTv;
	private CancelReasonDialog mCancelDialog;
	
	/**
	 * Message code for a timer tick. handleMessage consumes only this code and passes the rest to
	 * the parent.
	 */
	private static final int WHAT_ELAPSED = 12152057;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;

	/**
	 * Stays -1 until onAddView fills it from the intent or from a province match. The coordinates
	 * likewise stay -1 until read from the order location.
	 */
	private int mDestAreaId;
	private double mLat = -1;
	private double mLng =-1;
	@Override
	public int getStatus() {
		return MyHistory.STATUS_NEW;
	}

	@Override
	public void onAddView(LinearLayout headerLayout, MyHistory orderDetail) {
		super.onAddView(headerLayout, orderDetail);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.order_new_cost_eff,
				headerLayout, false);
		headerLayout.addView(view);

		mTimingTv = (TextView) view.findViewById(R.id.order_new_time_consuming);
		mCompanyTv = (TextView) view.findViewById(R.id.tv_to_company);
		
		// The handler takes this activity as its callback, so ticks are handled in handleMessage
		// on the thread that ran onAddView.
		mHandler = new Handler(this);

		// Counting resumes from the elapsed value stored in the order rather than from zero.
		TimeOut timeOut = orderDetail.getTimeOut();
		mElapse = timeOut.getElapse();
		mTimeOut = timeOut.getTimeOut();
		Intent intent = getIntent();
		mCompanyPhone  = intent.getStringExtra("phone");
		mDestAreaId = intent.getIntExtra("destAreaId", -1);
		// The first province whose name starts with the same two characters wins. If none match,
		// the id stays -1 and is passed on as -1 when the company changes.
		if(mDestAreaId < 0){
			// match the province by the first two characters of the receiver address
			String provinceName = orderDetail.getOrderBasic().getReceiver().getAddress().substring(0, 2);
			Log.i(TAG, "provinceName:"+provinceName);
			List<CityUtil.Place> provinceList = CityUtil.getInstance().getProvinceList();
			for (Iterator iterator = provinceList.iterator(); iterator.hasNext();) {
				CityUtil.Place place = (CityUtil.Place) iterator.next();
				if (place.name.startsWith(provinceName)) {
					mDestAreaId = place.id;
					break;
				}
			}
			Log.i(TAG, "mDestAreaId:"+mDestAreaId);
		}
		mLat = orderDetail.getOrderBasic().getOrderLocation().getLat();
		mLng = orderDetail.getOrderBasic().getOrderLocation().getLng();
		
		
		// A company name from the launching intent takes precedence over the one stored with the
		// order.
		String compName = intent.getStringExtra("companyName");
		if(compName !=null){
			mCompanyTv.setText(compName);
		}else{
			mCompanyTv.setText(Util.tryIlegalStr(orderDetail.getZHS().getCompanyName()));
		}

		// Starts only after mElapse and mTimeOut are set, because the first tick runs without
		// delay.
		scheduleTimer();
		setConfirmBtnEnable(true);
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_call:
				// This opens the dialer with the number filled in and does not place the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mCompanyPhone)));
				break;
			case R.id.btn_change_company:
				// Copying the current intent carries its extras over to the company list.
				// TYPE_RESUB_ORDER is the same subtype that onNewIntent checks before restarting
				// the timer.
				Intent intent = new Intent(getIntent());
				intent.setClass(this, CompanyListActivity.class);
				intent.putExtra("orderid", orderId);
				intent.putExtra("destAreaId", mDestAreaId);
				intent.putExtra("orderSubType", CompanyListActivity.TYPE_RESUB_ORDER);
				intent.putExtra("lat", mLat);
				intent.putExtra("lng", mLng);
				
				startActivity(intent);
				break;
			default:
				super.onBtnClick(v);
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		String compName = intent.getStringExtra("companyName");
		mCompanyTv.setText(compName);
		mCompanyPhone = intent.getStringExtra("phone");
		// A missing orderSubType reads as TYPE_SUB_ORDER, so only an explicit TYPE_RESUB_ORDER
		// resets the view and restarts counting from 00:00. Any other value keeps the running
		// timer. The company name and phone are replaced either way, with null if absent.
		int orderSubType = intent.getIntExtra("orderSubType", CompanyListActivity.TYPE_SUB_ORDER);
		if(CompanyListActivity.TYPE_RESUB_ORDER == orderSubType){
			findViewById(R.id.order_has_been_sent_view).setVisibility(View.VISIBLE);
			findViewById(R.id.order_courier_will_contact_to_you_view).setVisibility(View.VISIBLE);
			findViewById(R.id.order_time_out_prompt).setVisibility(View.GONE);
			mTimingTv.setText("00:00");
			// Resetting mElapse and replacing the task under the same lock the task uses means the
			// old task sees it was replaced and stops counting.
			synchronized (this) {
			mElapse = 0;
			
			scheduleTimer();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// mTimer and mTimerTask are null if scheduleTimer never ran, and the catch absorbs the
		// resulting exception so onDestroy still finishes.
		try {
			mTimer.cancel();
			mTimerTask.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (mHandler != null) {
			// Drops ticks that are already queued so no view updates arrive after destruction.
			mHandler.removeMessages(WHAT_ELAPSED);
		}

		
		mTimer = null;
		mTimerTask = null;
		super.onDestroy();
	}

	@Override
	public String getRightBtnStr() {
		return getString(R.string.cancel);
	}
	
	@Override
	public void onRightBtnClick() {
		cancelOrder();
	}
	
	private void cancelOrder() {
		// The dialog is created once and reused, with this activity as its listener, so the
		// positive button reaches onCancelPosBtnClick.
		if (mCancelDialog == null) {
			mCancelDialog = new CancelReasonDialog(this);
			mCancelDialog.setMyReasonDialogListener(this);
		}
		mCancelDialog.show();
	}
	
	private void onCancelOrder(int reason, String reasonComment) {
		SQLOpenHelper helper = SQLOpenHelper.getInstance(this);
		Account user = helper.getAccount();
		if(user == null){
			Util.startLoginActivity(this);
		}else{
			RequestParams params = Util.createReqParams(user);
			params.put("orderid", orderId);
			params.put("reason", reason);
			// The comment parameter is sent only when the dialog supplied one, while the reason is
			// always sent.
			if(reasonComment != null){
				params.put("comment", reasonComment);
			}
			
			showProgressDialog();
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(AppConst.HTTP_OUT_TIME);
			Log.i(TAG, "onCancelOrder params:"+params);
			client.post(AppConst.RequestOrder.ACTION_CANCEL_ORDER,params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					dismissProgressDialog();
					try {
						Log.i(TAG, "onSuccess:"+response.toString());
						if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
							// The local record is marked canceled in both status and category
							// before the screen closes.
							SQLOpenHelper.getInstance(OrderDetailNew.this)
							.updateOrderStatusCategryByOrderId(
									orderId,
									MyHistory.STATUS_CANCELED,
									MyHistory.CATEGORY_CANCELED);
							finish();
						}else if(response.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL){
							Util.onAuthFailLogin(OrderDetailNew.this);
						}else {
							Toast.makeText(OrderDetailNew.this,
									response.getString("errmsg"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(OrderDetailNew.this,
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
					Toast.makeText(OrderDetailNew.this,
							R.string.check_network, Toast.LENGTH_SHORT).show();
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
	public String getConfirmBtnStr() {
		return null;
	}

	@Override
	public void onConfirmBtnClick() {
		// Confirming only leaves the screen and sends no request.
		finish();
	}
	
	/**
	 * Replaces any running timer with a fresh one that ticks every SECOND ms, starting at once. It
	 * is synchronized on the activity, which is the same lock the task and onNewIntent hold.
	 */
	private synchronized void scheduleTimer() {
		if(mTimer != null ){
			mTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		// Clears ticks queued by the previous task so they are not shown after the restart.
		mHandler.removeMessages(WHAT_ELAPSED);
		mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				synchronized (OrderDetailNew.this) {
					// Timer.cancel does not stop a run that is already in progress, so a run of a
					// task that has been replaced exits here without counting.
					if (mTimerTask != this) {
						return;
					}
					mElapse ++;
					mHandler.sendEmptyMessage(WHAT_ELAPSED);
				}
				Log.i(TAG, "mElapse:"+mElapse);
			}
		};
		mTimer = new Timer();
		// With delay 0 the first increment happens at once. A stored elapse of 30 is therefore
		// first shown as 00:31.
		mTimer.schedule(mTimerTask, 0, SECOND);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean flag;
		flag = super.handleMessage(msg);
		if(!flag){
			switch (msg.what) {
			case WHAT_ELAPSED:
				// The timeout check comes before formatting, so reaching mTimeOut stops the timer
				// and shows the timeout views instead of a time. With mTimeOut at 0, the first
				// tick already times out.
				if(mElapse >= mTimeOut){
					if(mTimer != null ){
						mTimer.cancel();
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
					}
					mHandler.removeMessages(WHAT_ELAPSED);

					mTimingTv.setText(R.string.order_time_out);
					
					findViewById(R.id.order_has_been_sent_view).setVisibility(View.GONE);
					findViewById(R.id.order_courier_will_contact_to_you_view).setVisibility(View.GONE);
					findViewById(R.id.order_time_out_prompt).setVisibility(View.VISIBLE);
					
				}else if(mElapse < 3600){
					// Below one hour the time is shown as two-digit minutes and seconds. For
					// example, 125 gives mins 2 and seconds 5, shown as 02:05.
					int mins = mElapse / 60;
					int seconds = mElapse %60;
					mTimingTv.setText(String.format("%d%d:%d%d", mins/10, mins%10, seconds/10, seconds%10));
				}else{
					// From one hour on, hours are added. For example, 3725 gives hours 1, mins 2
					// and seconds 5, shown as 01:02:05.
					int hours = mElapse / 3600;
					int mins = (mElapse - hours*3600) / 60;
					int seconds = (mElapse -hours*3600 - mins*60) %60;
					mTimingTv.setText(String.format("%d%d:%d%d:%d%d", hours/10, hours%10, mins/10, mins%10, seconds/10, seconds%10));
				}
				// A tick is reported as handled whichever branch ran.
				flag = true;
				break;
			default:
				flag = false;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onCancelPosBtnClick(int reason, String reasonComment) {
		// The dialog's chosen reason and optional comment go straight into the cancel request.
		onCancelOrder(reason, reasonComment);
	}

	@Override
	public void onCancelNegBtnClick() {}
}
