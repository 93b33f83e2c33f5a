/*
 * Collects the goods details for a same-city delivery order, checks them and submits the order.
 * The sender, receiver, weight, distance, price, value cap and pickup window arrive as intent
 * extras. An optional goods photo is taken with the camera into a temp file, shrunk on a worker
 * thread and written back over that file. With a photo, a worker thread uploads the file and
 * passes the raw reply through mHandler to handleMessage, which calls subOrder with the returned
 * image id; without one, subOrder runs at once with -1. The volatile mGoodsBmpUpdating flag,
 * shared by worker threads and the main thread, keeps onDestroy from recycling the bitmap while a
 * worker is saving it.
 */
package com.ixnenia.customer.module.bws;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.util.BmpUtil;
import com.android.framework.nan.util.FileUtil;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.KDLCustomerModel;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.address.bwsAddress.BwsContact;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.FileHelper;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.activity.PictureActivity;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.model.KDLResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback so worker-thread results land in handleMessage on the main
 * thread, and as the listener for the time picker.
 */
public class BwsCustomerSubmitOrderActivity extends TitleActivity
		implements Handler.Callback, TimePickerDialog.OnTimeSetListener {
	public enum Action {
	}

	/**
	 * Shared by show() and the restore lookup in onCreated; both must use the same tag to find a
	 * picker that survived recreation.
	 */
	public static final String TIMEPICKER_TAG = "timepicker";

	private static final String TAG = "BwsCustomerSubmitOrderActivity";

	/**
	 * Message codes sent from the upload thread to mHandler; both error codes get the same
	 * handling in handleMessage.
	 */
	private static final int WHAT_CLIENT_ERROR = 12071750;
	private static final int WHAT_IO_ERROR = 12071751;
	private static final int WHAT_POST_SUCC = 12071752;

	/**
	 * Request codes for startActivityForResult; only REQUEST_PICK_PIC is matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_PICK_PIC = 11291609;
	private static final int REQUEST_LOGIN = 12071120;

	/**
	 * Bundle key that carries mGoodsImgPath across recreation.
	 */
	private static final String GOODS_PHOTO = "goodsPhoto";

	private EditText mGoodsName;
	private EditText mRemarks;
	private EditText mGoodsValue;
	private TextView mAppointmentTakeTimeTv;
	private View mTakePicBtn;
	private View mDeletePicBtn;
	private View mPicInfoTv;
	private ImageView mGoodsIv;

	/**
	 * Temp file the camera writes into. It is set before the camera starts, and every photo step
	 * reads it; null or empty means no photo.
	 */
	private String mGoodsImgPath;
	private Bitmap mGoodsBmp;
	/**
	 * True while a worker thread decodes or saves mGoodsBmp. It is volatile because worker threads
	 * write it and onDestroy reads it on the main thread.
	 */
	private volatile boolean mGoodsBmpUpdating;

	/**
	 * Read only once, to give the time picker the current hour and minute as its start.
	 */
	private Calendar mCalendar;

	private float mGoodsWeightValue;
	/**
	 * Filled from the value field at submit time. It keeps its previous value when the field is
	 * empty, but the empty-field check catches that case first.
	 */
	private float mGoodsValueValue;

	private BwsContact mSender;
	private BwsContact mReceiver;

	private long mDistance;
	private float mGoodsPay;
	/**
	 * Upper bound on declared value. Without the extra it defaults to 0, and every positive value
	 * then fails the maximum check.
	 */
	private float mGoodsMaximumValue;

	/**
	 * Bounds for the pickup time, compared with the chosen time by Util.compareTime in onTimeSet.
	 */
	private String mMaxAppointmentTake;
	private String mMinAppointmentTake;

	/**
	 * Created on the main thread in onCreated, so messages sent from the upload thread are handled
	 * there.
	 */
	private Handler mHandler;

	private TimePickerDialog mTimePickerDialog;

	@Override
	public int getLayoutId() {
		return R.layout.activity_bws_customer_submit_order;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mSender = (BwsContact) intent.getParcelableExtra("bwsSender");
		mReceiver = (BwsContact) intent.getParcelableExtra("bwsReceiver");
		mGoodsWeightValue = intent.getFloatExtra("bwsGoodsWeight", 0);
		mDistance = intent.getLongExtra("bwsDistance", 0);
		mGoodsPay = intent.getFloatExtra("bwsGoodsPay", 0);
		mGoodsMaximumValue = intent.getFloatExtra("bwsMaximumValue", 0);
		mMaxAppointmentTake = intent.getStringExtra("bwsMaxAppointmentTake");
		mMinAppointmentTake = intent.getStringExtra("bwsMinAppointmentTake");
		onCreated(savedInstanceState);
	}

	@Override
	public String getRightBtnStr() {
		return "";
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.bws_send_within_city);
	}

	@Override
	public void onRightBtnClick() {

	}

	/**
	 * Fills the read-only summary and wires the input views; it must run after onCreateInit has
	 * read the extras.
	 */
	public void onCreated(Bundle savedInstanceState) {
		if (mSender != null) {
			((TextView) findViewById(R.id.sender_address_tv)).setText(mSender
					.getAddress());
		}
		if (mReceiver != null) {
			((TextView) findViewById(R.id.receiver_address_tv))
					.setText(mReceiver.getAddress());
		}
		((TextView) findViewById(R.id.distance_tv)).setText(getString(
				R.string.bws_distance_short_prefix)
				+ mDistance + getString(R.string.bws_distance_suffix));
		((TextView) findViewById(R.id.weight_tv))
				.setText(getString(R.string.bws_goods_weight_short_prefix)
						+ mGoodsWeightValue
						+ getString(R.string.bws_goods_weight_suffix));
		((TextView) findViewById(R.id.pay_tv)).setText(getString(
				R.string.bws_pay_price_short) + mGoodsPay
				+ getString(R.string.yuan));

		mGoodsBmpUpdating = false;
		mHandler = new Handler(this);

		mAppointmentTakeTimeTv = (TextView) findViewById(R.id.appointment_take_time_tv);

		mGoodsName = (EditText) findViewById(R.id.sub_eff_obj_name_et);
		mGoodsValue = (EditText) findViewById(R.id.goods_value_et);
		mTakePicBtn = findViewById(R.id.sub_eff_take_pic_ib);
		mDeletePicBtn = findViewById(R.id.sub_eff_delete_ib);
		mGoodsIv = (ImageView) findViewById(R.id.sub_eff_goods_ib);
		mPicInfoTv = findViewById(R.id.sub_eff_pic_info_tv);
		mRemarks = (EditText) findViewById(R.id.sub_eff_comment_et);

		mCalendar = Calendar.getInstance();
		// The picker opens in 24-hour mode at the current time; its result arrives in onTimeSet.
		mTimePickerDialog = TimePickerDialog.newInstance(this,
				mCalendar.get(Calendar.HOUR_OF_DAY),
				mCalendar.get(Calendar.MINUTE), true, false);
		// After recreation, restores the photo path saved in onSaveInstanceState. A picker
		// fragment restored by the FragmentManager is found by tag and given this new instance as
		// listener, since its old listener was the destroyed activity.
		if (savedInstanceState != null) {
			mGoodsImgPath = savedInstanceState.getString(GOODS_PHOTO);
			TimePickerDialog tpd = (TimePickerDialog) getFragmentManager()
					.findFragmentByTag(TIMEPICKER_TAG);
			if (tpd != null) {
				tpd.setOnTimeSetListener(this);
			}
		}
	}

	@Override
	protected void onResume() {
		// Analytics page start here and page end in onPause use the same page name, so each visit
		// is paired.
		MobclickAgent.onPageStart("zfdm_new_page");
		MobclickAgent.onResume(BwsCustomerSubmitOrderActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("zfdm_new_page");
		MobclickAgent.onPause(BwsCustomerSubmitOrderActivity.this);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance; the path it writes to comes back in onCreated.
		outState.putString(GOODS_PHOTO, mGoodsImgPath);
	}

	@Override
	protected void onDestroy() {
		// The bitmap is skipped while the decoding or upload thread is writing it to disk
		// (mGoodsBmpUpdating), so recycling cannot happen in the middle of saveBmpAsFile.
		if (mGoodsBmp != null && !mGoodsBmpUpdating && !mGoodsBmp.isRecycled()) {
			mGoodsBmp.recycle();
			mGoodsBmp = null;
		}
		super.onDestroy();
	}

	@Override
	protected KDLCustomerModel createModel() {
		return new BwsCustomerSubmitOrderModel(this);
	}

	@Override
	public void onBtnClick(View view) {
		Log.i(TAG, "onBtnClick on child");
		switch (view.getId()) {
		case R.id.appointment_take_time_tv:
			mTimePickerDialog.setVibrate(false);
			mTimePickerDialog.setCloseOnSingleTapMinute(true);
			mTimePickerDialog.show(getFragmentManager(), TIMEPICKER_TAG);
			break;
		case R.id.sub_eff_take_pic_ib:
			// The path is stored before the camera starts so onActivityResult and a recreated
			// instance know where the photo went. A null path means no usable storage, and only a
			// toast is shown.
			String filename = FileHelper.getTempImagePath();
			if (filename != null) {
				mGoodsImgPath = filename;
				File file = new File(filename);
				// 激活照相
				Intent picIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				picIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
				startActivityForResult(picIntent, REQUEST_PICK_PIC);
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.check_sdcard),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.sub_eff_goods_ib:
			Intent intent = new Intent(this, PictureActivity.class);
			// The preview opens only when a photo path exists.
			if (!TextUtils.isEmpty(mGoodsImgPath)) {
				intent.putExtra("picturePath", mGoodsImgPath);
				startActivity(intent);
			}
			break;
		case R.id.sub_eff_delete_ib:
			// Clearing the path first makes updateGoodsPhoto take its no-photo branch; the temp
			// file itself stays on disk.
			mGoodsImgPath = null;
			updateGoodsPhoto();
			break;
		case R.id.sub_eff_submit_order:
			MobclickAgent.onEvent(this, "bws_submit_order");
			// A parse failure becomes 0 so the minimum-value check rejects it, e.g. input "abc"
			// gives 0 and the minimum toast.
			if (mGoodsValue.getText().toString().trim().length() > 0) {
				try {
					mGoodsValueValue = Float.parseFloat(mGoodsValue.getText()
							.toString().trim());
				} catch (NumberFormatException e) {
					mGoodsValueValue = 0;
				}
			}
			// Checks run in order and only the first failure is shown. The 50-character limits on
			// name and remarks count untrimmed text, while emptiness is judged after trimming.
			// Example: with a maximum of 2000.0, input 2500 fails the maximum check and the toast
			// shows 2000 as an int.
			if (mGoodsName.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, R.string.input_goods_name_prompt,
						Toast.LENGTH_SHORT).show();
			} else if (mGoodsName.getText().toString().length() > 50) {
				Toast.makeText(this, R.string.goods_name_most_length_50,
						Toast.LENGTH_SHORT).show();
			} else if (mGoodsValue.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, R.string.input_goods_value_prompt,
						Toast.LENGTH_SHORT).show();
			} else if (mGoodsValueValue <= 0) {
				Toast.makeText(this, R.string.bws_exceed_minimum_value,
						Toast.LENGTH_SHORT).show();
			} else if (mGoodsValueValue > mGoodsMaximumValue) {
				Toast.makeText(
						this,
						String.format(
								getString(R.string.bws_exceed_maximum_value),
								(int) mGoodsMaximumValue), Toast.LENGTH_SHORT)
						.show();
			} else if (mRemarks.getText().toString().length() > 50) {
				Toast.makeText(this, R.string.comment_most_length_50,
						Toast.LENGTH_SHORT).show();
			} else {
				// With a photo the upload goes first, and subOrder runs later from handleMessage
				// with the returned id; otherwise -1 marks that there is no image.
				if (!TextUtils.isEmpty(mGoodsImgPath)) {
					uploadImgAndSubOrder();
				} else {
					subOrder(-1);
				}
			}
			break;
		default:
			super.onBtnClick(view);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case REQUEST_PICK_PIC:
			// On cancel the path set before the camera started is dropped, so the unused temp path
			// is not treated as a photo.
			if (resultCode == Activity.RESULT_OK) {
				updateGoodsPhoto();
			} else {
				mGoodsImgPath = null;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onPostExecuteSuccessful(String action) {
		switch (Action.valueOf(action)) {
		}
	}

	@Override
	public void onPostExecuteFailed(String action, String errorMessage) {
		switch (Action.valueOf(action)) {
		}
	}

	/**
	 * With a non-empty path, the old bitmap is freed and the photo is decoded off the main thread
	 * with 500 and 500 as size arguments. The result is written back over the same file, so a
	 * later upload sends the reduced image. Views change only on the UI thread. A null decode
	 * clears the path, returns to the no-photo state and shows a toast. With an empty path, the
	 * screen returns to the no-photo state.
	 */
	private void updateGoodsPhoto() {
		Log.i(TAG, "mGoodsPhotoUrl:" + mGoodsImgPath);
		if (mGoodsImgPath != null && !mGoodsImgPath.isEmpty()) {
			if (mGoodsBmp != null && !mGoodsBmp.isRecycled()) {
				mGoodsBmp.recycle();
				mGoodsBmp = null;
			}
			// The take button and hint hide at once; the image view appears only after decoding
			// finishes.
			mTakePicBtn.setVisibility(View.GONE);
			mPicInfoTv.setVisibility(View.GONE);
			// Set before the thread starts so onDestroy cannot recycle while decoding is pending.
			mGoodsBmpUpdating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "mGoodsImgPath:" + mGoodsImgPath);
					mGoodsBmp = BmpUtil.getBmp(mGoodsImgPath, 500f, 500f, 100);
					BmpUtil.saveBmpAsFile(mGoodsBmp, new File(mGoodsImgPath));
					// Cleared right after the save, before the UI update is queued.
					mGoodsBmpUpdating = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mGoodsBmp != null) {
								Log.i(TAG,
										"photo height:" + mGoodsBmp.getHeight());
								mGoodsIv.setVisibility(View.VISIBLE);
								mGoodsIv.setImageBitmap(mGoodsBmp);
								mDeletePicBtn.setVisibility(View.VISIBLE);
							} else {
								mGoodsIv.setVisibility(View.GONE);
								mDeletePicBtn.setVisibility(View.GONE);
								// Calling itself with the path cleared reuses the empty-path
								// branch to reset every view.
								mGoodsImgPath = null;
								updateGoodsPhoto();
								Toast.makeText(
										BwsCustomerSubmitOrderActivity.this,
										"Picture error", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
			}).start();
		} else {
			if (mGoodsBmp != null && !mGoodsBmp.isRecycled()) {
				mGoodsBmp.recycle();
				mGoodsBmp = null;
			}
			mTakePicBtn.setVisibility(View.VISIBLE);
			mPicInfoTv.setVisibility(View.VISIBLE);
			mGoodsIv.setVisibility(View.GONE);
			mGoodsIv.setImageBitmap(null);
			mDeletePicBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs only from the submit path with a photo. Without a stored account it resets app state
	 * and opens login instead of uploading; otherwise a worker thread does the blocking upload and
	 * hands the outcome to handleMessage.
	 */
	private void uploadImgAndSubOrder() {
		if (mGoodsImgPath != null) {
			final SQLOpenHelper sqlHelper = SQLOpenHelper
					.getInstance(BwsCustomerSubmitOrderActivity.this);
			final Account account = sqlHelper.getAccount();
			if (account == null) {
				KDLApplication.resetVariables();
				startActivityForResult(new Intent(this, LoginActivity.class),
						REQUEST_LOGIN);
			} else {
				showProgressDialog();
				// Holds off the recycle in onDestroy while the save below runs.
				mGoodsBmpUpdating = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						File file = new File(mGoodsImgPath);
						// Writes the current bitmap over the temp file again, so the file sent is
						// the decoded image.
						BmpUtil.saveBmpAsFile(mGoodsBmp, file);
						mGoodsBmpUpdating = false;
						Log.i(TAG, "saveFile:" + file.getPath());
						HashMap<String, String> params = new HashMap<String, String>();
						// Form fields sent with the file: token, app version (left out if the
						// package lookup fails) and a fixed device type.
						params.put("token", account.getToken());
						try {
							PackageInfo packageInfo = getPackageManager()
									.getPackageInfo(getPackageName(), 0);
							params.put("version", packageInfo.versionName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						params.put("deviceType", "android");
						try {
							// postFile blocks, which is why this runs off the main thread. Its raw
							// reply string reaches handleMessage as msg.obj, and each exception
							// maps to its own error code.
							String postResult = FileUtil
									.postFile(
											AppConst.RequestResource.ACTION_UPLOAD_IMG,
											params, file.getPath());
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
		}
	}

	/**
	 * An imageId above 0 is attached as the goods image; -1 or any other non-positive id leaves it
	 * out. As in the upload, the user is sent to login when no account is stored.
	 */
	private void subOrder(final int imageId) {
		final SQLOpenHelper sqlHelper = SQLOpenHelper
				.getInstance(BwsCustomerSubmitOrderActivity.this);
		final Account account = sqlHelper.getAccount();
		if (account == null) {
			KDLApplication.resetVariables();
			startActivityForResult(new Intent(this, LoginActivity.class),
					REQUEST_LOGIN);
		} else {
			// Builds the info JSON. It holds price, sender and receiver (name, phone, address,
			// lng, lat, or an empty object when the contact is null), goods (trimmed name, weight,
			// value, optional imgId), a trimmed comment and an optional appointment.
			JSONObject infoObj = new JSONObject();
			try {
				infoObj.put("price", mGoodsPay);
				JSONObject senderObject = new JSONObject();
				if (mSender != null) {
					senderObject.put("name", mSender.getName());
					senderObject.put("phone", mSender.getPhone());
					senderObject.put("address", mSender.getAddress());
					senderObject.put("lng", mSender.getLng());
					senderObject.put("lat", mSender.getLat());
				}
				infoObj.put("sender", senderObject);
				JSONObject receiverObject = new JSONObject();
				if (mReceiver != null) {
					receiverObject.put("name", mReceiver.getName());
					receiverObject.put("phone", mReceiver.getPhone());
					receiverObject.put("address", mReceiver.getAddress());
					receiverObject.put("lng", mReceiver.getLng());
					receiverObject.put("lat", mReceiver.getLat());
				}
				infoObj.put("receiver", receiverObject);
				JSONObject goodsObject = new JSONObject();
				goodsObject.put("name", mGoodsName.getText().toString().trim());
				goodsObject.put("weight", mGoodsWeightValue);
				goodsObject.put("value", mGoodsValueValue);
				if (imageId > 0) {
					goodsObject.put("imgId", imageId);
				}
				infoObj.put("goods", goodsObject);
				infoObj.put("comment", mRemarks.getText().toString().trim());
				String appointTakeTimeStr = mAppointmentTakeTimeTv.getText()
						.toString().trim();
				// The pickup time is sent only when the label differs from the hint. onTimeSet
				// puts the hint back after any out-of-range choice, so rejected times never reach
				// the request.
				if (!appointTakeTimeStr
						.equals(getString(R.string.bws_appointment_take_time_hint))) {
					JSONObject appointmentObject = new JSONObject();
					appointmentObject.put("takeTime", appointTakeTimeStr);
					infoObj.put("appointment", appointmentObject);
				}

				// info travels as one string field next to the fields createReqParams builds from
				// the account.
				RequestParams params = Util.createReqParams(account);
				params.put("info", infoObj.toString());
				Log.i(TAG, "subOrder params:" + params.toString());
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(AppConst.HTTP_OUT_TIME);

				showProgressDialog();
				String requestUrl = AppConst.RequestBws.ACTION_SEND_ORDER;
				client.post(requestUrl, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i(TAG, "onSuccess:" + response.toString());
						dismissProgressDialog();
						try {
							// Proceeds only when handleRspError returns false. The reply's data
							// object must hold orderid and timeout, which the detail screen
							// receives before this one finishes.
							if (!Util.handleRspError(
									BwsCustomerSubmitOrderActivity.this, response)) {
								JSONObject result = response.getJSONObject("data");
								int orderId = result.getInt("orderid");
								int timeout = result.getInt("timeout");
								Intent intent = new Intent(
										BwsCustomerSubmitOrderActivity.this,
										BwsCustomerOrderDetailNewActivity.class);
								intent.putExtra("orderid", orderId);
								intent.putExtra("timeout", timeout);
								startActivity(intent);
								finish();

								// After the order succeeds, the uploaded temp photo is renamed on
								// a worker thread to the path FileHelper gives for that image id.
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (imageId > 0) {
											String newFilePath = FileHelper
													.getOrderImagePath(imageId);
											File newFile = new File(newFilePath);
											File oldfile = new File(mGoodsImgPath);
											oldfile.renameTo(newFile);
											mGoodsImgPath = null;
										}
									}
								}).start();

							}
						} catch (Exception e) {
							// Any exception while reading the reply, including an absent key, ends
							// in the parse-error toast.
							Toast.makeText(BwsCustomerSubmitOrderActivity.this,
									R.string.json_parse_exception,
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					// Only this JSON-object failure shows the network toast; the string and array
					// variants below just close the progress dialog.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.i(TAG, "onFailure:" + statusCode);
						dismissProgressDialog();
						Toast.makeText(BwsCustomerSubmitOrderActivity.this,
								R.string.check_network, Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.i(TAG, "onFailure 1:" + statusCode + responseString);
						dismissProgressDialog();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						Log.i(TAG, "onFailure 2:" + statusCode);
						dismissProgressDialog();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
			} catch (JSONException e1) {
				// A failure while building the JSON happens before the request is sent.
				dismissProgressDialog();
				Toast.makeText(this, R.string.json_combine_exception,
						Toast.LENGTH_SHORT).show();
				e1.printStackTrace();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_IO_ERROR:
		case WHAT_CLIENT_ERROR:
			dismissProgressDialog();
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
			break;
		case WHAT_POST_SUCC:
			JSONObject response;
			try {
				// The upload reply is judged by its errno. Success reads data.pid and passes it to
				// subOrder, which shows its own progress dialog; an auth failure goes to
				// Util.onAuthFailLogin; any other errno only closes the dialog, with no message.
				response = new JSONObject((String) msg.obj);
				KDLResponse resp = new KDLResponse(response);
				if (AppConst.errno.RESULT_SUCESS == resp.getErrno()) {
					dismissProgressDialog();
					JSONObject data = response.getJSONObject("data");
					int imageId = data .getInt("pid");
					subOrder(imageId);
				} else if (resp.getErrno() == AppConst.errno.RESULT_AUTH_FAIL) {
					dismissProgressDialog();
					Util.onAuthFailLogin(this);
				} else {
					dismissProgressDialog();
				}
			} catch (JSONException e) {
				dismissProgressDialog();
				Toast.makeText(this, R.string.json_parse_exception,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		}
		return false;
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, String todayOrTomorrow,
			int hourOfDay, int minute) {

		Calendar calendar = Calendar.getInstance();

		StringBuilder builder = new StringBuilder();
		StringBuilder tempbuilder = new StringBuilder();
		// Today's date is built from the calendar fields without zero padding, e.g. month index 0
		// plus 1 gives "1". The next-day branch parses it and reformats it through yyyy-MM-dd, so
		// that form is padded.
		tempbuilder.append(calendar.get(Calendar.YEAR)).append("-")
				.append(calendar.get(Calendar.MONTH) + 1).append("-")
				.append(calendar.get(Calendar.DAY_OF_MONTH));
		// The picker's day label is matched against two fixed strings, and the second one adds a
		// day. Any other label leaves out the date, so only the time is kept.
		if (todayOrTomorrow.equals("今天")) {
			builder.append(tempbuilder.toString()).append(" ");
		} else if (todayOrTomorrow.equals("明天")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Parsing and then adding one day lets the calendar roll over at month and year
				// ends.
				calendar.setTime(sdf.parse(tempbuilder.toString()));
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				builder.append(sdf.format(calendar.getTime())).append(" ");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Hour and minute are padded to two digits, e.g. 9 and 5 give "09:05".
		if (hourOfDay < 10)
			builder.append("0").append(hourOfDay);
		else
			builder.append(hourOfDay);

		builder.append(":");

		if (minute < 10)
			builder.append("0").append(minute);
		else
			builder.append(minute);

		String selectTimeStr = builder.toString();
		// A compareTime result of -1 is taken as earlier than the minimum, and 1 as later than the
		// maximum. Either case shows a toast naming the bound and resets the label to the hint.
		if (Util.compareTime(selectTimeStr, mMinAppointmentTake) == -1) {
			Toast.makeText(
					this,
					String.format(
							getString(R.string.bws_appointment_take_time_before_min),
							 mMinAppointmentTake),
					Toast.LENGTH_SHORT).show();
			mAppointmentTakeTimeTv
					.setText(getString(R.string.bws_appointment_take_time_hint));
		} else if (Util.compareTime(selectTimeStr, mMaxAppointmentTake) == 1) {
			Toast.makeText(
					this,
					String.format(
							getString(R.string.bws_appointment_take_time_after_max), 
							mMaxAppointmentTake),
					Toast.LENGTH_SHORT).show();
			mAppointmentTakeTimeTv
					.setText(getString(R.string.bws_appointment_take_time_hint));
		} else {
			mAppointmentTakeTimeTv.setText(selectTimeStr);
		}

	}
}
