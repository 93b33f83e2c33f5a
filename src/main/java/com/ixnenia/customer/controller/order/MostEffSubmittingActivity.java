/*
 * Collects the sender, receiver, goods name, remark and an optional goods photo for one order,
 * then posts the order to the order service. Sender and receiver are picked in
 * AddressListSelectActivity and re-read from SQLOpenHelper by id. The photo is taken by the camera
 * app into a temp path, then rescaled on a worker thread and written back to the same file. With a
 * photo, submitting first uploads the file on a background thread; its result returns through
 * mHandler to handleMessage, which calls subOrder with the returned pid, while without one
 * subOrder runs at once with -1. mGoodsImgPath, mGoodsBmp and mGoodsBmpUpdating are shared between
 * the UI thread and those workers.
 */
package com.ixnenia.customer.controller.order;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.util.BmpUtil;
import com.android.framework.nan.util.FileUtil;
import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.AddressListSelectActivity;
import com.ixnenia.customer.controller.CityInitActivity;
import com.ixnenia.customer.controller.LoginActivity;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.MyContact;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.framework.FileHelper;
import com.ixnenia.framework.activity.PictureActivity;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.model.KDLResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最快送提交订单界面
 */

public class MostEffSubmittingActivity extends CityInitActivity implements Handler.Callback{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so they
	 * must stay distinct. REQUEST_LOGIN has no case there and falls to the default branch.
	 */
	private static final int REQUEST_RECEIVER_SELECT = 1102154;
	private static final int REQUEST_PICK_PIC = 11291609;
	private static final int REQUEST_LOGIN = 12071120;
	private static final int REQUEST_SENDER_SELECT = 12071121;

	/**
	 * Message.what values the upload thread sends to mHandler; handleMessage treats both error
	 * codes alike.
	 */
	private static final int WHAT_CLIENT_ERROR = 12071750;
	private static final int WHAT_IO_ERROR = 12071751;
	private static final int WHAT_POST_SUCC = 12071752;

	/**
	 * Bundle key for mGoodsImgPath across recreation; the contact ids are saved under the literal
	 * keys "senderId" and "receiverId".
	 */
	private static final String GOODS_PHOTO = "goodsPhoto";
	
	private View mSenLayout;
	private TextView mSenName;
	private TextView mSenPhone;
	private TextView mSenAddress;
	private View mRecLayout;
	private TextView mRecName;
	private TextView mRecPhone;
	private TextView mRecAddress;
	private TextView mDestProvinceTv;
	private View mAddSenBtn;
	private View mAddRecBtn;
	/**
	 * Loaded by id from SQLOpenHelper; only the ids are kept in saved state. The submit branch
	 * requires both to be non-null before subOrder dereferences them.
	 */
	private MyContact mSender;
	private MyContact mReceiver;
	private TextView mCourierCompanyTv;
	private View mTakePicBtn;
	private ImageView mGoodsIv;
	private View mDeletePicBtn;
	private View mPicInfoTv;
	private EditText mRemarks;
	private EditText mGoodsName;
	/**
	 * Holds lat and lng from the launching intent and is sent as "location"; a missing extra gives
	 * -1 for that coordinate.
	 */
	private JSONObject mLocObj;
	private View mSubBtn;
	
	/**
	 * Rescaled photo shown in mGoodsIv and written to mGoodsImgPath by worker threads;
	 * mGoodsBmpUpdating is true while a worker may be writing it.
	 */
	private Bitmap mGoodsBmp;
	private boolean mGoodsBmpUpdating;
	
	/**
	 * Both are -1 when the intent lacks the extra; they pass through to the address picker, the
	 * order JSON and OrderDetailNew.
	 */
	private int mDestAreaId;
	private int mCompanyId;
	private String mCompanyPhone;
	
	/**
	 * Null or empty means no photo, which makes submit call subOrder(-1) instead of uploadImg.
	 */
	private String mGoodsImgPath;
	private Handler mHandler;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_order_submitting_eff;
	}

	@Override
	public void onCreated(Bundle savedInstanceState) {
		mGoodsBmpUpdating = false;

		// Reads the order's fixed values from the intent, then binds views; the sender and
		// receiver text is filled by updateSender and updateReceiver, which need cityUtil for the
		// full address.
		final Intent intent = getIntent();
		mCompanyPhone = intent.getStringExtra("phone");
		mCompanyId = intent.getIntExtra("companyId", -1);
		mDestAreaId = intent.getIntExtra("destAreaId", -1);
		Log.i(TAG, "mDestAreaId:" + mDestAreaId);
		// Builds {"lat":..,"lng":..}; a JSONException is only printed.
		try {
			mLocObj = new JSONObject().put("lat",
					intent.getDoubleExtra("lat", -1)).put(
					"lng", intent.getDoubleExtra("lng", -1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mHandler = new Handler(this);
		
		mGoodsName = (EditText) findViewById(R.id.sub_eff_obj_name_et);

		mSenName = (TextView) findViewById(R.id.sub_eff_name_tv);
		mSenPhone = (TextView) findViewById(R.id.sub_eff_phone_tv);
		mSenAddress = (TextView) findViewById(R.id.sub_eff_addr_tv);
		mRecName = (TextView) findViewById(R.id.sub_eff_rec_name_tv);
		mRecPhone = (TextView) findViewById(R.id.sub_eff_rec_phone_tv);
		mRecAddress = (TextView) findViewById(R.id.sub_eff_rec_addr_tv);
		mCourierCompanyTv = (TextView) findViewById(R.id.sub_eff_courier_company_tv);
		mCourierCompanyTv.setText(intent.getStringExtra("companyName"));
		
		mDestProvinceTv = (TextView) findViewById(R.id.sub_eff_province_tv);

		mTakePicBtn = findViewById(R.id.sub_eff_take_pic_ib);
		mDeletePicBtn = findViewById(R.id.sub_eff_delete_ib);
		mGoodsIv = (ImageView) findViewById(R.id.sub_eff_goods_ib);
		mPicInfoTv = findViewById(R.id.sub_eff_pic_info_tv);
		mRemarks = (EditText) findViewById(R.id.sub_eff_comment_et);
		mAddSenBtn = findViewById(R.id.sub_eff_add_sender_btn);
		mAddRecBtn = findViewById(R.id.sub_eff_add_receiver_btn);
		mSenLayout = findViewById(R.id.sub_eff_sender_layout);
		mSenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the launching intent so its extras reach the picker too, adds the current
				// sender id when one exists, and marks the pick with contactType 1.
				Intent senderIntent = new Intent(getIntent());
				senderIntent.setClass(MostEffSubmittingActivity.this, AddressListSelectActivity.class);
				if(mSender != null) {
					senderIntent.putExtra("id", mSender.getId());
				}
				senderIntent.putExtra("contactType", 1);
				startActivityForResult(senderIntent, REQUEST_SENDER_SELECT);
			}
		});
		
		mRecLayout = findViewById(R.id.sub_eff_receiver_layout);
		mRecLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the sender path, but with contactType 0 and destAreaId put explicitly
				// over any copied value.
				Intent receiverIntent = new Intent(getIntent());
				receiverIntent.setClass(MostEffSubmittingActivity.this, AddressListSelectActivity.class);
				if(mReceiver != null) {
					receiverIntent.putExtra("id", mReceiver.getId());
				}
				receiverIntent.putExtra("contactType", 0);
				receiverIntent.putExtra("destAreaId", mDestAreaId);
				startActivityForResult(receiverIntent, REQUEST_RECEIVER_SELECT);
			}
		});
		
		mSubBtn = findViewById(R.id.sub_eff_submit_order);
	}
	
	@Override
	protected void onResume() {
		// Umeng page timing: the same page name must be used in onPageStart here and onPageEnd in
		// onPause.
		MobclickAgent.onPageStart("zfdm_new_page"); // 统计页面
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("zfdm_new_page");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onRestoreInstanceState");
		// Only sets fields and restarts the photo decode; a restored path is decoded again by
		// updateGoodsPhoto. Saved ids of 0 or less are ignored.
		if(savedInstanceState.containsKey(GOODS_PHOTO)) {
			String photoUri = savedInstanceState.getString(GOODS_PHOTO);
			if(photoUri != null) {
				if(!photoUri.isEmpty()) {
					mGoodsImgPath = photoUri;
					updateGoodsPhoto();
				}
			}
		}
		if(savedInstanceState.containsKey("senderId")) {
			int senderId = savedInstanceState.getInt("senderId");
			if(senderId > 0) {
				mSender = SQLOpenHelper.getInstance(this).getContactById(senderId);
			}
		}
		if(savedInstanceState.containsKey("receiverId")) {
			int contactId = savedInstanceState.getInt("receiverId");
			if(contactId > 0) {
				mReceiver = SQLOpenHelper.getInstance(this).getContactById(contactId);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		// Only a non-empty path and non-null contacts are written, so a cleared state restores as
		// missing keys.
		if(mGoodsImgPath != null) {
			if(!mGoodsImgPath.isEmpty()) {
				outState.putString(GOODS_PHOTO, mGoodsImgPath);
			}
		}
		if(mSender != null) {
			outState.putInt("senderId", mSender.getId());
		}
		if(mReceiver != null) {
			outState.putInt("receiverId", mReceiver.getId());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Skipped while the decoding or upload thread is writing this bitmap to disk, so it is not recycled
		// mid-write.
		if(mGoodsBmp != null) {
			if(!mGoodsBmpUpdating) {
				mGoodsBmp.recycle();
				mGoodsBmp = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public String getRightBtnStr() {
		return null;
	}

	@Override
	public String getTitleStr() {
		return getString(R.string.write_order_info);
	}

	@Override
	public void onRightBtnClick() {
	}

	@Override
	public void onBtnClick(View view) {
		Log.i(TAG, "onBtnClick on child");
		switch (view.getId()) {
		// The add buttons start a fresh picker without copying the launching intent or passing a
		// current id; only the receiver picker gets destAreaId.
		case R.id.sub_eff_add_sender_btn:
			Intent senderIntent = new Intent(this, AddressListSelectActivity.class);
			senderIntent.putExtra("contactType", 1);
			startActivityForResult(senderIntent, REQUEST_SENDER_SELECT);
			break;
			
		case R.id.sub_eff_add_receiver_btn:
			Intent receiverIntent;
			receiverIntent = new Intent(this, AddressListSelectActivity.class);
			receiverIntent.putExtra("destAreaId", mDestAreaId);
			receiverIntent.putExtra("contactType", 0);
			startActivityForResult(receiverIntent, REQUEST_RECEIVER_SELECT);
			break;

		case R.id.sub_eff_take_pic_ib: {
			// The path is stored before the camera starts so onActivityResult and
			// onSaveInstanceState can find the file; a null path shows the check_sdcark toast
			// instead.
			String filename = FileHelper.getTempImagePath();
			if (filename != null) {
				mGoodsImgPath = filename;
				File file = new File(filename);
				Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(picIntent, REQUEST_PICK_PIC);
			}else{
				Toast.makeText(this, getResources().getString(R.string.check_sdcark), Toast.LENGTH_SHORT).show();
			}
			break;
		}
			
		case R.id.sub_eff_goods_ib: {
			// Opens PictureActivity on the photo file, passed as a file URI string.
			Intent intent = new Intent(this, PictureActivity.class);
			File file = new File(mGoodsImgPath);
			if (file != null) {
				Uri uri = Uri.fromFile(file);
				if (uri != null) {
					intent.putExtra("pictureUri", uri.toString());
					startActivity(intent);
				}
			}
			break;
		}
			
		case R.id.sub_eff_delete_ib:
			// Clearing the path makes updateGoodsPhoto take its else branch, which recycles the
			// bitmap and shows the take-photo controls again; the file is left on disk.
			mGoodsImgPath = null;
			updateGoodsPhoto();
			break;
			
		case R.id.sub_eff_submit_order:
			MobclickAgent.onEvent(this, "zfdm_new_click_submit");
			// Checks run in order: sender, receiver, non-blank goods name, goods name of at most
			// 50 chars, remark of at most 25 chars, and the first failure toasts and stops. A name
			// of "   " trims to length 0 and is rejected, while the 50 limit counts the untrimmed
			// text.
			if(mSender == null) {
				Toast.makeText(this, "请先选择发件人", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mReceiver == null) {
				Toast.makeText(this, "请选择收件人", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mGoodsName.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, "请输入物品名称", Toast.LENGTH_SHORT).show();
				break;
			} else if(mGoodsName.getText().toString().length() > 50) {
				Toast.makeText(this, R.string.goods_name_most_length_50, Toast.LENGTH_SHORT).show();
				break;
			} else if (mRemarks.getText().toString().length()>25){
				Toast.makeText(this, R.string.comment_most_length_50, Toast.LENGTH_SHORT).show();
				break;
			} else if(mGoodsImgPath == null || mGoodsImgPath.isEmpty()) {
				// 上传订单
				subOrder(-1);
			} else {
				// 上传图片
				//TODO 判断和图像是否有效
				uploadImg();
			}
			break;

		default:
			super.onBtnClick(view);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_PICK_PIC:
			// A cancelled or failed capture drops the path, so a later submit takes the no-photo
			// route.
			if (resultCode == RESULT_OK) {
				updateGoodsPhoto();
			} else {
				mGoodsImgPath = null;
				Toast.makeText(this, getResources().getString(R.string.fail_photo),
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		case REQUEST_RECEIVER_SELECT:
			// The -1 default for a missing "id" is then dropped by the contactId > -1 test in
			// onReceiverSelected.
			if (resultCode == RESULT_OK && intent != null) {
				Log.i(TAG, "receiver id:" + intent.getIntExtra("id", -1));
				onReceiverSelected(intent.getIntExtra("id", -1));
			}
			break;
			
		case REQUEST_SENDER_SELECT:
			if (resultCode == RESULT_OK && intent != null) {
				Log.i(TAG, "sender id:" + intent.getIntExtra("id", -1));
				onSenderSelected(intent.getIntExtra("id", -1));
			}
			break;
			
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Has two states. With a path it hides the take-photo controls, decodes the file on a worker
	 * thread with BmpUtil.getBmp(path, 1000, 1000, 100), and saves the result over the same file,
	 * so any later upload sends the re-encoded image. Without a path it recycles the bitmap and
	 * resets the controls.
	 */
	private void updateGoodsPhoto() {
		Log.i(TAG, "mGoodsPhotoUrl:" + mGoodsImgPath);
		if (mGoodsImgPath != null && !mGoodsImgPath.isEmpty()) {
			if(mGoodsBmp != null) {
				mGoodsBmp.recycle();
				mGoodsBmp = null;
			}
			mTakePicBtn.setVisibility(View.GONE);
			mPicInfoTv.setVisibility(View.GONE);
			mGoodsBmpUpdating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "mGoodsImgPath:" + mGoodsImgPath);
					mGoodsBmp = BmpUtil.getBmp(mGoodsImgPath, 1000, 1000, 100);
					BmpUtil.saveBmpAsFile(mGoodsBmp, new File(mGoodsImgPath));
					mGoodsBmpUpdating = false;
					// View changes must run on the UI thread, so the result is posted back here.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(mGoodsBmp != null) {
								Log.i(TAG, "photo height:" + mGoodsBmp.getHeight());
								mGoodsIv.setVisibility(View.VISIBLE);
								mGoodsIv.setImageBitmap(mGoodsBmp);
								mDeletePicBtn.setVisibility(View.VISIBLE);
							} else {
								mGoodsIv.setVisibility(View.GONE);
								mDeletePicBtn.setVisibility(View.GONE);
								mGoodsImgPath = null;
								updateGoodsPhoto();
								Toast.makeText(MostEffSubmittingActivity.this, "Picture error", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		} else {
			if(mGoodsBmp != null) {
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

	private void onSenderSelected(final int contactId) {
		// Any id from 0 up is looked up; updateSender then shows the add button instead of the
		// panel if mSender ends up null.
		if(contactId > -1) {
			mSender = SQLOpenHelper.getInstance(this)
					.getContactById(contactId);
			updateSender();
		}
	}

	private void onReceiverSelected(final int contactId) {
		if(contactId > -1) {
			mReceiver = SQLOpenHelper.getInstance(this)
					.getContactById(contactId);
			updateReceiver();
		}
	}

	/**
	 * With no stored account it opens LoginActivity and posts nothing. Otherwise it disables
	 * submit and shows progress, then on a worker thread saves mGoodsBmp to the file and posts it
	 * with token, version and deviceType. The result goes to mHandler, and the button is
	 * re-enabled by handleMessage or by subOrder's callbacks.
	 */
	private void uploadImg() {
		if (mGoodsImgPath != null) {
			SQLOpenHelper sqlHelper = SQLOpenHelper
					.getInstance(this);
			final Account acount = sqlHelper.getAccount();
			if (acount == null) {
				startActivityForResult(
						new Intent(MostEffSubmittingActivity.this,
								LoginActivity.class), REQUEST_LOGIN);
			} else {
				mSubBtn.setEnabled(false);
				showProgressDialog();
				// Set before the worker starts, so onDestroy skips recycling while saveBmpAsFile
				// may still be using the bitmap.
				mGoodsBmpUpdating = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						File file = new File(mGoodsImgPath);
						BmpUtil.saveBmpAsFile(mGoodsBmp, file);
						mGoodsBmpUpdating = false;
						Log.i(TAG, "saveFile:" + file.getPath());

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", acount.getToken());
						try {
							// If the package lookup fails, "version" is left out and the upload
							// still proceeds.
							params.put("version",
									MostEffSubmittingActivity.this
											.getPackageManager().getPackageInfo(
													getPackageName(), 0).versionName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						params.put("deviceType", "android");
						try {
							String postResult = FileUtil.postFile(
									HttpConst.RequestResource.ACTION_UPLOAD_IMG, params,
									file.getPath());
							// mHandler was built on the UI thread in onCreated, so handleMessage
							// runs there and may touch views.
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
	 * pid is the image id from the upload, or -1 for no photo; only pid > 0 adds "imgId" and
	 * renames the file after success. It is called from the submit branch or from handleMessage,
	 * both on the UI thread.
	 */
	private void subOrder(final int pid) {
		final SQLOpenHelper sqlHelper = SQLOpenHelper
				.getInstance(this);
		Account acount = sqlHelper.getAccount();
		// Progress is dismissed and the button re-enabled here because the upload path may already
		// have changed them.
		if (acount == null) {
			startActivityForResult(
					new Intent(MostEffSubmittingActivity.this,
							LoginActivity.class), REQUEST_LOGIN);
			dismissProgressDialog();
			mSubBtn.setEnabled(true);
		} else {
			// Sends location, sender and receiver (name, phone, full address from cityUtil), goods
			// name, comment, companyId and destAreaId.
			JSONObject infoObj = new JSONObject();
			try {
				infoObj
				.put("location",mLocObj)
				.put("sender",
						new JSONObject()
								.put("name", mSender.getName())
								.put("phone", mSender.getPhone())
								.put("address",
										mSender.getFullAddress(cityUtil)))
				.put("receiver",
						new JSONObject()
								.put("name", mReceiver.getName())
								.put("phone", mReceiver.getPhone())
								.put("address",
										mReceiver.getFullAddress(cityUtil)))
				.put("goods", new JSONObject().put("name", mGoodsName.getText().toString()))
				.put("comment", mRemarks.getText().toString())
				.put("companyId", mCompanyId)
				.put("destAreaId", mDestAreaId);
				if (pid>0) {
					infoObj.put("imgId", pid);
				}

				// Util.createReqParams builds the base params from the account; the order JSON
				// goes as the string field "info" with type 2.
				RequestParams params = Util.createReqParams(acount);
				params.put("info", infoObj.toString());
				params.put("type", 2);
				Log.i(TAG, "subOrder params:" + params.toString());

				AsyncHttpClient client = new AsyncHttpClient();
				// 10 * 1000 = 10000 ms timeout.
				client.setTimeout(10 * 1000);
				showProgressDialog();
				client.post(HttpConst.RequestOrder.ACTION_SEND_ORDER, params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								Log.i(TAG, "onSuccess:" + response.toString());
								mSubBtn.setEnabled(true);
								dismissProgressDialog();
								try {
									// "data" is read only when Util.handleRspError returns false.
									if (!Util.handleRspError(
											MostEffSubmittingActivity.this, response)) {
										JSONObject result = response
												.getJSONObject("data");

										Intent intent = new Intent(MostEffSubmittingActivity.this
												.getIntent());
										intent.setClass(MostEffSubmittingActivity.this,
												OrderDetailNew.class);
										intent.putExtra("orderid",
												result.getInt("orderid"));
										intent.putExtra("companyId", mCompanyId);
										intent.putExtra("phone", mCompanyPhone);
										intent.putExtra("destAreaId", mDestAreaId);
										// Moves the photo from its temp path to
										// FileHelper.getOrderImagePath(pid) on a separate thread;
										// the renameTo result is not checked.
										new Thread(new Runnable() {
											@Override
											public void run() {
												if (pid > 0) {
													//重命名图片
													String newFilePath = FileHelper.getOrderImagePath(pid);
													File newFile = new File(newFilePath);
													File oldfile = new File(mGoodsImgPath);
													oldfile.renameTo(newFile);
												}
											}
										}).start();
										
										startActivity(intent);
										setResult(RESULT_OK);
										finish();
									}
									
								} catch (Exception e) {
									// Any exception while reading data.orderid shows
									// json_parse_exception and keeps this screen open, with the
									// button already re-enabled above.
									Toast.makeText(MostEffSubmittingActivity.this,
											R.string.json_parse_exception,
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
								super.onSuccess(statusCode, headers, response);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								Log.i(TAG, "onFailure:" + statusCode);
								// A JSON error body or a transport failure shows check_network and
								// re-enables submit.
								dismissProgressDialog();
								mSubBtn.setEnabled(true);
								Toast.makeText(MostEffSubmittingActivity.this,
										R.string.check_network, Toast.LENGTH_SHORT)
										.show();
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// A body that is not JSON ends the wait as a network failure.
								Log.i(TAG,
										"onFailure 1:" + statusCode + responseString);
								dismissProgressDialog();
								mSubBtn.setEnabled(true);
								super.onFailure(statusCode, headers, responseString,
										throwable);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								// The JSONArray variant only logs before the library's default
								// handling.
								Log.i(TAG, "onFailure 2:" + statusCode);
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
							}
				});
			} catch (JSONException e) {
				Toast.makeText(this,
						R.string.json_combine_exception, Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCityLoaded() {
		// Fills sender, receiver and destination name once cityUtil is ready, since getFullAddress
		// and getPlaceName need it.
		updateSender();
		updateReceiver();
		mDestProvinceTv.setText(cityUtil.getPlaceName(mDestAreaId));
	}
	
	/**
	 * Shows either the filled sender panel or the add button, never both.
	 */
	private void updateSender() {
		if(mSender == null) {
			mSenLayout.setVisibility(View.GONE);
			mAddSenBtn.setVisibility(View.VISIBLE);
		} else {
			mSenName.setText(mSender.getName());
			mSenPhone.setText(mSender.getPhone());
			mSenAddress.setText(mSender.getFullAddress(cityUtil));
			mSenLayout.setVisibility(View.VISIBLE);
			mAddSenBtn.setVisibility(View.GONE);
		}
	}
	
	private void updateReceiver() {
		// Mirrors updateSender for the receiver views.
		if(mReceiver == null) {
			mRecLayout.setVisibility(View.GONE);
			mAddRecBtn.setVisibility(View.VISIBLE);
		} else {
			mRecName.setText(mReceiver.getName());
			mRecPhone.setText(mReceiver.getPhone());
			mRecAddress.setText(mReceiver.getFullAddress(cityUtil));
			mRecLayout.setVisibility(View.VISIBLE);
			mAddRecBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_IO_ERROR:
		case WHAT_CLIENT_ERROR:
			dismissProgressDialog();
			Toast.makeText(MostEffSubmittingActivity.this,
					R.string.network_error, Toast.LENGTH_SHORT)
					.show();
			mSubBtn.setEnabled(true);
			break;
			
		case WHAT_POST_SUCC:
			JSONObject response;
			try {
				response = new JSONObject((String)msg.obj);
				KDLResponse resp = new KDLResponse(response);
				resp.getErrno();
				// Errno 1 reads data.pid and calls subOrder, so the progress dialog stays up
				// through the order post; errno 103101001 hands off to Util.onAuthFailLogin; any
				// other errno just ends the wait.
				if (1 == resp.getErrno()) {
					subOrder(response.getJSONObject("data").getInt("pid"));
				}else if( 103101001 == resp.getErrno()) {
					dismissProgressDialog();
					mSubBtn.setEnabled(true);
					Util.onAuthFailLogin(MostEffSubmittingActivity.this);
				}else{
					
					dismissProgressDialog();
					mSubBtn.setEnabled(true);
				}
			} catch (JSONException e) {
				// Unparseable upload output re-enables submit and shows json_parse_exception.
				mSubBtn.setEnabled(true);
				dismissProgressDialog();
				Toast.makeText(MostEffSubmittingActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
			
		default:
			break;
		}
		// Returning false makes the Handler also call its own handleMessage, which for a plain
		// Handler does nothing.
		return false;
	}
}
