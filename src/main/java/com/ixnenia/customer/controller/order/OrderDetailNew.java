/*
 * Shows a new order that is still waiting for pickup: a running count of how long it has waited,
 * the target company, and buttons to call that company, switch to another company, or cancel.
 * onAddView reads elapsed and timeout seconds from the order's TimeOut, resolves a destination
 * area id, and starts a Timer. The Timer's background task increments mElapse each second and
 * posts WHAT_ELAPSED to a Handler, and handleMessage formats the count or, once the timeout is
 * reached, stops the timer and shows 00:00. Canceling goes through CancelReasonDialog, whose
 * positive callback posts the cancel request; on success the local order becomes status 700,
 * category 4, and the screen closes.
 */
package com.ixnenia.customer.controller.order;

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

import com.android.tools.CityUtil;
import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.CompanyListActivity;
import com.ixnenia.customer.dialog.CancelReasonDialog;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.MyHistory;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.customer.model.TimeOut;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待揽件状态页面的View显示
 */
public class OrderDetailNew extends OrderDetailRequestStatusActivity implements
		CancelReasonDialog.MyReasonDialogListener {

	/**
	 * This message id is used only for timer ticks, so removeMessages can drop those alone while
	 * other messages go to the parent's handleMessage.
	 */
	private static final int WHAT_ELAPSED = 12152057;

	private static final int SECOND = 1000;// 一秒钟时间

	private TextView mTimingTv;// 计时Tv
	private TextView mCompanyTv;// 收派件公司
	private Timer mTimer;// 计时器
	private TimerTask mTimerTask;// 定时器Task
	private Handler mHandler;// 定时器Handler

	private CancelReasonDialog mCancelDialog;// 取消订单对话框

	/**
	 * Seconds elapsed. The Timer thread writes it, and handleMessage reads it when each tick
	 * message is handled.
	 */
	private int mElapse;// 计时时间

	/**
	 * Both values come from the launching intent. mDestAreaId may instead be found from the
	 * receiver address, and it stays -1 if neither source gives a value.
	 */
	private String mCompanyPhone;
	private int mDestAreaId;
	/**
	 * The limit in seconds at which the display stops counting and shows 00:00.
	 */
	private int mTimeOut;

	@Override
	public void onAddView(LinearLayout container, MyHistory history) {

		super.onAddView(container, history);

		View orderCEView = LayoutInflater.from(this).inflate(
				R.layout.order_new_cost_eff, container, false);
		container.addView(orderCEView);

		mTimingTv = (TextView) orderCEView
				.findViewById(R.id.ordernew_time_consuming);
		mCompanyTv = (TextView) orderCEView.findViewById(R.id.tv_to_company);

		// The Handler is built with this activity as its callback, so tick messages arrive in
		// handleMessage on the thread that runs onAddView.
		mHandler = new Handler(this);
		TimeOut timeOut = history.getTimeOut();

		mElapse = timeOut.getElapse();
		mTimeOut = timeOut.getTimeOut();

		Intent intentFm = getIntent();
		mCompanyPhone = intentFm.getStringExtra("phone");
		mDestAreaId = intentFm.getIntExtra("destAreaId", -1);

		// A value of -1 from getIntExtra means the extra was absent. The first two characters of
		// the receiver address are then matched as a prefix against province names, and the first
		// match wins. With no match the id stays -1, and the address must have at least two
		// characters for substring.
		if (mDestAreaId < 0) {// 没有传递过来的话自己查找

			String provinceName = history.getOrderBasic().getReceiver()
					.getAddress().substring(0, 2);

			Log.i(TAG, "provinceName:" + provinceName);

			List<CityUtil.Place> provinceList = CityUtil.getInstance().getProvinceList();
			for (CityUtil.Place p : provinceList) {

				if (p.name.startsWith(provinceName)) {
					mDestAreaId = p.id;
					break;
				}
			}
			Log.i(TAG, "mDestAreaId:" + mDestAreaId);
		}

		// A company name passed in the intent takes priority over the one stored in the history.
		String compName = intentFm.getStringExtra("companyName");
		if (compName != null) {
			mCompanyTv.setText(compName);
		} else {
			mCompanyTv.setText(Util.tryIlegalStr(history.getZHS()
					.getCompanyName()));
		}
		// The timer starts last, after mHandler and both limits are set, because its first tick
		// fires immediately with a delay of 0.
		scheduleTimer();
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + mCompanyPhone));
			startActivity(intent);
			break;

		case R.id.btn_change_company:

			// The incoming intent is copied so its extras, such as phone and companyName, travel
			// along with orderid and destAreaId. This screen then finishes.
			Intent newIntent = new Intent(getIntent());
			newIntent.setClass(this, CompanyListActivity.class);
			newIntent.putExtra("orderid", orderId);
			newIntent.putExtra("destAreaId", mDestAreaId);
			newIntent.putExtra("orderSubType", 12082117);
			startActivity(newIntent);
			finish();
			break;

		default:
			super.onBtnClick(v);
			break;
		}

	}

	@Override
	protected void onDestroy() {

		// Any exception from the two cancels is printed, and cleanup continues with the handler
		// and fields.
		try {
			mTimer.cancel();
			mTimerTask.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This drops ticks that are already queued, so handleMessage does not update the view
		// after destroy.
		mHandler.removeMessages(WHAT_ELAPSED);
		mTimer = null;
		mTimerTask = null;
		super.onDestroy();
	}

	@Override
	public String getRightBtnStr() {
		// The right button is labelled as cancel and opens the reason dialog through
		// onRightBtnClick.
		return getString(R.string.cancel);
	}

	/**
     *
     * @see com.ixnenia.customer.controller.order.OrderDetailBaseActivity#onRightBtnClick()
     */
	@Override
	public void onRightBtnClick() {
		cancelOrder();
	}

	/**
	 * 弹出取消订单对话框
	 */
	private void cancelOrder() {

		// The dialog is created once and reused, and this activity receives its button callbacks.
		if (mCancelDialog == null) {
			mCancelDialog = new CancelReasonDialog(this);
			mCancelDialog.setMyReasonDialogListener(this);
		}
		mCancelDialog.show();
	}

    /**
     * 取消订单请求
     *
     * @param reasonCode 取消原因代码
     * @param reasonStr  取消原因
     */
	private void onCancelOrder(final int reasonCode, final String reasonStr) {

		Account account = SQLOpenHelper.getInstance(this).getAccount();
		if (account == null) {
			Util.startLoginActivity(OrderDetailNew.this);
		} else {
			RequestParams params = Util.createReqParams(account);
			params.put("orderid", orderId);
			// reason is always sent, while comment is added only when the dialog supplied text.
			params.put("reason", reasonCode);
			if (reasonStr != null) {
				params.put("comment", reasonStr);
			}

			showProgressDialog();
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);

			Log.i(TAG, "onCancelOrder params:" + params);

			client.post(HttpConst.RequestOrder.ACTION_CANCEL_ORDER, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dismissProgressDialog();
							try {
								Log.i(TAG, "onSuccess:" + response.toString());
								// This marks the local order record with status 700 and category
								// 4, the status OrderDetailCanceled.getStatus returns, and then
								// closes this screen.
								if (response.getInt("errno") == 1) {

									SQLOpenHelper.getInstance(
											OrderDetailNew.this)
											.updateOrderStatusCategryByOrderId(
													orderId,
													700,
													4);
									finish();

								} else if (response.getInt("errno") == 103101001) {
									Util.onAuthFailLogin(OrderDetailNew.this);
								} else {
									Toast.makeText(OrderDetailNew.this,
											response.getString("errmsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(OrderDetailNew.this,
										R.string.json_parse_exception,
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							dismissProgressDialog();
							Log.i(TAG, "onFailure:" + errorResponse);
							Toast.makeText(OrderDetailNew.this,
									R.string.check_network, Toast.LENGTH_SHORT)
									.show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						// A successful response whose body is not a JSON object lands here and is
						// reported as a parse error.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							dismissProgressDialog();
							Log.i(TAG, "onSuccess:" + responseString);
							Toast.makeText(OrderDetailNew.this,
									R.string.json_parse_exception,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// The cast routes non-JSON failures into the JSONObject overload above
							// for the same dismiss and toast.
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
		finish();
	}

	/**
	 * 计时的定时器，定时消息显示
	 */
	private void scheduleTimer() {

		// Any earlier timer, task and queued ticks are cancelled first, so repeated calls never
		// leave two tasks incrementing mElapse.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mHandler.removeMessages(WHAT_ELAPSED);

		mTimerTask = new TimerTask() {

			@Override
			public void run() {

				mElapse = mElapse + 1;
				mHandler.sendEmptyMessage(WHAT_ELAPSED);
				Log.i(TAG, "mElapse:" + mElapse);
			}
		};

		mTimer = new Timer();
		// The task runs at once and then every 1000 ms, and each run adds one to mElapse.
		mTimer.schedule(mTimerTask, 0, SECOND);

	}

	@Override
	public boolean handleMessage(Message msg) {
		// The parent handles the message first. Only messages it leaves unhandled are checked for
		// WHAT_ELAPSED.
		boolean handled = super.handleMessage(msg);

		if (!handled) {

			switch (msg.what) {
			case WHAT_ELAPSED:

				// At or past the limit, the timer stops and the display resets. For example, with
				// mTimeOut 600, the tick where mElapse reaches 600 shows 00:00 and no further
				// ticks are scheduled.
				if (mElapse >= mTimeOut) {

					if (mTimer != null) {
						mTimer.cancel();
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
					}
					mHandler.removeMessages(WHAT_ELAPSED);

					mTimingTv.setText("00:00");
				} else {
					// Minutes and seconds are each split into tens and units to pad them with
					// zeros: mElapse 125 gives minute 2 and seconds 5, shown as 02:05.
					int minute = mElapse / 60;
					int seconds = mElapse % 60;
					mTimingTv.setText(String.format("%d%d:%d%d", minute / 10,
							minute % 10, seconds / 10, seconds % 10));
				}

				handled = true;
				break;

			default:
				break;

			}
		}

		return handled;
	}

	@Override
	public int getStatus() {
		// Reports 100, the status of an order before pickup.
		return 100;
	}

	@Override
	public void onCancelNegBtnClick() {

	}

	@Override
	public void onCancelPosBtnClick(int cancelRcnCode, String cancelRcnStr) {

		// The dialog's chosen reason code and text are forwarded unchanged into the cancel
		// request.
		onCancelOrder(cancelRcnCode, cancelRcnStr);
	}

}
