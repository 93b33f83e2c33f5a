/*
 * Shows a new order and counts down the seconds left to accept it, driven by a Timer whose task
 * posts a message to mHandler every second. onAddView reads the prices and times from the order
 * and starts the countdown. When the countdown reaches zero, the screen offers a resend button.
 * The customer can raise the price by picking one of eight values on a snapping seek bar and
 * confirming, or can cancel the order after a dialog. Server results arrive in
 * onPostExecuteSuccessful, which updates the views and restarts the countdown after a resend or a
 * price change.
 */
package com.ixnenia.customer.module.bws;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.tobishiba.snappingseekbar.library.utils.UiUtils;
import com.tobishiba.snappingseekbar.library.views.SnappingSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BwsCustomerOrderDetailNewActivity extends BwsCustomerOrderDetailBaseActivity implements SnappingSeekBar.OnItemSelectionListener {

	private final static int SECOND = 1000;
	/**
	 * Message code for countdown ticks; handleMessage matches it, and scheduleTimer, updateUI and
	 * onDestroy remove queued ticks by it.
	 */
	private final static int WHAT_ELAPSED = 12152057;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private TextView mTimingTv;
	/**
	 * Seconds left to accept the order; it starts as mTimeOut minus mElapse and drops by one per
	 * tick, so it can reach zero or go below.
	 */
	private int mLeftTime;
	private int mElapse;
	private int mTimeOut;
	private float mStepPrice;
	private float mMinPrice;
	private LinearLayout mSeekBarContainer;
	private SnappingSeekBar snappingSeekBar;
	/**
	 * mNewPrice follows the seek bar selection, while mCurrentPrice is the last confirmed price;
	 * both start at the order's price.
	 */
	private float mNewPrice;
	private float mCurrentPrice;
	private int mCurrentPriceIndex; // 当前价格在价格列表中的索引，进入改价界面时要默认将当前的价格选中

	@Override
	public String getRightBtnStr() {
		return getString(R.string.cancel);
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.order_detail);
	}

	@Override
	public String getConfirmBtnStr() {
		return getString(R.string.bws_confirm);
	}

	@Override
	public void onConfirmBtnClick() {
		modifyPrice();
	}

	@Override
	public void onRightBtnClick() {
		cancelOrder();
	}

	/** 修改订单 */
	private void modifyPrice() {
		// 当前的新价格要大于现在的这个价格才可以，否则提示价格设置的错了，不能修改
		if (mNewPrice < mCurrentPrice)
			Toast.makeText(this, R.string.bws_wrong_price, Toast.LENGTH_SHORT).show();
		else if (mNewPrice == mCurrentPrice) {
			// Confirming the unchanged price only closes the price panel and sends no request.
			findViewById(R.id.change_price_container).setVisibility(View.GONE);
			findViewById(R.id.new_order_container).setVisibility(View.VISIBLE);
			setConfirmBtnVisible(false);
		} else {
			((BwsOrderDetailModel) getModel()).modifyPrice(Action.modifyPrice.name(), mOrderId, mNewPrice);
		}
	}

	/** 取消订单 */
	private void cancelOrder() {
		// Confirming runs onCancelOrder, whose success opens the cancelled-order screen; the
		// cancel button only closes the dialog.
		final SweetAlertDialog cancelDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(getString(R.string.cancel_order)).setConfirmText(getString(R.string.confirm))
				.showCancelButton(true).setCancelText(getString(R.string.cancel)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						onCancelOrder();
						sDialog.dismissWithAnimation();
					}
				}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				});
		cancelDialog.show();
	}

	@Override
	public int getStatus() {
		return BwsOrder.STATUS_NEW;
	}

	@Override
	public void onAddView(LinearLayout llContainer, BwsOrder order) {
		super.onAddView(llContainer, order);
		mAddedView = LayoutInflater.from(this).inflate(R.layout.bws_new_order_detail, llContainer, false);
		llContainer.addView(mAddedView);
		mTimingTv = (TextView) mAddedView.findViewById(R.id.order_new_time_consuming);
		mSeekBarContainer = (LinearLayout) findViewById(R.id.bwsPriceContainer);
		mMinPrice = order.getPay().getMinPrice();
		mStepPrice = order.getPay().getStepPrice();
		// Both prices start equal, so confirming without moving the seek bar takes the close-panel
		// branch of modifyPrice.
		mNewPrice = mCurrentPrice = order.getBasicOrder().getPrice();
		mElapse = order.getTime().getAcceptElapseTime();
		mTimeOut = order.getTime().getAcceptTimeout();
		// For example, a timeout of 600 and an elapsed time of 100 leave 500 seconds.
		mLeftTime = mTimeOut - mElapse;
		scheduleTimer();
		setConfirmBtnVisible(false);
	}

	/**
	 * Stops any earlier timer and drops its queued ticks before starting a new one, so one
	 * countdown runs at a time. The first tick fires at once, so the shown time drops by a second
	 * right away.
	 */
	private void scheduleTimer() {
		if (mTimer != null)
			mTimer.cancel();
		if (mTimerTask != null)
			mTimerTask.cancel();
		mHandler.removeMessages(WHAT_ELAPSED);
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The task passes itself as obj so that handleMessage can ignore ticks from a task
				// that has already been replaced.
				mHandler.obtainMessage(WHAT_ELAPSED, this).sendToTarget();
				Log.i(TAG, "mElapse:" + mElapse);
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0, SECOND);
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_pay:
			// A fresh seek bar is built each time the panel opens, and it preselects the current
			// price.
			addPriceSeekBar();
			findViewById(R.id.new_order_container).setVisibility(View.GONE);
			findViewById(R.id.change_price_container).setVisibility(View.VISIBLE);
			setConfirmBtnVisible(true);
			setConfirmBtnEnable(true);
			break;

		case R.id.btn_reSend_order:
			((BwsOrderDetailModel) getModel()).reSendOrder(Action.reSendOrder.name(), mOrderId);
			break;

		default:
			super.onBtnClick(v);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The timer fields are still null if onAddView never ran, and the catch absorbs the
		// resulting exception.
		try {
			mTimer.cancel();
			mTimerTask.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mHandler != null)
			mHandler.removeMessages(WHAT_ELAPSED);
		mTimer = null;
		mTimerTask = null;
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msgRev) {
		super.handleMessage(msgRev);
		switch (msgRev.what) {
		case WHAT_ELAPSED:
			// Ticks from a cancelled task can still sit in the queue; comparing obj with the
			// current task drops them.
			if (msgRev.obj == mTimerTask) {
				mLeftTime--;
				updateUI();
			}
			break;
		}
		return false;
	}

	private void addPriceSeekBar() {
		if (snappingSeekBar != null)
			mSeekBarContainer.removeView(snappingSeekBar);
		snappingSeekBar = createSnappingSeekBar();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		// Converts 10 dp to pixels, for example 30 px at density 3.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		lp.setMargins(padding, padding, padding, padding);
		mSeekBarContainer.addView(snappingSeekBar, lp);
		// The thumb is moved to the current price only after layout, once the bar has its size.
		UiUtils.waitForLayoutPrepared(snappingSeekBar, new UiUtils.LayoutPreparedListener() {
			@Override
			public void onLayoutPrepared(View view) {
				snappingSeekBar.setProgressToIndex(mCurrentPriceIndex);
			}
		});
	}

	private SnappingSeekBar createSnappingSeekBar() {
		SnappingSeekBar snappingSeekbar = new SnappingSeekBar(this);
		snappingSeekbar.setProgressDrawable(R.drawable.apptheme_scrubber_progress_horizontal_holo_light);
		snappingSeekbar.setThumbDrawable(R.drawable.apptheme_scrubber_control_selector_holo_light);

		List<String> tags = new ArrayList<String>();
		// Builds eight steps from the minimum price: a minimum of 20 with a step of 5 gives 20, 25
		// and so on up to 55. The int cast drops fractions, so a step of 2.5 gives 20, 22, 25, 27
		// and so on.
		for (int i = 0; i <= 7; i++) { // 定了8位可以选择的精确度，即用来生成选择框的数量
			int price = (int) (mMinPrice + i * mStepPrice);
			tags.add(String.valueOf(price));
		}
		// If no tag equals the current price, mCurrentPriceIndex keeps its earlier value, which is
		// 0 on the first open.
		for (int i = 0; i < tags.size(); i++) {
			if (Float.parseFloat(tags.get(i)) == mCurrentPrice) {
				mCurrentPriceIndex = i;
				break;
			}
		}

		String[] tagsArray = tags.toArray(new String[] {});
		snappingSeekbar.setItems(tagsArray);

		Resources res = getResources();
		snappingSeekbar.setProgressColor(res.getColor(R.color.title_bg_color));
		snappingSeekbar.setThumbnailColor(res.getColor(R.color.title_bg_color));

		snappingSeekbar.setTextIndicatorColor(res.getColor(R.color.holo_green_light));
		snappingSeekbar.setIndicatorColor(res.getColor(R.color.holo_green_light));

		snappingSeekbar.setTextSize(14);
		snappingSeekbar.setIndicatorSize(14);

		snappingSeekbar.setOnItemSelectionListener(this);
		return snappingSeekbar;
	}

	private void updateUI() {
		// At zero the countdown stops, and the time-out prompt and resend button replace the sent
		// view.
		if (mLeftTime <= 0) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mHandler.removeMessages(WHAT_ELAPSED);
			mTimingTv.setText(R.string.order_time_out);
			findViewById(R.id.order_has_been_sent_view).setVisibility(View.GONE);
			findViewById(R.id.order_time_out_prompt).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_reSend_order).setVisibility(View.VISIBLE);
		} else if (mLeftTime < 60 * 60) {
			int minute = mLeftTime / 60;
			int second = mLeftTime % 60;
			mTimingTv.setText(String.format("%d%d:%d%d", minute / 10, minute % 10, second / 10, second % 10));
		} else {
			// From one hour up, 3725 seconds gives hour 1 with 125 seconds left over, shown as
			// 01:02:05.
			int hour = mLeftTime / (60 * 60);
			int hourMinute = mLeftTime - hour * 60 * 60;
			int minute = hourMinute / 60;
			int second = hourMinute % 60;
			mTimingTv.setText(String.format("%d%d:%d%d:%d%d", hour / 10, hour % 10, minute / 10, minute % 10, second / 10, second % 10));
		}
	}

	private void onCancelOrder() {
		((BwsOrderDetailModel) getModel()).customerCancelOrder(Action.customerCancelOrder.name(), mOrderId, "");
	}

	@Override
	public void onPostExecuteSuccessful(String actionStr) {
		switch (Action.valueOf(actionStr)) {
		case customerCancelOrder: {
			// The cancelled-order screen gets the order id under the extra key orderid, and this
			// screen finishes.
			Intent i = new Intent(this, BwsCustomerOrderDetailCancelledActivity.class);
			i.putExtra("orderid", mOrderId);
			startActivity(i);
			finish();
		}
			break;

		case reSendOrder:
			findViewById(R.id.order_has_been_sent_view).setVisibility(View.VISIBLE);
			findViewById(R.id.order_time_out_prompt).setVisibility(View.GONE);
			findViewById(R.id.btn_reSend_order).setVisibility(View.GONE);
			// A resent order restarts the full timeout; updateUI shows it before the first tick
			// takes a second off.
			mLeftTime = mTimeOut;
			updateUI();
			scheduleTimer();
			break;

		case modifyPrice: {
			findViewById(R.id.change_price_container).setVisibility(View.GONE);
			findViewById(R.id.new_order_container).setVisibility(View.VISIBLE);
			// After a time-out, a successful price change restores the sent view and hides the
			// resend button.
			if (mLeftTime <= 0) {
				findViewById(R.id.order_has_been_sent_view).setVisibility(View.VISIBLE);
				findViewById(R.id.order_time_out_prompt).setVisibility(View.GONE);
				findViewById(R.id.btn_reSend_order).setVisibility(View.GONE);
			}
			// The confirmed price becomes the baseline for the next modifyPrice check, and the pay
			// price text drops its fraction.
			mCurrentPrice = mNewPrice;
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.bws_pay_price_shorter)).append(String.valueOf((int) mNewPrice)).append(getString(R.string.yuan));
			TextView mPayPriceTv = (TextView) findViewById(R.id.tv_should_pay);
			mPayPriceTv.setText(sb.toString());
			mLeftTime = mTimeOut;
			setConfirmBtnVisible(false);
			updateUI();
			scheduleTimer();
		}
			break;
		}
		super.onPostExecuteSuccessful(actionStr);
	}

	@Override
	public void onPostExecuteFailed(String actionStr, String errMsg) {
		super.onPostExecuteFailed(actionStr, errMsg);
	}

	@Override
	public void onItemSelected(int index, String tag) {
		// Tags are the integer price strings built in createSnappingSeekBar; an empty tag leaves
		// mNewPrice unchanged.
		if (!TextUtils.isEmpty(tag))
			mNewPrice = Float.valueOf(tag);
	}
}
