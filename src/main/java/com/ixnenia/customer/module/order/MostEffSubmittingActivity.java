/*
 * Activity for filling in and submitting a shipping order in one of two modes, picked by the
 * "fromType" extra. In normalSend mode the courier company and destination area come from the
 * caller. In bwsSend mode weight and value fields are shown, and the submit button appears only
 * after a bwsGetPrice result. Sender and receiver are chosen in AddressListSelectActivity and
 * reloaded by id through SQLOpenHelper. A camera photo is rescaled on a worker thread. On submit,
 * a photo is uploaded first and the reply reaches handleMessage through mHandler, which calls
 * subOrder with the returned pid; without a photo subOrder(-1) posts the order directly.
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.util.BmpUtil;
import com.android.framework.nan.util.FileUtil;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.KDLCustomerModel;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.address.AddressListSelectActivity;
import com.ixnenia.customer.module.address.object.MyContact;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailNewActivity;
import com.ixnenia.customer.module.bws.BwsCustomerSubmitOrderModel;
import com.ixnenia.customer.module.expressCompany.CityInitActivity;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.FileHelper;
import com.ixnenia.framework.activity.PictureActivity;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.model.KDLResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tobishiba.snappingseekbar.library.views.SnappingSeekBar;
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
 * Implements Handler.Callback so that results from the upload thread are handled on the main
 * thread through mHandler, and SnappingSeekBar.OnItemSelectionListener to receive the price the
 * user picks.
 */
public class MostEffSubmittingActivity extends CityInitActivity
		implements Handler.Callback, SnappingSeekBar.OnItemSelectionListener {

	/**
	 * The constant names must match the action strings given to onPostExecuteSuccessful and
	 * onPostExecuteFailed, because Enum.valueOf throws IllegalArgumentException for any other
	 * string.
	 */
	public enum Action {
		bwsGetPrice
	}

	/**
	 * Decides which fields are shown, which checks run on submit, which JSON keys go into the
	 * order, and which URL the order is posted to.
	 */
	public enum FromType {
		normalSend, bwsSend
	}

	/**
	 * Bundle key under which a non-empty photo path is saved and restored across instance state.
	 */
	private static final String GOODS_PHOTO = "goodsPhoto";
	/**
	 * Request codes matched in onActivityResult; REQUEST_LOGIN has no case there, so a login
	 * result only reaches super.onActivityResult.
	 */
	private static final int REQUEST_SENDER_SELECT = 12071121;
	private static final int REQUEST_RECEIVER_SELECT = 1102154;
	private static final int REQUEST_PICK_PIC = 11291609;
	private static final int REQUEST_LOGIN = 12071120;
	/**
	 * Message.what codes sent by the upload thread to mHandler and handled in handleMessage.
	 */
	private static final int WHAT_CLIENT_ERROR = 12071750;
	private static final int WHAT_IO_ERROR = 12071751;
	private static final int WHAT_POST_SUCC = 12071752;

	/**
	 * Holds "lat" and "lng" from the intent extras, each -1 when the extra is missing; sent as
	 * "location" only in normalSend orders.
	 */
	private JSONObject mLocObj;
	private View mSubBtn;
	private View mSenLayout;
	private TextView mSenName;
	private TextView mSenPhone;
	private TextView mSenAddress;
	private View mRecLayout;
	private TextView mRecName;
	private TextView mRecPhone;
	private TextView mRecAddress;
	private View mAddSenBtn;
	private View mAddRecBtn;
	private TextView mCourierCompanyTv;
	private TextView mDestProvinceTv;
	private View mBwsPriceTitle;
	/**
	 * Rescaled photo decoded from mGoodsImgPath; set by the decoding thread, written to disk again
	 * by the upload thread, and recycled when the photo is replaced, deleted or the activity is
	 * destroyed.
	 */
	private Bitmap mGoodsBmp;
	private AutoCompleteTextView mGoodsName;
	private AutoCompleteTextView mRemarks;
	private MyContact mSender;
	private MyContact mReceiver;
	private View mTakePicBtn;
	private View mDeletePicBtn;
	private ImageView mGoodsIv;
	/**
	 * Null or empty means there is no photo; it is set before the camera starts so the capture
	 * lands in this file, and after a submit with an image id the file is renamed to the order
	 * image path.
	 */
	private String mGoodsImgPath;
	private String mCompanyPhone;
	/**
	 * Both are -1 when the extras are missing; only the normalSend branch of onCreated reads them.
	 */
	private int mCompanyId;
	private int mDestAreaId;
	private LinearLayout mGoodsWeightContainer;
	private LinearLayout mExpressNameAndDestProvinceContainer;
	private LinearLayout mGoodsValueContainer;
	private LinearLayout mBwsPriceContainer;
	private EditText mGoodsValue;
	private EditText mGoodsWeight;
	private View mBwsCalcuatePriceBtn;
	/**
	 * Price sent in bwsSend orders; it stays 0 until the seek bar reports a non-empty selection.
	 */
	private float mGoodsPay;
	/**
	 * Read only in bwsSend mode; passed on to the address picker when it is not empty.
	 */
	private String mCurrentProvinceAndCity;
	private Handler mHandler;
	private View mPicInfoTv;
	private FromType fromType;
	private boolean mGoodsBmpUpdating;

	public int getLayoutId() {
		return R.layout.activity_order_submitting_eff;
	}

	public void onCreated(Bundle savedInstanceState) {
		mGoodsBmpUpdating = false;
		mExpressNameAndDestProvinceContainer = (LinearLayout) this.findViewById(R.id.expressNameAndDestProvinceContainer);
		mGoodsWeightContainer = (LinearLayout) this.findViewById(R.id.goodsWeightContainer);
		mGoodsValueContainer = (LinearLayout) this.findViewById(R.id.goodsValueContainer);
		mGoodsWeight = (EditText) this.findViewById(R.id.goods_weight_et);
		mGoodsValue = (EditText) this.findViewById(R.id.goods_value_et);
		mSubBtn = this.findViewById(R.id.sub_eff_submit_order);
		mBwsCalcuatePriceBtn = this.findViewById(R.id.calculate_price);
		mBwsPriceTitle = this.findViewById(R.id.bwsPriceTitle);
		mBwsPriceContainer = (LinearLayout) this.findViewById(R.id.bwsPriceContainer);
		Intent intent = getIntent();
		// Every later mode check calls fromType.equals, so the extra has to be present when this
		// screen is started.
		fromType = (FromType) intent.getSerializableExtra("fromType");
		// bwsSend hides the company/destination row, shows weight and value, and swaps the submit
		// button for the price button until a price arrives.
		if (fromType.equals(FromType.bwsSend)) {
			mExpressNameAndDestProvinceContainer.setVisibility(View.GONE);
			mGoodsWeightContainer.setVisibility(View.VISIBLE);
			mGoodsValueContainer.setVisibility(View.VISIBLE);
			mSubBtn.setVisibility(View.GONE);
			mBwsCalcuatePriceBtn.setVisibility(View.VISIBLE);
			setMyTitleText(getString(R.string.bws_i_want_to_send_goods));
			mCurrentProvinceAndCity = getIntent().getStringExtra("currentProvinceAndCity");
		} else if (fromType.equals(FromType.normalSend)) {
			// mCourierCompanyTv and mDestProvinceTv are only looked up in this branch, so they
			// stay null in bwsSend; onCityLoaded touches mDestProvinceTv only in normalSend.
			mCompanyPhone = intent.getStringExtra("phone");
			mCompanyId = intent.getIntExtra("companyId", -1);
			mDestAreaId = intent.getIntExtra("destAreaId", -1);
			Log.i(TAG, "mDestAreaId:" + mDestAreaId);
			mCourierCompanyTv = (TextView) this
					.findViewById(R.id.sub_eff_courier_company_tv);
			mCourierCompanyTv.setText(intent
					.getStringExtra("companyName"));
			mDestProvinceTv = (TextView) this
					.findViewById(R.id.sub_eff_province_tv);
			mExpressNameAndDestProvinceContainer.setVisibility(View.VISIBLE);
			mGoodsWeightContainer.setVisibility(View.GONE);
			mGoodsValueContainer.setVisibility(View.GONE);
			mSubBtn.setVisibility(View.VISIBLE);
			mBwsCalcuatePriceBtn.setVisibility(View.GONE);
			mBwsPriceContainer.setVisibility(View.GONE);
		}

		// JSONObject.put(double) throws only for NaN or infinite values, so the -1 defaults still
		// produce a valid object.
		try {
			mLocObj = new JSONObject().put("lat",
					intent.getDoubleExtra("lat", -1)).put("lng",
					intent.getDoubleExtra("lng", -1));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Handler(Callback) binds to the looper of the creating thread, which is the main thread
		// here, so handleMessage can touch views.
		mHandler = new Handler(this);
		// 设置自动完成
		String[] goods = SQLOpenHelper.getInstance(MostEffSubmittingActivity.this)
				.getGoodsNameSetByTime(fromType);
		// A null history from the database becomes an empty array, so the adapter always gets a
		// list.
		if (goods == null) {
			goods = new String[0];
		}
		ArrayAdapter<String> goodsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, goods);
		this.mGoodsName = (AutoCompleteTextView) this
				.findViewById(R.id.sub_eff_obj_name_et);
		this.mGoodsName.setAdapter(goodsAdapter);

		// Suggestions for the remark field come from the stored non-empty comments for the current
		// mode.
		String[] cmts = SQLOpenHelper.getInstance(MostEffSubmittingActivity.this)
				.getNotEmptyCommentSetByTime(fromType);
		if (cmts == null) {
			cmts = new String[0];
		}
		ArrayAdapter<String> cmtAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, cmts);
		this.mRemarks = (AutoCompleteTextView) this
				.findViewById(R.id.sub_eff_comment_et);
		this.mRemarks.setAdapter(cmtAdapter);

		mSenName = (TextView) this.findViewById(R.id.sub_eff_name_tv);
		mSenPhone = (TextView) this.findViewById(R.id.sub_eff_phone_tv);
		mSenAddress = (TextView) this.findViewById(R.id.sub_eff_addr_tv);

		mRecName = (TextView) this.findViewById(R.id.sub_eff_rec_name_tv);
		mRecPhone = (TextView) this.findViewById(R.id.sub_eff_rec_phone_tv);
		mRecAddress = (TextView) this.findViewById(R.id.sub_eff_rec_addr_tv);

		mTakePicBtn = this.findViewById(R.id.sub_eff_take_pic_ib);
		mDeletePicBtn = this.findViewById(R.id.sub_eff_delete_ib);
		mGoodsIv = (ImageView) this.findViewById(R.id.sub_eff_goods_ib);

		mPicInfoTv = this.findViewById(R.id.sub_eff_pic_info_tv);

		mAddSenBtn = this.findViewById(R.id.sub_eff_add_sender_btn);

		mAddRecBtn = this.findViewById(R.id.sub_eff_add_receiver_btn);

		mSenLayout = this.findViewById(R.id.sub_eff_sender_layout);
		mSenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copying this activity's intent carries its extras (fromType and the rest) into
				// the picker; the current sender's id is added under "id" when one is set, and
				// destAreaId is forced to -1 for senders.
				Intent intent = new Intent(getIntent());
				intent.setClass(MostEffSubmittingActivity.this,
						AddressListSelectActivity.class);
				if (mSender != null) {
					intent.putExtra("id", mSender.getId());
				}
				intent.putExtra("contactType", MyContact.TYPE_SENDER);
				intent.putExtra("destAreaId", -1);
				startActivityForResult(intent, REQUEST_SENDER_SELECT);
			}
		});

		mRecLayout = this.findViewById(R.id.sub_eff_receiver_layout);
		mRecLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getIntent());
				intent.setClass(MostEffSubmittingActivity.this,
						AddressListSelectActivity.class);
				if (mReceiver != null) {
					intent.putExtra("id", mReceiver.getId());
				}
				intent.putExtra("contactType", MyContact.TYPE_RECEIVER);
				// Unlike the sender card, the receiver picker gets mDestAreaId.
				intent.putExtra("destAreaId", mDestAreaId);
				startActivityForResult(intent, REQUEST_RECEIVER_SELECT);
			}
		});
	}

	@Override
	protected void onResume() {
		// Page start and end are paired with the same page name in onResume and onPause.
		MobclickAgent.onPageStart("zfdm_new_page"); //统计页面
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
		// A restored path is processed again by updateGoodsPhoto, which decodes the file into a
		// new bitmap and shows it.
		if (savedInstanceState.containsKey(GOODS_PHOTO)) {
			String photoPath = savedInstanceState.getString(GOODS_PHOTO);
			if(photoPath!=null && !photoPath.isEmpty()){
				mGoodsImgPath = photoPath;
				updateGoodsPhoto();
			}
		}
		// Saved contact ids are reloaded from the database, and ids of 0 or less are ignored; the
		// views are refreshed later by updateSender and updateReceiver, for example from
		// onCityLoaded.
		if(savedInstanceState.containsKey("senderId")){
			int senderId = savedInstanceState.getInt("senderId");
			if(senderId>0){
				mSender = SQLOpenHelper.getInstance(this).getContactById(senderId);
			}
		}
		if(savedInstanceState.containsKey("receiverId")){
			int contactId = savedInstanceState.getInt("receiverId");
			if(contactId>0){
				mReceiver = SQLOpenHelper.getInstance(this).getContactById(contactId);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		// Only a non-empty path and only contacts that are set are saved, which matches the
		// containsKey checks on restore.
		if(mGoodsImgPath!=null && !mGoodsImgPath.isEmpty()){
			outState.putString(GOODS_PHOTO, mGoodsImgPath);
		}
		if(mSender!=null){
			outState.putInt("senderId", mSender.getId());
		}
		if(mReceiver!=null){
			outState.putInt("receiverId",mReceiver.getId());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The decoding and upload threads set mGoodsBmpUpdating while they write mGoodsBmp to disk,
		// so the bitmap is not recycled here while that write is still reading it.
		synchronized (this) {
			if (mGoodsBmp != null && !mGoodsBmpUpdating) {
				mGoodsBmp.recycle();
				mGoodsBmp = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected KDLCustomerModel createModel() {
		return new BwsCustomerSubmitOrderModel(this);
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

	/**
	 * Dispatches on the clicked view's id; any id not listed here is passed to super.onBtnClick.
	 */
	@Override
	public void onBtnClick(View view) {
		Log.i(TAG, "onBtnClick on child");
		switch (view.getId()) {
			case R.id.sub_eff_add_sender_btn: {
				// A fresh intent is built here instead of copying getIntent, so fromType and
				// currentProvinceAndCity are put in explicitly.
				Intent intent = new Intent(this, AddressListSelectActivity.class);
				intent.putExtra("contactType", MyContact.TYPE_SENDER);
				intent.putExtra("destAreaId", -1);
				if (!TextUtils.isEmpty(mCurrentProvinceAndCity)) {
					intent.putExtra("currentProvinceAndCity", mCurrentProvinceAndCity);
				}
				intent.putExtra("fromType", fromType);
				startActivityForResult(intent, REQUEST_SENDER_SELECT);
			}
			break;
			case R.id.sub_eff_add_receiver_btn: {
				Intent intent = new Intent(this, AddressListSelectActivity.class);
				// The receiver picker gets -1 in bwsSend mode and the caller's destination area in
				// normalSend mode.
				if (fromType.equals(FromType.bwsSend)) {
					intent.putExtra("destAreaId", -1);
				} else if (fromType.equals(FromType.normalSend)) {
					intent.putExtra("destAreaId", mDestAreaId);
				}
				intent.putExtra("contactType", MyContact.TYPE_RECEIVER);
				if (!TextUtils.isEmpty(mCurrentProvinceAndCity)) {
					intent.putExtra("currentProvinceAndCity", mCurrentProvinceAndCity);
				}
				intent.putExtra("fromType", fromType);
				startActivityForResult(intent, REQUEST_RECEIVER_SELECT);
			}
			break;

			case R.id.sub_eff_take_pic_ib: {
				String filename = FileHelper.getTempImagePath();
				// A null temp path is treated as missing storage and a toast is shown; otherwise
				// the path is stored first and the camera writes the full image to it through
				// EXTRA_OUTPUT.
				if (filename != null) {
					mGoodsImgPath = filename;
					File file = new File(filename);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(intent, REQUEST_PICK_PIC);
				} else {
					Toast.makeText(MostEffSubmittingActivity.this,
							this.getResources().getString(R.string.check_sdcard),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

			case R.id.sub_eff_goods_ib: {
				Intent intent = new Intent(MostEffSubmittingActivity.this,
						PictureActivity.class);
				// The picture viewer opens only when a photo path exists.
				if (!TextUtils.isEmpty(mGoodsImgPath)) {
					intent.putExtra("picturePath",
							mGoodsImgPath);
					startActivity(intent);
				}
			}
			break;
			case R.id.sub_eff_delete_ib: {
				// With the path cleared, updateGoodsPhoto takes its empty branch: it recycles the
				// bitmap and shows the take-photo button again.
				mGoodsImgPath = null;
				updateGoodsPhoto();
			}
			break;

			case R.id.sub_eff_submit_order: {
				//点击普通发件的提交按钮
				if (fromType.equals(FromType.normalSend)) {
					// Checks run in this order, and the first failure shows a toast and leaves the
					// switch: sender, receiver, a goods name that is not blank after trim, name
					// length at most 50, remark length at most 50. The length checks use the
					// untrimmed text, so 49 letters plus two spaces (51) fails.
					MobclickAgent.onEvent(this, "zfdm_new_click_submit"); //用户点击提交订单
					if (mSender == null) {
						Toast.makeText(MostEffSubmittingActivity.this,
								R.string.input_sender_prompt,
								Toast.LENGTH_SHORT).show();
						break;
					}

					if (mReceiver == null) {
						Toast.makeText(MostEffSubmittingActivity.this,
								R.string.input_receiver_prompt,
								Toast.LENGTH_SHORT).show();
						break;
					}

					if (mGoodsName.getText().toString().trim().length() <= 0) {
						Toast.makeText(MostEffSubmittingActivity.this,
								R.string.input_goods_name_prompt,
								Toast.LENGTH_SHORT).show();
						break;
					}

					if (mGoodsName.getText().toString().length() > 50) {
						Toast.makeText(MostEffSubmittingActivity.this,
								R.string.goods_name_most_length_50,
								Toast.LENGTH_SHORT).show();
						break;
					}

					if (mRemarks.getText().toString().length() > 50) {
						Toast.makeText(this, R.string.comment_most_length_50,
								Toast.LENGTH_SHORT).show();
						break;
					}

					// With a photo, the upload runs first and handleMessage calls subOrder with
					// the returned pid; -1 means no image, and no imgId key is sent.
					if (!TextUtils.isEmpty(mGoodsImgPath)) {
						uploadImgAndSubOrder();
					} else {
						subOrder(-1);
					}
				} else if (fromType.equals(FromType.bwsSend)) {

					// In this mode only the remark length is checked before sending.
					if (mRemarks.getText().toString().length() > 50) {
						Toast.makeText(this, R.string.comment_most_length_50,
								Toast.LENGTH_SHORT).show();
						break;
					}

					if (!TextUtils.isEmpty(mGoodsImgPath)) {
						uploadImgAndSubOrder();
					} else {
						subOrder(-1);
					}
				}
			}
			break;
			case R.id.ib_order_goods:
				// The button toggles the suggestion dropdown, opening it when closed and closing
				// it when shown.
				if (this.mGoodsName.isPopupShowing()) {
					this.mGoodsName.dismissDropDown();
				} else {
					this.mGoodsName.showDropDown();
				}
				break;

			case R.id.ib_order_comment:
				if (this.mRemarks.isPopupShowing()) {
					this.mRemarks.dismissDropDown();
				} else {
					this.mRemarks.showDropDown();
				}
				break;

			default:
				super.onBtnClick(view);
				break;
		}
	}

	/**
	 * Cancelled picker results and results with no data are ignored; a missing "id" gives -1,
	 * which onSenderSelected and onReceiverSelected discard.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_SENDER_SELECT: {
				if (resultCode == RESULT_OK && data != null) {
					Log.i(TAG, "sender id:" + data.getIntExtra("id", -1));
					onSenderSelected(data.getIntExtra("id", -1));
				}
				break;
			}
			case REQUEST_RECEIVER_SELECT: {
				if (resultCode == RESULT_OK && data != null) {
					Log.i(TAG, "receiver id:" + data.getIntExtra("id", -1));
					onReceiverSelected(data.getIntExtra("id", -1));
				}
				break;
			}
			case REQUEST_PICK_PIC: {
				// When the capture succeeds, the file at mGoodsImgPath is processed; otherwise the
				// path is cleared so no stale file is treated as a photo.
				if (resultCode == RESULT_OK) {
					updateGoodsPhoto();
				} else {
					mGoodsImgPath = null;
					Toast.makeText(MostEffSubmittingActivity.this,
							this.getResources().getString(R.string.fail_photo),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		// super is called for every request code, including REQUEST_LOGIN.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The action string is mapped back to Action; any other value throws in Enum.valueOf.
	 */
	@Override
	public void onPostExecuteSuccessful(String action) {
		switch (Enum.valueOf(Action.class, action)) {
			case bwsGetPrice:

				// After pricing, the calculate button gives way to the price section and the
				// submit button, and sender, receiver, name, weight and value are locked so they
				// cannot be changed after pricing.
				mBwsCalcuatePriceBtn.setVisibility(View.GONE);
				mBwsPriceTitle.setVisibility(View.VISIBLE);
				mBwsPriceContainer.setVisibility(View.VISIBLE);
				mSubBtn.setVisibility(View.VISIBLE);
				//禁止点击发件人和收件人修改
				mSenLayout.setEnabled(false);
				mRecLayout.setEnabled(false);
				mGoodsName.setEnabled(false);
				mGoodsWeight.setEnabled(false);
				mGoodsValue.setEnabled(false);

				break;
		}

	}

	@Override
	public void onPostExecuteFailed(String action, String errorMessage) {

		switch (Enum.valueOf(Action.class, action)) {
			case bwsGetPrice:
				Toast.makeText(MostEffSubmittingActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * The selected label is parsed with Float.valueOf, so "12.5" gives 12.5f; empty strings are
	 * ignored, and non-numeric text throws NumberFormatException.
	 */
	@Override
	public void onItemSelected(int i, String price) {
		if (!TextUtils.isEmpty(price)) {
			mGoodsPay = Float.valueOf(price);
		}
	}


	/**
	 * With a path, the method drops the old bitmap and decodes the file on a worker thread. It
	 * writes the rescaled bitmap back over the same file, then shows it on the UI thread. With no
	 * path it resets the photo area to the take-photo state.
	 */
	private void updateGoodsPhoto() {
		Log.i(TAG, "mGoodsPhotoUrl:" + mGoodsImgPath);
		if (mGoodsImgPath != null && !mGoodsImgPath.isEmpty()) {
			if(mGoodsBmp!=null){
				mGoodsBmp.recycle();
				mGoodsBmp = null;
			}
			mTakePicBtn.setVisibility(View.GONE);
			mPicInfoTv.setVisibility(View.GONE);
			// Holds off the recycle in onDestroy until the file is written.
			mGoodsBmpUpdating = true;
			// The decode and the file write run off the UI thread; the view changes are posted
			// back with runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					Log.i(TAG, "mGoodsImgPath:" + mGoodsImgPath);
					mGoodsBmp = BmpUtil.getBmp(mGoodsImgPath, 500, 500, 100);
					// Overwriting the camera file means a later upload sends this processed image,
					// not the original capture.
					BmpUtil.saveBmpAsFile(mGoodsBmp, new File(mGoodsImgPath));
					mGoodsBmpUpdating = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null bitmap means the decode failed; the path is cleared before
							// the recursive call, so the recursion takes the empty branch once and
							// stops.
							if(mGoodsBmp!=null){
								Log.i(TAG, "photo height:"
										+ mGoodsBmp.getHeight());
								mGoodsIv.setVisibility(View.VISIBLE);
								mGoodsIv.setImageBitmap(mGoodsBmp);
								mDeletePicBtn.setVisibility(View.VISIBLE);
							}else{
								mGoodsIv.setVisibility(View.GONE);
								mDeletePicBtn.setVisibility(View.GONE);
								mGoodsImgPath = null;
								updateGoodsPhoto();
								Toast.makeText(MostEffSubmittingActivity.this,
										"Picture error",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		} else {
			if(mGoodsBmp!=null){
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
	 * A contact id of 0 is accepted here because the test is > -1, while onRestoreInstanceState
	 * requires > 0.
	 */
	private void onSenderSelected(int contactId) {
		if (contactId > -1) {
			mSender = SQLOpenHelper.getInstance(this).getContactById(contactId);
			updateSender();
		}
	}

	private void onReceiverSelected(int contactId) {
		if (contactId > -1) {
			mReceiver = SQLOpenHelper.getInstance(this).getContactById(contactId);
			updateReceiver();
		}
	}

	/**
	 * Uploads the goods photo and hands the server's reply to mHandler; the order itself is sent
	 * later from handleMessage.
	 */
	private void uploadImgAndSubOrder() {
		if (mGoodsImgPath != null) {
			SQLOpenHelper sqlOpenHelper = SQLOpenHelper.getInstance(this);
			final Account account = sqlOpenHelper.getAccount();
			// With no stored account the login screen opens and nothing is uploaded, so the user
			// has to submit again afterwards.
			if (account == null) {
				Intent loginIntent = new Intent(MostEffSubmittingActivity.this, LoginActivity.class);
				startActivityForResult(loginIntent, REQUEST_LOGIN);
			} else {
				// The submit button stays disabled and the progress dialog stays up until
				// handleMessage or the subOrder callbacks reset them.
				mSubBtn.setEnabled(false);
				showProgressDialog();
				new Thread(new Runnable() {
					public void run() {
						File file = new File(mGoodsImgPath);
						// The lock is the same one onDestroy takes, so the bitmap is not recycled
						// while it is being written to the upload file.
						synchronized (MostEffSubmittingActivity.this) {
							mGoodsBmpUpdating = true;
							BmpUtil.saveBmpAsFile(mGoodsBmp, file);
							mGoodsBmpUpdating = false;
						}
						Log.i(TAG, "saveFile:" + file.getPath());
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", account.getToken());
						try {
							// If the package lookup fails, the stack trace is printed and the
							// request goes out with no "version" parameter.
							params.put("version", MostEffSubmittingActivity.this
									.getPackageManager().getPackageInfo(
											MostEffSubmittingActivity.this.getPackageName(), 0).versionName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						params.put("deviceType", "android");
						try {
							// postFile blocks this worker thread; its reply string or the type of
							// exception decides which message code is sent.
							String str = FileUtil.postFile(
									AppConst.RequestResource.ACTION_UPLOAD_IMG, params, file.getPath());
							Message msg = new Message();
							msg.what = WHAT_POST_SUCC;
							msg.obj = str;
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
	 * Builds the order JSON and posts it. imageId is -1 for no photo or the uploaded pid; it is
	 * added as "imgId" at the top level in normalSend and inside "goods" in bwsSend, only when
	 * greater than 0.
	 */
	private void subOrder(final int imageId) {
		SQLOpenHelper sqlOpenHelper = SQLOpenHelper.getInstance(this);
		final Account account = sqlOpenHelper.getAccount();
		// The dialog and button are reset here because the upload path may have set them before
		// calling in.
		if (account == null) {
			Intent loginIntent = new Intent(MostEffSubmittingActivity.this,
					LoginActivity.class);
			startActivityForResult(loginIntent, REQUEST_LOGIN);
			dismissProgressDialog();
			mSubBtn.setEnabled(true);
		} else {
			// Shape sent: {location, companyId, destAreaId, imgId?} or {price}, plus sender,
			// receiver, goods and comment objects; for example bwsSend sends goods {name, weight,
			// value, imgId?}.
			JSONObject info = new JSONObject();
			try {
				if (fromType.equals(FromType.normalSend)) {
					info.put("location", mLocObj);
					info.put("companyId", mCompanyId);
					info.put("destAreaId", mDestAreaId);
					if (imageId > 0) {
						info.put("imgId", imageId);
					}
				} else if (fromType.equals(FromType.bwsSend)) {
					info.put("price", mGoodsPay);
				}

				// mSender and mReceiver are dereferenced directly, so both must be set before this
				// point.
				JSONObject sender = new JSONObject();
				sender.put("name", mSender.getName());
				sender.put("phone", mSender.getPhone());
				sender.put("address", mSender.getFullAddress(cityUtil));

				// Coordinates for each contact are included only in bwsSend orders.
				if (fromType.equals(FromType.bwsSend)) {
					sender.put("lng", mSender.getLng());
					sender.put("lat", mSender.getLat());
				}

				info.put("sender", sender);


				JSONObject receiver = new JSONObject();
				receiver.put("name", mReceiver.getName());
				receiver.put("phone", mReceiver.getPhone());
				receiver.put("address", mReceiver.getFullAddress(cityUtil));

				if (fromType.equals(FromType.bwsSend)) {
					receiver.put("lng", mReceiver.getLng());
					receiver.put("lat", mReceiver.getLat());
				}
				info.put("receiver", receiver);

				JSONObject goods = new JSONObject();
				goods.put("name", mGoodsName.getText().toString());
				// Weight and value are sent as the raw text of their fields, with no parsing.
				if (fromType.equals(FromType.bwsSend)) {
					//bws发单
					goods.put("weight", mGoodsWeight.getText().toString());
					goods.put("value", mGoodsValue.getText().toString());
					if (imageId > 0) {
						goods.put("imgId", imageId);
					}
				}
				info.put("goods", goods);

				info.put("comment", mRemarks.getText().toString());
				//请求登录参数
				RequestParams params = Util.createReqParams(account);
				// The order is sent as one serialized JSON string under "info"; "type" is added
				// only for normalSend.
				params.put("info", info.toString());  //放置订单信息
				if (fromType.equals(FromType.normalSend)) {
					params.put("type", 2);
				}
				Log.i(TAG, "subOrder params:" + params.toString());
				// AsyncHttpClient delivers callbacks on the thread that started the request, here
				// the main thread, so the handlers below can update views.
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(AppConst.HTTP_OUT_TIME);
				showProgressDialog();

				String requestUrl = "";
				if (fromType.equals(FromType.normalSend)) {
					requestUrl = AppConst.RequestOrder.ACTION_SEND_ORDER;
				} else if (fromType.equals(FromType.bwsSend)) {
					requestUrl = AppConst.RequestBws.ACTION_SEND_ORDER;
				}

				client.post(requestUrl, params, new JsonHttpResponseHandler() {
					// Buttons and the dialog are reset first. The detail screen opens only when
					// Util.handleRspError returns false. A missing "data", "orderid" or "timeout"
					// key throws and ends in the catch below.
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.i(TAG, "onSuccess:" + response.toString());
						mSubBtn.setEnabled(true);
						dismissProgressDialog();
						try {
							if (!Util.handleRspError(MostEffSubmittingActivity.this, response)) {
								Intent intent = null;
								// The normalSend detail intent copies this activity's intent so
								// its extras travel along, then adds orderid, companyId, phone and
								// destAreaId.
								if (fromType.equals(FromType.normalSend)) {

									JSONObject data = response.getJSONObject("data");
									intent = new Intent(getIntent());
									intent.setClass(MostEffSubmittingActivity.this,
											OrderDetailNew.class);
									intent.putExtra("orderid", data.getInt("orderid"));
									intent.putExtra("companyId", mCompanyId);
									intent.putExtra("phone", mCompanyPhone);
									intent.putExtra("destAreaId", mDestAreaId);

								} else if (fromType.equals(FromType.bwsSend)) {

									JSONObject data = response.getJSONObject("data");
									int orderid = data.getInt("orderid");
									int timeout = data.getInt("timeout");
									intent = new Intent(MostEffSubmittingActivity.this,
											BwsCustomerOrderDetailNewActivity.class);
									intent.putExtra("orderid", orderid);
									intent.putExtra("timeout", timeout);
								}
								startActivity(intent);
								setResult(RESULT_OK);
								finish();
								// When the order has an image id, a background thread moves the
								// uploaded photo file to the order's image path after this screen
								// has finished.
								new Thread(new Runnable() {

									@Override
									public void run() {
										if (imageId > 0) {
											String newFilePath = FileHelper.getOrderImagePath(imageId);
											File newFile = new File(newFilePath);
											File oldfile = new File(mGoodsImgPath);
											oldfile.renameTo(newFile);
										}

									}
								}).start();
							}
						} catch (Exception e) {
							// Any exception from reading the response is reported as a JSON parse
							// error.
							Toast.makeText(MostEffSubmittingActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// A failure with a JSON body resets the dialog and button and asks the
						// user to check the network.
						Log.i(TAG, "onFailure:" + statusCode);
						dismissProgressDialog();
						mSubBtn.setEnabled(true);
						Toast.makeText(MostEffSubmittingActivity.this, R.string.check_network,
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// A failure with a plain string body resets the dialog and button without
						// a toast.
						Log.i(TAG, "onFailure 1:" + statusCode + responseString);
						dismissProgressDialog();
						mSubBtn.setEnabled(true);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						Log.i(TAG, "onFailure 2:" + statusCode);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});


			} catch (JSONException e) {
				// Reached when building the order JSON fails; no request has been sent at that
				// point.
				Toast.makeText(this, R.string.json_combine_exception,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * cityUtil is needed for full addresses and place names, so the contact cards and destination
	 * province are refreshed once city data is loaded; the province row exists only in normalSend
	 * mode.
	 */
	@Override
	public void onCityLoaded() {
		updateSender();
		updateReceiver();
		if (fromType.equals(FromType.normalSend)) {
			mDestProvinceTv.setText(cityUtil.getPlaceName(mDestAreaId));
		}
	}

	/**
	 * 更新发件人信息
	 */
	private void updateSender() {
		// With no contact, the card is hidden and the add button is shown; the two views are
		// always toggled in opposite directions.
		if (mSender == null) {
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

	/**
	 * 更新收件人信息
	 */
	private void updateReceiver() {
		// Mirrors updateSender for the receiver card.
		if (mReceiver == null) {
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

	/**
	 * Runs on the main thread through mHandler. Client and IO errors both reset the dialog and
	 * button and show a network error. Returning false lets Handler.handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case WHAT_CLIENT_ERROR:
			case WHAT_IO_ERROR:
				dismissProgressDialog();
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
				mSubBtn.setEnabled(true);
				break;

			case WHAT_POST_SUCC:
				try {
					// The upload reply is read as JSON, and its errno decides the outcome.
					JSONObject rsp = new JSONObject((String) msg.obj);
					KDLResponse kdlRsp = new KDLResponse(rsp);
					switch (kdlRsp.getErrno()) {
						case AppConst.errno.RESULT_SUCESS:
							JSONObject data = rsp.getJSONObject("data");
							// On success the dialog and disabled button are left as they are,
							// because subOrder continues the same submission with the uploaded
							// pid.
							subOrder(data.getInt("pid"));
							break;
						// token rejected by the server
						case AppConst.errno.RESULT_AUTH_FAIL:
							// A rejected token resets the screen and passes control to
							// Util.onAuthFailLogin.
							dismissProgressDialog();
							mSubBtn.setEnabled(true);
							Util.onAuthFailLogin(this);
							break;
						// Any other errno resets the dialog and button without a message.
						default:
							dismissProgressDialog();
							mSubBtn.setEnabled(true);
							break;
					}
				} catch (JSONException e) {
					mSubBtn.setEnabled(true);
					dismissProgressDialog();
					Toast.makeText(MostEffSubmittingActivity.this,
							R.string.json_parse_exception, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
				break;
		}
		return false;
	}
}
