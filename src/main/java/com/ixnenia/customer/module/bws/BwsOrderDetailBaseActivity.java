/*
 * Shows one order's details and keeps them current. onCreateInit reads the order id from the
 * intent and asks the subclass to fetch the status, and the model's answer arrives in
 * onPostExecuteSuccessful or onPostExecuteFailed. The first answer fills the page through
 * onOrderStatusFreshed and onAddView, and onAddView starts polling while the status is below
 * goods-arrived. Each later answer either opens the screen for a higher status and finishes, or
 * refreshes the paid text and schedules the next poll through mHandler. Goods images are fetched
 * on a worker thread, decoded into bitmaps and shown as buttons that open a full picture view.
 */
package com.ixnenia.customer.module.bws;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.util.BmpUtil;
import com.android.framework.nan.util.FileUtil;
import com.ixnenia.customer.R;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.bws.object.BwsBasicOrder;
import com.ixnenia.customer.module.bws.object.BwsGoods;
import com.ixnenia.customer.module.bws.object.BwsLocation;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.module.bws.object.BwsPay;
import com.ixnenia.customer.module.bws.object.BwsReceiver;
import com.ixnenia.customer.module.bws.object.BwsSender;
import com.ixnenia.customer.module.bws.object.BwsTime;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.FileHelper;
import com.ixnenia.framework.activity.PictureActivity;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

/**
 * @Description: 订单详情基类
 */
public abstract class BwsOrderDetailBaseActivity extends TitleActivity implements
		View.OnClickListener, Handler.Callback {

	/**
	 * Matched by Action.valueOf against the string the model passes back, so each name must equal
	 * the request tag exactly or valueOf throws IllegalArgumentException.
	 */
	public enum Action {
		getCustomerOrderStatus, getCarrierOrderStatus, customerCancelOrder, carrierCancelOrder, reSendOrder,
		modifyPrice, acceptOrder, confirmOrder, sendSignCode
	}

	/**
	 * Message code used only for the status poll; handleMessage and every removeMessages call key
	 * on it.
	 */
	private static final int WHAT_REQUEST_STATUS = 12152058;
	/**
	 * Pause between polls: 10 * 1000 = 10000 ms.
	 */
	private static final long REQUEST_DELAY = 10 * 1000;

	protected TableRow mLayoutProgress, mLayoutProgressText;
	protected Button mConfirmButton;
	/**
	 * Kept from the last refresh so onBtnClick can open the dialer; a null or empty value means no
	 * dial.
	 */
	private String mSenderPhone, mReceiverPhone;
	protected String mSenderAddress, mReceiverAddress;
	/**
	 * Read from the "timeout" extra, -1 when absent; this class only stores it for subclasses.
	 */
	protected int mTimeout;

	/**
	 * Stays -1 when the "orderid" extra is missing, and then no fetch is started.
	 */
	protected int mOrderId;
	/**
	 * Decoded goods images in the same order as mGoodsImgFiles, so a button's index picks the
	 * matching file; recycled in onDestroy.
	 */
	private ArrayList<Bitmap> mGoodsBmps = new ArrayList<>();
	private ArrayList<File> mGoodsImgFiles = new ArrayList<>();

	protected View mAddedView;
	protected Handler mHandler;
	protected double mSenderLocationLat, mSenderLocationLng;
	protected double mReceiverLocationLat, mReceiverLocationLng;
	protected double mCarrierLocationLat, mCarrierLocationLng;
	/**
	 * True until the first successful status answer; that answer draws the page, later ones only
	 * check for a status change and keep polling.
	 */
	private boolean mFirstTimeGetOrderStatus = true;

	/**
	 * The order status this screen stands for; a higher status from the server makes the screen
	 * hand off and finish.
	 */
	public abstract int getStatus();

	public abstract String getConfirmBtnStr();

	public abstract void onConfirmBtnClick();

	/**
	 * The subclass sends the request; its result comes back through onPostExecuteSuccessful or
	 * onPostExecuteFailed, tagged with an Action name.
	 */
	protected abstract void getOrderStatus(boolean showProgressDialog);

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		mLayoutProgress = (TableRow) findViewById(R.id.layout_progress);
		mLayoutProgressText = (TableRow) findViewById(R.id.layout_progress_text);
		mConfirmButton = (Button) findViewById(R.id.btn_confirm);
		String confirmBtnStr = getConfirmBtnStr();
		Log.i(TAG, "confirmBtnStr:" + confirmBtnStr);
		// The button always starts gray and unclickable; a subclass turns it on with
		// setConfirmBtnEnable(true).
		setConfirmBtnEnable(false);
		// A null or empty string from the subclass hides the button entirely.
		if (!TextUtils.isEmpty(confirmBtnStr)) {
			mConfirmButton.setText(confirmBtnStr);
			setConfirmBtnVisible(true);
		} else {
			setConfirmBtnVisible(false);
		}

		// Binds to the looper of the thread running onCreateInit and routes messages to this
		// activity's handleMessage.
		mHandler = new Handler(this);

		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		// Example: with no extra the id is -1, a toast shows "orderId:-1" and nothing is fetched,
		// so the details stay hidden.
		mOrderId = intent.getIntExtra("orderid", -1);
		if (mOrderId == -1) {
			Toast.makeText(this, "orderId:" + mOrderId, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		mTimeout = intent.getIntExtra("timeout", -1);
		// Passing true shows a progress dialog on this first load; polls pass false.
		getOrderStatus(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bws_order_detail;
	}

	@Override
	protected BwsOrderDetailModel createModel() {
		return new BwsOrderDetailModel(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Recycling frees each bitmap's pixel memory once the buttons are gone; the list itself is
		// not cleared.
		if (mGoodsBmps != null) {
			for (int i = 0; i < mGoodsBmps.size(); i++) {
				Bitmap bmp = mGoodsBmps.get(i);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}

		if (mHandler != null) {
			// Drops a pending poll so a delayed message does not send a request after the activity
			// is destroyed.
			mHandler.removeMessages(WHAT_REQUEST_STATUS);
		}

		super.onDestroy();
	}

	/**
	 * Fetches at once instead of waiting REQUEST_DELAY; later polls are posted from the result
	 * callbacks.
	 */
	protected synchronized void startRequestStatus() {
		requestOrderStatus();
	}

	protected synchronized void stopRequestStatus() {
		if (mHandler != null) {
			mHandler.removeMessages(WHAT_REQUEST_STATUS);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_REQUEST_STATUS:
			requestOrderStatus();
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Removing a pending poll before fetching keeps a single chain of polls, since each result
	 * posts exactly one new delayed message.
	 */
	private void requestOrderStatus() {
		// 先移除待发的轮询消息
		if (mHandler != null) {
			mHandler.removeMessages(WHAT_REQUEST_STATUS);
		}

		getOrderStatus(false);
	}

	@Override
	public void onPostExecuteSuccessful(String with) {
		// valueOf throws if with is not an Action name.
		switch (Action.valueOf(with)) {
		case getCustomerOrderStatus: {
			BwsOrderDetailModel model = (BwsOrderDetailModel) getModel();
			BwsOrder order = model.getOrder();

			// The first answer draws the page; onAddView has already requested the next status for
			// early statuses, so the break skips posting a delayed poll here.
			if (mFirstTimeGetOrderStatus) {
				onOrderStatusFreshed(order);
				onAddView((LinearLayout) findViewById(R.id.layout_add_content),
						order);
				mFirstTimeGetOrderStatus = false;
				break;
			}

			// 当前活动与服务器订单状态不符时，跳转到对应活动
			int status = order.getStatus();
			// Example: if getStatus() is 2 and the server reports 3, the customer screen for
			// status 3 opens for the same order id and this one finishes, with no further poll
			// posted.
			if (status > getStatus()) {
				Util.startBwsCustomerDetailActivityByStatus(this, status,
						order.getOrderId(), false);
				finish();
				break;
			} else if (order.getPay().getMoney() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.bws_pay_price_shorter))
						.append(String.valueOf((int) order.getPay()
								.getTotalMoney()))
						.append(getString(R.string.yuan))
						.append(getString(R.string.bws_paid_off));
				((TextView) findViewById(R.id.tv_should_pay)).setText(sb
						.toString());
			}
			// 重新发起轮询
			mHandler.sendEmptyMessageDelayed(WHAT_REQUEST_STATUS, REQUEST_DELAY);
		}
			break;
		// Same flow as the customer case, but the hand-off opens the carrier screen for the new
		// status.
		case getCarrierOrderStatus: {
			BwsOrderDetailModel model = (BwsOrderDetailModel) getModel();
			BwsOrder order = model.getOrder();

			if (mFirstTimeGetOrderStatus) {
				onOrderStatusFreshed(order);
				onAddView((LinearLayout) findViewById(R.id.layout_add_content),
						order);
				mFirstTimeGetOrderStatus = false;
				break;
			}

			// 当前活动与服务器订单状态不符时，跳转到对应活动
			int status = order.getStatus();
			if (status > getStatus()) {
				Util.startBwsCarrierDetailActivityByStatus(this, status,
						order.getOrderId(), false);
				finish();
				break;
			} else if (order.getPay().getMoney() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.bws_pay_price_shorter))
						.append(String.valueOf((int) order.getPay()
								.getTotalMoney()))
						.append(getString(R.string.yuan))
						.append(getString(R.string.bws_paid_off));
				((TextView) findViewById(R.id.tv_should_pay)).setText(sb
						.toString());
			}

			// 重新发起轮询
			mHandler.sendEmptyMessageDelayed(WHAT_REQUEST_STATUS, REQUEST_DELAY);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPostExecuteFailed(String with, String errorMsg) {
		// A failed status request still schedules the next poll after 10 s, so polling keeps
		// running; failures of other actions show the error message as a toast.
		switch (Action.valueOf(with)) {
		case getCustomerOrderStatus:
		case getCarrierOrderStatus:
			// 重新发起轮询
			mHandler.sendEmptyMessageDelayed(WHAT_REQUEST_STATUS, REQUEST_DELAY);
			break;
		default:
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Fills each detail view from the order and saves phones, addresses and coordinates for
	 * subclasses and the dial buttons; basic order, sender, receiver, goods, time and pay must be
	 * non-null.
	 */
	protected void onOrderStatusFreshed(BwsOrder order) {
		BwsBasicOrder basicOrder = order.getBasicOrder();
		BwsSender sender = basicOrder.getSender();
		BwsReceiver receiver = basicOrder.getReceiver();
		BwsGoods objInfo = basicOrder.getGoods();
		BwsTime time = order.getTime();
		BwsPay pay = order.getPay();

		((TextView) findViewById(R.id.tv_subway_id)).setText(String
				.valueOf(order.getOrderId()));

		((TextView) findViewById(R.id.tv_sub_time)).setText(time
				.getFormatCtime());

		((TextView) findViewById(R.id.tv_appointment_take_time)).setText(time.getFormatAppointmentTakeTime());
		// The total is cast to int, so 12.8 shows as 12; the paid-off suffix is added only when
		// money is above 0.
		StringBuilder billBuilder = new StringBuilder();
		billBuilder.append(getString(R.string.bws_pay_price_shorter))
				.append(String.valueOf((int) pay.getTotalMoney()))
				.append(getString(R.string.yuan));
		((TextView) findViewById(R.id.tv_should_pay)).setText(billBuilder.toString());
		if (pay.getMoney() > 0) {
			billBuilder.append(getString(R.string.bws_paid_off));
			((TextView) findViewById(R.id.tv_should_pay)).setText(billBuilder.toString());
		}

		StringBuilder comment = new StringBuilder();
		comment.append(getString(R.string.object_name_short_prefix)).append(
				objInfo.getName());
		((TextView) findViewById(R.id.tv_obj_name)).setText(comment.toString());
		comment = new StringBuilder();
		// Weight and value below are also cast to int, dropping any fraction.
		comment.append(getString(R.string.bws_goods_weight_shorter_prefix))
				.append(String.valueOf((int) objInfo.getWeight()))
				.append(getString(R.string.bws_goods_weight_suffix));
		((TextView) findViewById(R.id.tv_obj_weight)).setText(comment
				.toString());
		comment = new StringBuilder();
		comment.append(getString(R.string.bws_goods_value_short_prefix))
				.append(String.valueOf((int) objInfo.getValue()))
				.append(getString(R.string.yuan));
		((TextView) findViewById(R.id.tv_obj_value)).setText(comment
				.toString());

		// 有客户或承运人图片时才加载
		if (objInfo.getCustomerImgId() > 0
				|| !TextUtils.isEmpty(objInfo.getCustomerImgUrl())
				|| (objInfo.getCarrierImgIds() != null && objInfo
						.getCarrierImgIds().length > 0)
				|| (objInfo.getCarrierImgUrls() != null && objInfo
						.getCarrierImgUrls().length > 0)) {
			// The downloads and decoding run off the UI thread inside updateImg.
			updateImg(objInfo.getCustomerImgId(), objInfo.getCustomerImgUrl(),
					objInfo.getCarrierImgIds(), objInfo.getCarrierImgUrls());
		}
		// Util.legalStr decides whether the comment is shown; otherwise a fixed placeholder text
		// is set.
		if (Util.legalStr(basicOrder.getComments())) {
			((TextView) findViewById(R.id.tv_comment)).setText(basicOrder
					.getComments());
		} else {
			((TextView) findViewById(R.id.tv_comment)).setText("无");
		}
		comment = new StringBuilder();
		comment.append(getString(R.string.sender_with_colon)).append(
				sender.getName());
		((TextView) findViewById(R.id.tv_sender_name)).setText(comment
				.toString());
		mSenderPhone = sender.getPhone();
		mSenderAddress = sender.getAddress();
		mSenderLocationLng = sender.getLng();
		mSenderLocationLat = sender.getLat();
		((TextView) findViewById(R.id.tv_sender_phone)).setText(sender
				.getPhone());
		((TextView) findViewById(R.id.tv_sender_address)).setText(sender
				.getAddress());

		comment = new StringBuilder();
		comment.append(getString(R.string.recipient_with_colon)).append(
				receiver.getName());
		mReceiverPhone = receiver.getPhone();
		mReceiverAddress = receiver.getAddress();
		mReceiverLocationLng = receiver.getLng();
		mReceiverLocationLat = receiver.getLat();
		((TextView) findViewById(R.id.tv_recipient_name)).setText(comment
				.toString());
		((TextView) findViewById(R.id.tv_recipient_phone)).setText(receiver
				.getPhone());
		((TextView) findViewById(R.id.tv_recipient_address)).setText(receiver
				.getAddress());

		// 承运人位置取最后一个上报位置，没有时用当前位置
		if (order.getLocations() != null && order.getLocations().size() > 0) {
			// The last entry in the locations list is taken as the carrier's latest position.
			BwsLocation location = order.getLocations().get(
					order.getLocations().size() - 1);
			mCarrierLocationLng = location.getLng();
			mCarrierLocationLat = location.getLat();
		} else {
			// Falls back to the app's current coordinates when the order has no reported
			// locations.
			mCarrierLocationLng = MyApp.getInstance().getCurrentLng();
			mCarrierLocationLat = MyApp.getInstance().getCurrentLat();
		}

		String signCode = order.getSignCode();
		// The sign-code row is hidden when the order has no code.
		if (TextUtils.isEmpty(signCode)) {
			findViewById(R.id.tr_sign_code).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tr_sign_code).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_obj_sign_code)).setText(signCode);
		}

		// The detail container becomes visible only after every field has been filled.
		findViewById(R.id.layout_order_detail).setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a new thread on each call; it collects local files for the customer image first, then
	 * the carrier images, and hands the list to asyncSetImgFile.
	 */
	private void updateImg(final int customerImgId,
			final String customerImgUrl, final int[] carrierImgIds,
			final String[] carrierImgUrls) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// update goods imgs
				ArrayList<File> goodsImgFiles = new ArrayList<>();

				// create need-to-show image file
				if (customerImgId > 0 && (!TextUtils.isEmpty(customerImgUrl))) {
					// Added first, so the customer image takes index 0 in the file list.
					File imgFileToShow = createImageFile(customerImgId,
							customerImgUrl);
					if (imgFileToShow != null) {
						goodsImgFiles.add(imgFileToShow);
					}

				}

				// create need-to-show carrier image file
				if (carrierImgIds != null && carrierImgIds.length > 0
						&& carrierImgUrls != null
						&& carrierImgUrls.length > 0
						&& carrierImgIds.length == carrierImgUrls.length) {
					// Ids and urls are paired by index and used only when both arrays are
					// non-empty and the same length; for example, 2 ids with 3 urls adds no
					// carrier image. Entries with an id of 0 or less, or an empty url, are
					// skipped.
					for (int index = 0; index < carrierImgIds.length; index++) {
						int imgId = carrierImgIds[index];
						String imgUrl = carrierImgUrls[index];
						if (imgId > 0
								&& (!TextUtils.isEmpty(imgUrl))) {
							File imgFileToShow = createImageFile(imgId,
									imgUrl);
							if (imgFileToShow != null) {
								goodsImgFiles.add(imgFileToShow);
							}
						}
					}
				}

				asyncSetImgFile(goodsImgFiles);
			}
		}).start();
	}

	/**
	 * The local path comes from the image id, so an existing file is reused without a download.
	 * Download errors are only printed, and the File is still returned, so it may not exist on
	 * disk.
	 */
	private File createImageFile(int imgId, String imgUrl) {
		// download only when the local file is missing
		File imgFileToShow = new File(FileHelper.getOrderImagePath(imgId));
		if (!imgFileToShow.exists()) {
			Log.i(TAG, imgFileToShow.getPath() + " not exists.");
			try {
				FileUtil.downLoadFile(imgUrl, imgFileToShow);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imgFileToShow;
	}

	private void asyncSetImgFile(final ArrayList<File> goodsImgFiles) {
		// Runs on the worker thread and replaces the file list that onClick reads.
		mGoodsImgFiles = goodsImgFiles;

		// Bitmaps are decoded only while none are held, so a later call keeps the first decoded
		// set.
		if (mGoodsBmps == null || mGoodsBmps.size() <= 0) {
			Bitmap bmpImg = null;

			for (File goodsImgFile : goodsImgFiles) {
				// Each result is added as returned, so bitmap i stays paired with file i.
				bmpImg = BmpUtil.getBmp(goodsImgFile.getPath(), 500, 500, 100);
				mGoodsBmps.add(bmpImg);
			}
		}

		// View changes are posted to the UI thread because this method runs on the worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mGoodsBmps.size() > 0) {
					findViewById(R.id.images_container).setVisibility(View.VISIBLE);
					FlowLayout imageFlowLayout = (FlowLayout) findViewById(R.id.images_flow_layout);
					imageFlowLayout.removeAllViews();
					int iconSize = (int) getResources().getDimension(R.dimen.icon_size_x_large);

					for (int i = 0; i < mGoodsBmps.size(); i++) {
						ImageButton ib = new ImageButton(
								BwsOrderDetailBaseActivity.this);
						// onClick splits the tag "image_<i>" on "_" and parses the second part as
						// the index into mGoodsImgFiles.
						ib.setTag("image_" + String.valueOf(i));
						ib.setLayoutParams(new FlowLayout.LayoutParams(
								iconSize, iconSize));
						ib.setBackground(null);
						ib.setScaleType(ImageView.ScaleType.FIT_XY);
						ib.setOnClickListener(BwsOrderDetailBaseActivity.this);
						ib.setImageBitmap(mGoodsBmps.get(i));
						imageFlowLayout.addView(ib);
					}
				}
			}
		});
	}

	/**
	 * Subclasses may extend this to add their own view; the base starts polling for statuses
	 * before goods-arrived and removes any view added earlier.
	 */
	public void onAddView(LinearLayout parentLayout, BwsOrder order) {
		if (getStatus() < BwsOrder.STATUS_GOODS_ARRIVED) {
			startRequestStatus();
		}
		if (mAddedView != null) {
			parentLayout.removeView(mAddedView);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the image buttons carry a tag here; "image_2" gives index 2, and that file's path
		// is passed to PictureActivity as "picturePath". An index outside the file list is
		// ignored.
		String tag = (String) v.getTag();
		if (!TextUtils.isEmpty(tag)) {
			String[] splits = tag.split("_");
			int imageIndex = Integer.parseInt(splits[1]);
			if (mGoodsImgFiles != null && mGoodsImgFiles.size() > 0 && imageIndex >= 0
					&& imageIndex < mGoodsImgFiles.size()) {
				Intent intent = new Intent(this, PictureActivity.class);
				File targetFile = mGoodsImgFiles.get(imageIndex);
				if (targetFile != null) {
					intent.putExtra("picturePath", targetFile.getPath());
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			onConfirmBtnClick();
			break;
		case R.id.tv_sender_phone:
			if (!TextUtils.isEmpty(mSenderPhone)) {
				startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri
						.parse("tel:" + mSenderPhone)));
			}
			break;
		case R.id.tv_recipient_phone:
			if (!TextUtils.isEmpty(mReceiverPhone)) {
				startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri
						.parse("tel:" + mReceiverPhone)));
			}
			break;
		default:
			super.onBtnClick(v);
			break;
		}
	}

	public void setConfirmBtnVisible(boolean isVisible) {
		if (isVisible) {
			mConfirmButton.setVisibility(View.VISIBLE);
		} else {
			mConfirmButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The enabled look comes from swapping the background drawable and toggling clickability; the
	 * view's enabled flag is left unchanged.
	 */
	protected void setConfirmBtnEnable(boolean isEnable) {
		if (isEnable) {
			mConfirmButton
					.setBackgroundResource(R.drawable.btn_orange_selector);
			mConfirmButton.setClickable(true);
		} else {
			mConfirmButton.setBackgroundResource(R.drawable.btn_gray_selector);
			mConfirmButton.setClickable(false);
		}
	}

}
