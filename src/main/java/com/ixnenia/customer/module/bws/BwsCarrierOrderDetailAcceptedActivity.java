/*
 * Drives the carrier's screen for an order that has been accepted but whose goods are not yet
 * picked up. onAddView builds the extra layout and starts a one-second Timer that decrements
 * mLeftTime and posts WHAT_ELAPSED to mHandler, so handleMessage redraws the countdown. The
 * confirm button works in two stages: the first press swaps in the photo-and-code panel and
 * relabels the button, and the second press uploads the camera photo. The upload runs on a worker
 * thread and reports back through handler messages. A successful reply's image id is sent with the
 * goods code to the model's confirmOrder, and the model's success callback then opens the
 * delivering or cancelled screen.
 */
package com.ixnenia.customer.module.bws;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.framework.nan.util.BmpUtil;
import com.android.framework.nan.util.FileUtil;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.FileHelper;
import com.ixnenia.framework.activity.PictureActivity;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.model.KDLResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BwsCarrierOrderDetailAcceptedActivity extends BwsCarrierOrderDetailBaseActivity {

	/**
	 * Message codes handled in handleMessage: three come from the upload thread (two errors or the
	 * server reply) and one from each countdown tick.
	 */
	private static final int WHAT_CLIENT_ERROR = 12071750;
	private static final int WHAT_IO_ERROR = 12071751;
	private static final int WHAT_POST_SUCC = 12071752;
	private static final int WHAT_ELAPSED = 12152057;


	/**
	 * Timer period in milliseconds, so each tick takes one second off mLeftTime.
	 */
	private static final int SECOND = 1000;

	protected TextView mOrderStatus;

	protected TextView mTimingPrompt, mTimingTv;

	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int REQUEST_PICK_PIC = 11291709;
	private static final String GOODS_PHOTO = "goodsPhoto";


	private LinearLayout mWaitingGetGoodsContainer;
	private LinearLayout mWaitingUploadImagesContainer;
	private EditText mGoodsCode;
	private ImageButton mTakePicBtn;
	private ImageView mGoodsIv;
	private TextView mPicInfoTv;
	private ImageButton mDeletePicBtn;
	/**
	 * File the camera writes into and the upload reads from; null or empty means no photo, which
	 * blocks the second confirm stage.
	 */
	private String mGoodsImgPath;

	protected String mPhoneStr;
	
	private Bitmap mGoodsBmp;
	
	/**
	 * All in seconds: mElapse and mTimeOut come from the order's pickup times, and mLeftTime is
	 * their difference, counted down by the timer.
	 */
	protected int mElapse, mTimeOut, mLeftTime;

	/**
	 * Server id of the uploaded photo, taken from the upload reply and used after confirmation to
	 * rename the file.
	 */
	private int mImageId;
	public void onCreateInit(Bundle savedInstanceState) {
		super.onCreateInit(savedInstanceState);
		if (savedInstanceState != null) {
			mGoodsImgPath = savedInstanceState.getString(GOODS_PHOTO);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance; the path it writes to comes back in onCreateInit.
		outState.putString(GOODS_PHOTO, mGoodsImgPath);
	}
	
	public String getTitleStr() {
		return getString(R.string.order_detail);
	}


	@Override
	public String getRightBtnStr() {
		return getString(R.string.cancel);
	}

	public String getConfirmBtnStr() {
		return getString(R.string.bws_gotten_goods);
	}

	/**
	 * The button's current label picks the stage, so the relabel in onHasGottenGoods is what moves
	 * the flow on; a label matching neither string does nothing.
	 */
	public void onConfirmBtnClick() {
		String btnStr = mConfirmButton.getText().toString();
		if(btnStr.equals(getString(R.string.bws_gotten_goods))) {
			// Once the carrier reports the goods as taken, the cancel button is hidden for good on
			// this screen.
			mRightBtn.setVisibility(View.GONE);
			onHasGottenGoods();
		} else if(btnStr.equals(getString(R.string.confirm))) {
			if (!TextUtils.isEmpty(mGoodsImgPath)) {
				uploadImgAndGoodsCode();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.bws_take_pic_prompt),
						Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	public void onRightBtnClick() {
		cancelOrder();
	}
	@Override
	public int getStatus() {
		return BwsOrder.STATUS_CARRIER_ACCEPT_ORDER;
	}

	protected Timer mTimer;

	protected TimerTask mTimerTask;

	@Override
	protected void onDestroy() {
		try {
			mTimer.cancel();
			mTimerTask.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mHandler != null) {
			// Drops any tick already queued so updateUI does not run after teardown.
			mHandler.removeMessages(WHAT_ELAPSED);
		}
		mTimer = null;
		mTimerTask = null;
		// The bitmap is kept while the decoding or upload thread is writing it to file.
		if(mGoodsBmp != null && !mGoodsBmpUpdating) {
			mGoodsBmp.recycle();
			mGoodsBmp = null;
		}
		super.onDestroy();
	}
	
	private void cancelOrder() {
		// Only the confirm button of this dialog sends the cancel request; the other just closes
		// it.
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(getString(R.string.cancel_order))
				.setConfirmText(getString(R.string.confirm))
				.showCancelButton(true).setCancelText(getString(R.string.cancel))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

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
				}).show();
	}
	
	@Override
	protected void onOrderStatusFreshed(BwsOrder bwsOrder) {
		super.onOrderStatusFreshed(bwsOrder);
		// Kept after each refresh so the screen has the sender's current phone number.
		mPhoneStr = bwsOrder.getBasicOrder().getSender().getPhone();
	}

	@Override
	public void onAddView(LinearLayout container, BwsOrder order) {
		super.onAddView(container, order);
		// Inflated without attaching and then added by hand, so the layout params come from the
		// container.
		mAddedView =LayoutInflater.from(this).inflate(R.layout.activity_bws_carrier_order_detail_accepted, container, false);
		container.addView(mAddedView);
		mOrderStatus = (TextView) mAddedView.findViewById(R.id.tv_order_status);
		mOrderStatus.setText(getString(R.string.bws_waiting_get_goods));

		mTimingPrompt = (TextView) mAddedView.findViewById(R.id.tv_time_counting_prompt);
		mTimingPrompt.setText(getString(R.string.bws_get_goods_left_time));

		mWaitingGetGoodsContainer = (LinearLayout) mAddedView.findViewById(R.id.order_deail_common_container);
		// This panel holds the code field and photo controls that onHasGottenGoods swaps in place
		// of the waiting panel.
		mWaitingUploadImagesContainer = (LinearLayout) mAddedView.findViewById(R.id.upload_images_container);
		mGoodsCode = (EditText) mWaitingUploadImagesContainer.findViewById(R.id.goods_code_et);
		mTakePicBtn = (ImageButton) mWaitingUploadImagesContainer.findViewById(R.id.take_pic_ib);
		mDeletePicBtn = (ImageButton) mWaitingUploadImagesContainer.findViewById(R.id.delete_image_ib);
		mGoodsIv = (ImageView)  mWaitingUploadImagesContainer.findViewById(R.id.goods_pic_ib);
		mPicInfoTv = (TextView)  mWaitingUploadImagesContainer.findViewById(R.id.pic_info_tv);

		mTimingTv = (TextView) mAddedView.findViewById(R.id.tv_time_counting);
		mElapse = order.getTime().getTakeElapseTime();
		mTimeOut = order.getTime().getTakeTimeout();
		// Example: elapsed 300 and timeout 1800 leave 1500; the first tick fires at once, so the
		// first display is 24:59.
		mLeftTime = mTimeOut - mElapse;
		scheduleTimer();

		setConfirmBtnEnable(true);
	}

	protected void scheduleTimer() {
		// Cancels any earlier timer and task and clears queued ticks, so a repeated call never
		// leaves two timers decrementing mLeftTime.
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
				// Runs on the Timer's own thread; only the decrement happens here, and the text is
				// drawn when handleMessage gets WHAT_ELAPSED.
				mLeftTime--;
				mHandler.sendEmptyMessage(WHAT_ELAPSED);
				Log.i(TAG, "mElapse:" + mElapse);
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0, SECOND);
	}
	private void onHasGottenGoods() {
		mWaitingGetGoodsContainer.setVisibility(View.GONE);
		mWaitingUploadImagesContainer.setVisibility(View.VISIBLE);
		mConfirmButton.setText(getString(R.string.confirm));
	}
	/**
	 * Builds {"imgId":[ids],"basic":{"goodsCode":code}} and sends it with the device's current
	 * longitude and latitude; on a JSON error the error is only logged and no request is made.
	 */
	private void onConfirmOrder(int[] id, String goodsCode) {
		try {
			JSONObject params = new JSONObject();
			JSONArray idArray = new JSONArray();
			for(int i = 0; i < id.length; i++) {
				idArray.put(id[i]);
			}
			params.put("imgId", idArray);
			JSONObject orderDetailParam = new JSONObject();
			orderDetailParam.put("goodsCode", goodsCode);
			params.put("basic", orderDetailParam);
			
			double lng = MyApp.getInstance().getCurrentLng(), lat = MyApp
					.getInstance().getCurrentLat();
			((BwsOrderDetailModel) getModel()).confirmOrder(Action.confirmOrder.name(), mOrderId, params.toString(), lng, lat);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private void onCancelOrder() {
		BwsOrderDetailModel model = (BwsOrderDetailModel) getModel();
		// Sends an empty string as the cancel reason.
		model.carrierCancelOrder(Action.carrierCancelOrder.name(), mOrderId, "");
	}
	
	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.take_pic_ib:
			// A null path means no temporary image location is available, so the camera is not
			// started.
			String path = FileHelper.getTempImagePath();
			if(path != null) {
				// Stored before the camera starts so onSaveInstanceState can keep it if the
				// activity is recreated.
				mGoodsImgPath = path;
				File file = new File(mGoodsImgPath);
				Intent innerIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(file));
				startActivityForResult(innerIntent, REQUEST_PICK_PIC);
			} else {
				Toast.makeText(this, getResources().getString(R.string.check_sdcard), Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.goods_pic_ib:
			Intent intent = new Intent(this, PictureActivity.class);
			// The full-size view opens only when a photo path exists.
			if(!TextUtils.isEmpty(mGoodsImgPath)) {
				intent.putExtra("picturePath", mGoodsImgPath);
				startActivity(intent);
			}
			break;
		case R.id.delete_image_ib:
			// With the path cleared, updateGoodsPhoto takes its empty branch and restores the
			// take-picture controls.
			mGoodsImgPath = null;
			updateGoodsPhoto();
			break;
		default:
			super.onBtnClick(v);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_PICK_PIC:
			// A cancelled or failed capture discards the path, so no stale file counts as a photo.
			if(resultCode == Activity.RESULT_OK) {
				updateGoodsPhoto();
			} else {
				mGoodsImgPath = null;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Makes the UI match mGoodsImgPath. With no path, it recycles any bitmap and shows the
	 * take-picture controls. With a path, a worker thread decodes it through BmpUtil.getBmp and
	 * writes the result back over the same file, and the image is then shown on the UI thread.
	 */
	private void updateGoodsPhoto() {
		Log.i(TAG, "mGoodsPhotoUrl:" + mGoodsImgPath);
		if(TextUtils.isEmpty(mGoodsImgPath)) {
			if(mGoodsBmp != null) {
    			mGoodsBmp.recycle();
    			mGoodsBmp = null;
    		}
			mTakePicBtn.setVisibility(View.VISIBLE);
			mPicInfoTv.setVisibility(View.VISIBLE);
			mGoodsIv.setVisibility(View.GONE);
			mGoodsIv.setImageBitmap(null);
			mDeletePicBtn.setVisibility(View.GONE);
		} else {
			if(mGoodsBmp != null) {
    			mGoodsBmp.recycle();
    			mGoodsBmp = null;
    		}
			mTakePicBtn.setVisibility(View.GONE);
			mPicInfoTv.setVisibility(View.GONE);
			// Scale the photo down and overwrite the file off the UI thread; the flag holds off the
			// recycle in onDestroy until the file is written.
			mGoodsBmpUpdating = true;
			new Thread(new Runnable(){
				@Override
				public void run() {
					Log.i(TAG, "mGoodsImgPath:" + mGoodsImgPath);
					mGoodsBmp = BmpUtil.getBmp(mGoodsImgPath,
							500.0F,
							500.0F, 100);
					BmpUtil.saveBmpAsFile(mGoodsBmp, new File(mGoodsImgPath));
					mGoodsBmpUpdating = false;
					BwsCarrierOrderDetailAcceptedActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mGoodsBmp != null) {
								Log.i(TAG,
										"photo height:" + mGoodsBmp.getHeight());
								mGoodsIv.setVisibility(View.VISIBLE);
								mGoodsIv.setImageBitmap(mGoodsBmp);
								mDeletePicBtn.setVisibility(View.VISIBLE);
							} else {
								// Decoding gave no bitmap: the path is cleared and this method
								// runs again through its empty branch, so the user must take a new
								// picture.
								mGoodsIv.setVisibility(View.GONE);
								mDeletePicBtn.setVisibility(View.GONE);
								mGoodsImgPath = null;
								updateGoodsPhoto();
								Toast.makeText(BwsCarrierOrderDetailAcceptedActivity.this,
										"Picture error", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}
	/**
	 * Set on the UI thread before each worker starts and cleared by the worker once the file is
	 * written.
	 */
	private boolean mGoodsBmpUpdating;
	/**
	 * Writes the current bitmap back to the photo file and posts it as a multipart upload with the
	 * account token, app version and device type. The result returns to handleMessage as
	 * WHAT_POST_SUCC with the response text, or as one of the two error codes.
	 */
	private void uploadImgAndGoodsCode() {
		if(mGoodsImgPath == null) {
			return;
		}
		final SQLOpenHelper helper = SQLOpenHelper
				.getInstance(BwsCarrierOrderDetailAcceptedActivity.this);
		final Account account = helper.getAccount();

		// The progress dialog stays up until handleMessage gets an error or a failed reply, or the
		// confirm request goes out.
		showProgressDialog();
		mGoodsBmpUpdating = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(mGoodsImgPath);
				BmpUtil.saveBmpAsFile(mGoodsBmp, file);
				mGoodsBmpUpdating = false;
				Log.i(TAG, "saveFile:" + file.getPath());
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", account.getToken());
				String versionName = null;
				try {
					versionName = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
					// If the package lookup fails, the version field is simply left out of the
					// form.
					params.put("version", versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				params.put("deviceType", "android");

				String url = AppConst.RequestResource.ACTION_UPLOAD_IMG;
				try {
					String postResult = FileUtil.postFile(url, params,
							file.getPath());
					Message msg = new Message();
					msg.what = WHAT_POST_SUCC;
					msg.obj = postResult;
					mHandler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					mHandler.sendEmptyMessage(WHAT_CLIENT_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(WHAT_IO_ERROR);
					e.printStackTrace();
				}

			}

		}).start();
	}
	@Override
	public void onPostExecuteSuccessful(String action) {
		switch (Action.valueOf(action)) {
		case confirmOrder:
			Intent intent = new Intent(this, BwsCarrierOrderDetailDeliveringActivity.class);
			intent.putExtra("orderid", mOrderId);
			startActivity(intent);
			// finish() does not end this method, so the rename thread below still starts, using
			// mImageId and mGoodsImgPath as they were set earlier.
			finish();
			// Rename the temporary photo to the path keyed by the uploaded image id
			new Thread(new Runnable() {
				@Override
				public void run() {
					// mImageId stays 0 until a successful upload reply sets it, so nothing is
					// renamed without an id.
					if(mImageId > 0) {
						String newFilePath = FileHelper.getOrderImagePath(mImageId);
						File newFile = new File(newFilePath);
						File oldfile = new File(mGoodsImgPath);
						oldfile.renameTo(newFile);
					}
				}
			}).start();
			break;
		case carrierCancelOrder:
			intent = new Intent(this, BwsCarrierOrderDetailCancelledActivity.class);
			intent.putExtra("orderid", mOrderId);
			startActivity(intent);
			finish();
			break;
		}
		super.onPostExecuteSuccessful(action);
	}

	@Override
	public void onPostExecuteFailed(String action, String errorMessage) {
		// Re-enables confirm so the carrier can retry after a failed request.
		mConfirmButton.setEnabled(true);
		super.onPostExecuteFailed(action, errorMessage);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case WHAT_CLIENT_ERROR:
		case WHAT_IO_ERROR:
			dismissProgressDialog();
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
			mConfirmButton.setEnabled(true);
			break;
		case WHAT_POST_SUCC:
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				KDLResponse resp = new KDLResponse(json);
				if (AppConst.errno.RESULT_SUCESS == resp.getErrno()) {

					JSONObject data = json.getJSONObject("data");
					// The photo's id is read from data.pid and wrapped as a one-element array for
					// onConfirmOrder.
					int id = data.getInt("pid");
					int[] ids = new int[1];
					ids[0] = id;
					mImageId = ids[0];
					onConfirmOrder(ids, mGoodsCode.getText().toString());
				} else if (AppConst.errno.RESULT_AUTH_FAIL == resp.getErrno()) {
					dismissProgressDialog();
					mConfirmButton.setEnabled(true);
					// An auth failure sends the user to log in again.
					Util.onAuthFailLogin(BwsCarrierOrderDetailAcceptedActivity.this);
				} else {
					dismissProgressDialog();
					mConfirmButton.setEnabled(true);
				}
			} catch (JSONException e) {
				mConfirmButton.setEnabled(true);
				dismissProgressDialog();
				Toast.makeText(this, R.string.json_parse_exception,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();

			}
			break;
		case WHAT_ELAPSED:
			updateUI();
			break;
		}
		// Returns false after handling every code here, including the ones it acted on.
		return false;
	}

	private void updateUI() {
		// Uses <= because mLeftTime starts negative when the elapsed time already exceeds the
		// timeout, and then it only keeps falling.
		if (mLeftTime <= 0) {
			if (mTimer != null) {
				mTimer.cancel();
			}

			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mHandler.removeMessages(WHAT_ELAPSED);
			mTimingTv.setText(R.string.order_time_out);
		} else {
			// Under an hour the text is mm:ss, printed digit by digit, so 1499 seconds shows as
			// 24:59 and 65 seconds as 01:05.
			if (mLeftTime < 60 * 60) {
				int min = mLeftTime / 60;
				int sec = mLeftTime % 60;
				mTimingTv.setText(String.format("%d%d:%d%d", min / 10,
						min % 10, sec / 10, sec % 10));
			} else {
				// Example: 3725 gives hr 1 and a remainder of 125, so min is 2, sec is 5, and the
				// text is 01:02:05.
				int hr = mLeftTime / (60 * 60);
				int min = (mLeftTime - hr * (60 * 60)) / 60;
				int sec = (mLeftTime - hr * (60 * 60)) % 60;
				mTimingTv.setText(String.format("%d%d:%d%d:%d%d", hr / 10,
						hr % 10, min / 10, min % 10, sec / 10, sec % 10));
			}
		}

	}

}
