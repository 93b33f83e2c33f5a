/*
 * Shows the detail screen for one order. It takes its title and progress-bar highlighting from the
 * subclass's getStatus(), registers a receiver for push broadcasts, reads the order id from the
 * launching intent and posts a status request. A successful response becomes a MyHistory, which
 * goes first to onOrderStatusFreshed to fill the shared detail views and then to the subclass's
 * onAddView for status-specific content. The goods picture is downloaded on a worker thread into a
 * local file, decoded into mGoodsBmp and shown, and tapping it opens that file in PictureActivity.
 * Subclasses supply the confirm button's label and click action, and onDestroy releases the
 * receiver and the bitmap.
 */
package com.ixnenia.customer.module.order;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.util.FileUtil;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.order.object.Goods;
import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.module.order.object.OrderBasic;
import com.ixnenia.customer.module.order.object.Pay;
import com.ixnenia.customer.module.order.object.Receiver;
import com.ixnenia.customer.module.order.object.Sender;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.FileHelper;
import com.ixnenia.framework.activity.PictureActivity;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement getConfirmBtnStr, onConfirmBtnClick, getStatus and onAddView;
 * getLayoutId, onCreateInit and getTitleStr are final, so every subclass shares the same layout,
 * startup sequence and title mapping.
 */
public abstract class OrderDetailBaseActivity extends TitleActivity {
	/**
	 * Taken from the "orderid" intent extra and -1 when that extra is absent; subclasses send it
	 * in their own requests, and the push receiver compares against it.
	 */
	protected int orderId;
	private HandleNotiReceiver handleNotiReceiver;
	/**
	 * Set by asyncSetImgFile once a download attempt has finished; while it is null, tapping the
	 * picture does nothing.
	 */
	private File mGoodsImgFile;
	/**
	 * Decoded only once per activity and recycled in onDestroy.
	 */
	private Bitmap mGoodsBmp;

	@Override
	public final int getLayoutId() {
		return R.layout.activity_order_detail_costeff;
	}

	@Override
	public final void onCreateInit(Bundle savedInstanceState) {
		// STATUS_HAS_DOOR deliberately falls through into STATUS_ACCEPTED: a reached order colours
		// segments 04, 03 and 02, an accepted one only 02, and a new one none. Every other status
		// hides the progress bar and its labels.
		switch (getStatus()) {
		case MyHistory.STATUS_NEW:
			break;
		case MyHistory.STATUS_HAS_DOOR:
			findViewById(R.id.reg_04).setBackgroundColor(
					getResources().getColor(R.color.blue));
			findViewById(R.id.reg_03).setBackgroundColor(
					getResources().getColor(R.color.blue));
		case MyHistory.STATUS_ACCEPTED:
			findViewById(R.id.reg_02).setBackgroundColor(
					getResources().getColor(R.color.blue));
			break;
		default:
			findViewById(R.id.layout_progress).setVisibility(View.GONE);
			findViewById(R.id.layout_progress_text).setVisibility(View.GONE);
			break;
		}

		handleNotiReceiver = new HandleNotiReceiver();
		// The same receiver instance is unregistered in onDestroy, so this registration and that
		// call must stay paired.
		registerReceiver(handleNotiReceiver, new IntentFilter("com.ixnenia.customer.action.push"));

		String confirmBtnStr = getConfirmBtnStr();
		Log.i(TAG, "confirmBtnStr:" + confirmBtnStr);
		// The confirm button always starts gray and unclickable; a subclass has to enable it
		// later, as OrderDetailCanceled does in onAddView.
		setConfirmBtnEnable(false);

		// A null or empty label hides the button entirely instead of showing a blank one.
		if (confirmBtnStr == null || confirmBtnStr.isEmpty()) {
			setConfirmBtnVisible(false);
		} else {
			((Button) findViewById(R.id.btn_confirm)).setText(confirmBtnStr);
			setConfirmBtnVisible(true);
		}

		Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getIntExtra("orderid", -1);

			// When the stored "orderidNoti" preference matches this order, every notification the
			// app has posted is cleared, not just the one for this order.
			if (getSharedPreferences().getInt("orderidNoti", -1) == orderId) {
				NotificationManager notiMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notiMgr.cancelAll();
			}

			// A missing order id only produces a toast, and no request is sent.
			if (orderId == -1) {
				Toast.makeText(this, "orderId:" + orderId, Toast.LENGTH_SHORT)
						.show();
			} else {
				getOrderStatus();
			}

		}
	}

	/**
	 * With no stored account, the user is sent to login and this screen closes. Otherwise the
	 * account's request params plus the orderid are posted, and the progress dialog shown here is
	 * dismissed in every callback.
	 */
	private void getOrderStatus() {
		Account account = SQLOpenHelper.getInstance(this).getAccount();
		if (account == null) {
			Util.startLoginActivity(this);
			finish();
		} else {
			RequestParams params = Util.createReqParams(account);
			params.put("orderid", orderId);

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(AppConst.HTTP_OUT_TIME);
			showProgressDialog();
			Log.i(TAG, "getStatus params:" + params);
			client.post(AppConst.RequestOrder.ACTION_GET_STATUS, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dismissProgressDialog();
							try {
								Log.i(TAG, "getStatus onSuccess:"
										+ response.toString());
								if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
									JSONObject data = response
											.getJSONObject("data");
									MyHistory his = new MyHistory(data);
									// The order matters: shared detail views are filled before the
									// subclass inflates its own content into layout_add_content.
									onOrderStatusFreshed(his);
									onAddView(
											(LinearLayout) findViewById(R.id.layout_add_content),
											his);
								} else if (response.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL) {
									Util.onAuthFailLogin(OrderDetailBaseActivity.this);
								} else {
									Toast.makeText(
											OrderDetailBaseActivity.this,
											response.getString("errmsg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(OrderDetailBaseActivity.this,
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
							Toast.makeText(OrderDetailBaseActivity.this,
									R.string.check_network, Toast.LENGTH_SHORT)
									.show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// A non-JSON failure body is routed to the JSON overload with a null
							// body, so it gets the same dialog dismissal and network toast.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						};
					});
		}
	}

	/**
	 * Runs on a new thread. The cache path is derived from the image id, and the file is
	 * downloaded only if it does not exist yet. Any download exception is just logged, and
	 * asyncSetImgFile is still called with the same path.
	 */
	private void updateImg(final int imgId, final String imgUrl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				File f = new File(FileHelper.getOrderImagePath(imgId));
				if (!f.exists()) {
					Log.i(TAG, f.getPath() + " not exists.");
					try {
						FileUtil.downLoadFile(imgUrl, f);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				asyncSetImgFile(f);
			}
		}).start();
	}

	/**
	 * Called on the worker thread, so decoding happens off the UI thread and only the view changes
	 * are posted to it. If the file could not be decoded, BitmapFactory returns null and the
	 * button is made visible with no image. Because decoding is skipped once mGoodsBmp is set,
	 * later calls reuse the first bitmap.
	 */
	private void asyncSetImgFile(File f) {
		mGoodsImgFile = f;
		if (mGoodsBmp == null) {
			mGoodsBmp = BitmapFactory.decodeFile(f.getPath());
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ImageButton ibGoods = (ImageButton) findViewById(R.id.ib_goods_pic);
				ibGoods.setVisibility(View.VISIBLE);
				ibGoods.setImageBitmap(mGoodsBmp);
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(handleNotiReceiver);
		if (mGoodsBmp != null) {
			mGoodsBmp.recycle();
			mGoodsBmp = null;
		}
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// start title
	// ///////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final String getTitleStr() {
		String titleStr = null;
		// The three statuses after pickup share one title, and any unlisted status falls back to
		// the generic detail title.
		switch (getStatus()) {
		case MyHistory.STATUS_NEW:
			titleStr = getString(R.string.order_new);
			break;
		case MyHistory.STATUS_ACCEPTED:
			titleStr = getString(R.string.order_received);
			break;
		case MyHistory.STATUS_HAS_DOOR:
			titleStr = getString(R.string.order_reached);
			break;
		case MyHistory.STATUS_WAYBILL_ADDED:
		case MyHistory.STATUS_CONFIRM_TAKEN:
		case MyHistory.STATUS_EVALUATED:
			titleStr = getString(R.string.order_get_goods);
			break;
		case MyHistory.STATUS_CANCELED:
			titleStr = getString(R.string.order_cancelled);
			break;
		default:
			titleStr = getString(R.string.order_detail);
		}
		return titleStr;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// end title
	// ///////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// start btn click
	// ///////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onLeftBtnClick() {
		// Starts the order list explicitly before finishing rather than just popping back to the
		// previous screen.
		Intent intent = new Intent(this, OrderListActivity.class);
		startActivity(intent);
		finish();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// end btn click
	// ///////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			onConfirmBtnClick();
			break;
		case R.id.ib_goods_pic:
			Intent intent = new Intent(this, PictureActivity.class);
			// The picture viewer opens only after a download attempt has set the file.
			if (mGoodsImgFile != null) {
				intent.putExtra("picturePath", mGoodsImgFile.getPath());
				startActivity(intent);
			}

			break;
		default:
			// Clicks on any other view are left to TitleActivity.
			super.onBtnClick(v);
			break;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// start bottom buttons
	// //////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	public abstract String getConfirmBtnStr();

	public void setConfirmBtnVisible(boolean isVisible) {
		if (isVisible) {
			findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_confirm).setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the background selector together with clickability, so a disabled button looks gray
	 * and ignores taps.
	 */
	protected void setConfirmBtnEnable(boolean isEnable) {
		Button confirmBtn = (Button) findViewById(R.id.btn_confirm);
		if (isEnable) {
			confirmBtn.setBackgroundResource(R.drawable.btn_orange_selector);
			confirmBtn.setClickable(true);
		} else {
			confirmBtn.setBackgroundResource(R.drawable.btn_gray_selector);
			confirmBtn.setClickable(false);
		}
	}

	public abstract void onConfirmBtnClick();

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// end bottom buttons
	// ////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	public abstract int getStatus();

	public abstract void onAddView(LinearLayout layoutContent,
			MyHistory historyData);

	protected void onOrderStatusFreshed(MyHistory historyData) {
		// Subclasses can return false from showOrderDetail to skip filling the shared block, which
		// then is not made visible here.
		if (showOrderDetail()) {
			OrderBasic ob = historyData.getOrderBasic();
			Sender sender = ob.getSender();
			Receiver receiver = ob.getReceiver();
			Goods goods = ob.getGoods();
			Pay pay = historyData.getPay();
			((TextView) findViewById(R.id.tv_subway_id)).setText(String
					.valueOf(historyData.getOrderId()));
			((TextView) findViewById(R.id.tv_sub_time)).setText(historyData
					.getFormatCTime());
			((TextView) findViewById(R.id.tv_first_price)).setText(String
					.valueOf(pay.getFirstPrice()));
			((TextView) findViewById(R.id.tv_second_price)).setText(String
					.valueOf(pay.getSecondPrice()));
			((TextView) findViewById(R.id.tv_sender_name))
					.setText(sender.getName());
			((TextView) findViewById(R.id.tv_sender_phone))
					.setText(sender.getPhone());
			((TextView) findViewById(R.id.tv_sender_address))
					.setText(sender.getAddress());
			((TextView) findViewById(R.id.tv_recipient_name))
					.setText(receiver.getName());
			((TextView) findViewById(R.id.tv_recipient_phone))
					.setText(receiver.getPhone());
			((TextView) findViewById(R.id.tv_recipient_address))
					.setText(receiver.getAddress());
			((TextView) findViewById(R.id.tv_obj_name)).setText(goods.getName());

			// The pay row appears only when totalMoney is above 0. The regex removes a trailing
			// dot and zeros, so 12.0 shows "12", 100.0 shows "100", and 12.5 stays "12.5".
			float money = pay.getMoney();
			float totalMoney = pay.getTotalMoney();
			if (0 < totalMoney) {
				((TextView) findViewById(R.id.tv_pay_money)).setText(String
						.valueOf(money).replaceAll("[.]0*$", ""));
				((TableRow) findViewById(R.id.tr_pay_money))
						.setVisibility(View.VISIBLE);
				// A discount shows the total as a struck-through price with the yuan suffix. For
				// example, money 8.0 and total 10.0 show "8" and a struck "10" followed by the
				// yuan string.
				if (money < totalMoney) {
					TextView tvTotalPay = (TextView) findViewById(R.id.tv_pay_total_money);
					tvTotalPay.setText(String.valueOf(totalMoney).replaceAll(
							"[.]0*$", "")
							+ getString(R.string.yuan));
					tvTotalPay
							.setPaintFlags(tvTotalPay.getPaintFlags()
									| Paint.STRIKE_THRU_TEXT_FLAG);
					tvTotalPay.setVisibility(View.VISIBLE);
				}
			}
			// When Util.legalStr rejects the comment, a fixed placeholder text is shown instead.
			if (Util.legalStr(ob.getComment())) {
				((TextView) findViewById(R.id.tv_comment)).setText(ob
						.getComment());
			} else {
				((TextView) findViewById(R.id.tv_comment)).setText("无");
			}

			// Only a positive image id starts a download; otherwise the tv_goods_pic label is
			// shown in place of the picture.
			if (ob.getImgId() > 0) {
				updateImg(ob.getImgId(), ob.getImgUrl());
			} else {
				findViewById(R.id.tv_goods_pic).setVisibility(View.VISIBLE);
			}

			// The detail block is revealed only after every field above has been set.
			findViewById(R.id.layout_order_detail).setVisibility(View.VISIBLE);
		}
	}

	protected boolean showOrderDetail() {
		return true;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// start broadcast receiver
	// //////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	private class HandleNotiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "HandleNotiReceiver:" + intent.getAction());
			// The payload's nested extra.extra.orderid is compared with this screen's order, and
			// on a match all app notifications are cleared. A malformed payload is only logged.
			if (intent != null
					&& "com.ixnenia.customer.action.push".equals(intent.getAction())) {
				try {
					JSONObject jb = new JSONObject(intent
							.getStringExtra("com.avos.avoscloud.Data"));
					int orderId = jb.getJSONObject("extra").getJSONObject("extra").getInt("orderid");
					if (orderId == OrderDetailBaseActivity.this.orderId) {
						NotificationManager notiMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						notiMgr.cancelAll();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////// end broadcast receiver
	// ////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////

}
