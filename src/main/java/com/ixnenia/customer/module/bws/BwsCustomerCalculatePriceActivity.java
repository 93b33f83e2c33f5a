/*
 * Collects a sender, a receiver and a goods weight, asks its model for a delivery quote, and
 * passes the result to the order submission screen. The launching intent supplies the city, a
 * location, weight and value limits, an appointment window and a region flag. When the region flag
 * is false, only an error message is shown. Contacts are picked in BwsAddressSelectActivity and
 * come back either as a stored id, looked up through SQLOpenHelper, or as a parcelled contact.
 * After a successful quote the inputs are locked, the distance is shown, and a snapping seek bar
 * of prices sets mGoodsPay. The next step then forwards everything and clears both contacts.
 */
package com.ixnenia.customer.module.bws;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.KDLCustomerModel;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.KDLCustomerActivity;
import com.ixnenia.customer.module.address.bwsAddress.BwsAddressSelectActivity;
import com.ixnenia.customer.module.address.bwsAddress.BwsContact;
import com.ixnenia.customer.module.bws.object.BwsPrice;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.tobishiba.snappingseekbar.library.utils.UiUtils;
import com.tobishiba.snappingseekbar.library.views.SnappingSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing the seek bar listener routes each price pick to onItemSelected.
 */
public class BwsCustomerCalculatePriceActivity extends KDLCustomerActivity implements SnappingSeekBar.OnItemSelectionListener {

	private final static String TAG = "BwsCustomerCalculatePriceActivity";
	private View mCreateOrderContainer;
	
	private BwsContact mSender;
	private BwsContact mReceiver;
	private View mSenderLayout;
	private View mReceiverLayout;
	private View mAddSenderBtn;
	private View mAddReceiverBtn;
	private TextView mSenderName;
	private TextView mSenderPhone;
	private TextView mSenderAddress;
	private TextView mReceiverName;
	private TextView mReceiverPhone;
	private TextView mReceiverAddress;
	
	private View mBwsNextStepBtn;
	private TextView mErrorUserMessage;
	
	/**
	 * Request codes let onActivityResult tell which row a returned contact belongs to.
	 */
	private static final int REQUEST_SENDER_SELECT = 12071121;
	private static final int REQUEST_RECEIVER_SELECT = 1102154;
	private static final int REQUEST_LOGIN = 12071120;
	
	/**
	 * These come from the launching intent and are sent with every address selection request.
	 */
	private String mCurrentCity;
	private double mLng;
	private double mLat;
	
	private EditText mGoodsWeight;
	/**
	 * Holds the last parsed weight. It is set only when the field is non-blank, and it becomes 0
	 * when the text is not a number.
	 */
	private float mGoodsWeightValue;
	/**
	 * This is the upper weight bound. If the extra is missing it is 0, so every positive weight
	 * fails the maximum check.
	 */
	private float mGoodsMaximumWeight;
	private float mGoodsMaximumValue;
	/**
	 * This is the payment for the order. It starts at the quote's minimum price and is replaced by
	 * each selected seek bar label.
	 */
	private float mGoodsPay;
	
	private boolean mIsBwsSupportedRegion;
	private String mMinAppointmentTake;
	private String mMaxAppointmentTake;
	
	private LinearLayout mGoodsWeightContainer;
	private LinearLayout mBwsPriceContainer;
	/**
	 * Stays null until a request succeeds. While null, the seek bar gets no items and no distance
	 * is forwarded.
	 */
	private BwsPrice mBwsPrice;
	
	private TextView mDistanceTv;
	private View mDistanceContainer;
	private View mLineOnTopOfDistance;
	
	private View mBwsPriceTitle;
	private View mBwsCalculatePriceBtn;
	
	public enum AddressType {
		sender, receiver, carrier
	}
	
	/**
	 * The name string of each action travels to the model and back. The onPostExecute methods turn
	 * it back with Action.valueOf, which throws for any other string.
	 */
	public enum Action {
		bwsGetPrice;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_bws_customer_calculate_price;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCreateOrderContainer = findViewById(R.id.create_order_container);
		mErrorUserMessage = (TextView) findViewById(R.id.tv_error_user_message);
		
		Intent intent = getIntent();
		mCurrentCity = intent.getStringExtra("currentCity");
		mGoodsMaximumWeight = intent.getFloatExtra("bwsMaximumWeight", 0);
		mGoodsMaximumValue = intent.getFloatExtra("bwsMaximumValue", 0);
		mIsBwsSupportedRegion = intent.getBooleanExtra("bwsIsSupportedRegion", false);
		mMaxAppointmentTake = intent.getStringExtra("bwsMaxAppointmentTake");
		mMinAppointmentTake = intent.getStringExtra("bwsMinAppointmentTake");
		mLng = intent.getDoubleExtra("lng", 0);
		mLat = intent.getDoubleExtra("lat", 0);
		
		if (mIsBwsSupportedRegion) {
			onCreated(savedInstanceState);
		} else {
			mCreateOrderContainer.setVisibility(View.GONE);
			mErrorUserMessage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds the form views and attaches the row click handlers. It ends with updateSender and
	 * updateReceiver so each row shows either its contact or its add button.
	 */
	public void onCreated(Bundle savedInstanceState) {
		mGoodsWeightContainer = (LinearLayout) findViewById(R.id.goodsWeightContainer);
		mGoodsWeight = (EditText) findViewById(R.id.goods_weight_et);
		mBwsPriceTitle = findViewById(R.id.bwsPriceTitle);
		mBwsPriceContainer = (LinearLayout) findViewById(R.id.bwsPriceContainer);
		mBwsCalculatePriceBtn = findViewById(R.id.calculate_price);
		mBwsNextStepBtn = findViewById(R.id.next_step);
		mBwsCalculatePriceBtn.setVisibility(View.VISIBLE);
		
		// Distance Container
		mLineOnTopOfDistance = findViewById(R.id.line_on_top_of_distance);
		mDistanceContainer = findViewById(R.id.distanceContainer);
		mDistanceTv = (TextView) findViewById(R.id.distance_tv);  
		
		mSenderName = (TextView) findViewById(R.id.sub_eff_name_tv);
		mSenderPhone = (TextView) findViewById(R.id.sub_eff_phone_tv);
		mSenderAddress = (TextView) findViewById(R.id.sub_eff_addr_tv);
		mReceiverName = (TextView) findViewById(R.id.sub_eff_rec_name_tv);
		mReceiverPhone = (TextView) findViewById(R.id.sub_eff_rec_phone_tv);
		mReceiverAddress = (TextView) findViewById(R.id.sub_eff_rec_addr_tv);
		
		mAddSenderBtn = findViewById(R.id.sub_eff_add_sender_btn);
		mAddReceiverBtn = findViewById(R.id.sub_eff_add_receiver_btn);
		mSenderLayout = findViewById(R.id.sub_eff_sender_layout);
		
		mSenderLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copying the launching intent carries its extras along. The current sender is
				// sent as its stored id when that id is positive, and otherwise as the whole
				// parcelled contact.
				Intent intent = new Intent(getIntent());
				intent.setClass(BwsCustomerCalculatePriceActivity.this, BwsAddressSelectActivity.class);
				if (mSender != null) {
					if (mSender.getId() > 0) {
						intent.putExtra("bwsContactId", mSender.getId());
					} else {
						intent.putExtra("bwsContactInfo", mSender);
					}
				}
				intent.putExtra("currentCity", mCurrentCity);
				intent.putExtra("lng", mLng);
				intent.putExtra("lat", mLat);
				intent.putExtra("bwsAddressType", AddressType.sender);
				startActivityForResult(intent, REQUEST_SENDER_SELECT);
			}
		});
		
		mReceiverLayout = findViewById(R.id.sub_eff_receiver_layout);
		mReceiverLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works like the sender row but uses the receiver request code, so
				// onActivityResult assigns the result to mReceiver.
				Intent intent = new Intent(getIntent());
				intent.setClass(BwsCustomerCalculatePriceActivity.this, BwsAddressSelectActivity.class);
				if (mReceiver != null) {
					if (mReceiver.getId() > 0) {
						intent.putExtra("bwsContactId", mReceiver.getId());
					} else {
						intent.putExtra("bwsContactInfo", mReceiver);
					}
				}
				intent.putExtra("currentCity", mCurrentCity);
				intent.putExtra("lng", mLng);
				intent.putExtra("lat", mLat);
				intent.putExtra("bwsAddressType", AddressType.receiver);
				startActivityForResult(intent, REQUEST_RECEIVER_SELECT);
			}
		});
		
		updateSender();
		updateReceiver();
	}
	
	@Override
	protected void onResume() {
		// Analytics page tracking starts here and ends in onPause, covering the time the screen is
		// in front.
		MobclickAgent.onPageStart("zfdm_new_page");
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected KDLCustomerModel createModel() {
		return new BwsCustomerCalculatePriceModel(this);
	}
	
	@Override
	public void onBtnClick(View view) {		
		Log.i(TAG, "onBtnClick on child");
		switch (view.getId()) {
		case R.id.sub_eff_add_sender_btn:
			// The add buttons start a fresh selection with no contact preset, unlike the row
			// clicks, which copy the launching intent.
			Intent senderIntent = new Intent(BwsCustomerCalculatePriceActivity.this, BwsAddressSelectActivity.class);
			senderIntent.putExtra("currentCity", mCurrentCity);
			senderIntent.putExtra("lng", mLng);
			senderIntent.putExtra("lat", mLat);
			senderIntent.putExtra("bwsAddressType", AddressType.sender);
			startActivityForResult(senderIntent, REQUEST_SENDER_SELECT);
			break;
		case R.id.sub_eff_add_receiver_btn:
			Intent receiverIntent = new Intent(BwsCustomerCalculatePriceActivity.this, BwsAddressSelectActivity.class);
			receiverIntent.putExtra("currentCity", mCurrentCity);
			receiverIntent.putExtra("lng", mLng);
			receiverIntent.putExtra("lat", mLat);
			receiverIntent.putExtra("bwsAddressType", AddressType.receiver);
			startActivityForResult(receiverIntent, REQUEST_RECEIVER_SELECT);
			break;
		case R.id.calculate_price:
			// The weight is parsed before validation. A blank field keeps the old value, but the
			// blank check below rejects it before it is used.
			if (mGoodsWeight.getText().toString().trim().length() > 0) {
				try {
					mGoodsWeightValue = Float.parseFloat(mGoodsWeight.getText().toString().trim());
				} catch (NumberFormatException e) {
					mGoodsWeightValue = 0;
				}
			}
			// Checks run in order and only the first failure is shown. With a maximum of 30: input
			// 45 shows the maximum message with 30, input abc parses to 0 and shows the minimum
			// message, and input 12 sends the request with both contacts' coordinates.
			if (mSender == null) {
				Toast.makeText(BwsCustomerCalculatePriceActivity.this, R.string.input_sender_prompt, Toast.LENGTH_SHORT).show();
			} else if (mReceiver == null) {
				Toast.makeText(BwsCustomerCalculatePriceActivity.this, R.string.input_receiver_prompt, Toast.LENGTH_SHORT).show();
			} else if (mGoodsWeight.getText().toString().trim().length() <= 0) {
				Toast.makeText(BwsCustomerCalculatePriceActivity.this, R.string.input_goods_weight_prompt, Toast.LENGTH_SHORT).show();
			} else if (mGoodsWeightValue > mGoodsMaximumWeight) {
				Toast.makeText(BwsCustomerCalculatePriceActivity.this, String.format(getString(R.string.bws_exceed_maximum_weight), (int) mGoodsMaximumWeight), Toast.LENGTH_SHORT).show();	
			} else if (mGoodsWeightValue <= 0) {
				Toast.makeText(BwsCustomerCalculatePriceActivity.this, getString(R.string.bws_exceed_minimum_weight), Toast.LENGTH_SHORT).show();
			} else {
				((BwsCustomerCalculatePriceModel) getModel()).postGetPricesRequest(Action.bwsGetPrice.name(), mSender.getLng(), mSender.getLat(), mReceiver.getLng(), mReceiver.getLat(), Float.valueOf(mGoodsWeight.getText().toString()));
			}
			break;
		case R.id.next_step:	
			// Forwards the contacts, weight, chosen payment, value limit and appointment window.
			// The distance is added only when a quote exists.
			Intent intent = new Intent();
			if (mSender != null) {
				intent.putExtra("bwsSender", mSender);
			}
			if (mReceiver != null) {
				intent.putExtra("bwsReceiver", mReceiver);
			}
			intent.putExtra("bwsGoodsWeight", mGoodsWeightValue);
			if (mBwsPrice != null) {
				intent.putExtra("bwsDistance", mBwsPrice.getDistance());
			}
			intent.putExtra("bwsGoodsPay", mGoodsPay);
			intent.putExtra("bwsMaximumValue", mGoodsMaximumValue);
			intent.putExtra("bwsMaxAppointmentTake", mMaxAppointmentTake);
			intent.putExtra("bwsMinAppointmentTake", mMinAppointmentTake);
			intent.setClass(BwsCustomerCalculatePriceActivity.this, BwsCustomerSubmitOrderActivity.class);
			startActivity(intent);
			// Drops both contacts so a return to this screen starts a new order.
			clearOrder();
			break;
		default:
			super.onBtnClick(view);
			break;
		}
	}
	
	/**
	 * Clears both contacts and reruns onCreate. In a supported region, updateSender and
	 * updateReceiver then show the add buttons again.
	 */
	private void clearOrder() {
		mSender = null;
		mReceiver = null;
		onCreate(null);
	}
	
	/**
	 * Adds a new price bar to the price container with 10 dp margins, for example 20 px at density
	 * 2.0. Index 0 is selected only once the library reports the bar's layout as prepared.
	 */
	private void addPriceSeekBar() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final SnappingSeekBar snappingSeekBar = createSnappingSeekBar();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int margin = (int) (10.0f * metrics.density);
		params.setMargins(margin, margin, margin, margin);
		mBwsPriceContainer.addView(snappingSeekBar, params);
		UiUtils.waitForLayoutPrepared(snappingSeekBar, new UiUtils.LayoutPreparedListener() {
			@Override
			public void onLayoutPrepared(View view) {
				snappingSeekBar.setProgressToIndex(0);
			}
		});
	}
	
	/**
	 * Builds eight labels, where label i is (int)(minPrice + i * stepPrice). With a minimum of
	 * 12.5 and a step of 2.5 the labels are 12, 15, 17, 20, 22, 25, 27 and 30, because the cast
	 * truncates. mGoodsPay starts at the untruncated 12.5. Without a quote the list is empty.
	 */
	private SnappingSeekBar createSnappingSeekBar() {
		Resources res = this.getResources();
		SnappingSeekBar snappingSeekBar = new SnappingSeekBar(this);
		
		snappingSeekBar.setProgressDrawable(R.drawable.apptheme_scrubber_progress_horizontal_holo_light);
		snappingSeekBar.setThumbDrawable(R.drawable.apptheme_scrubber_control_selector_holo_light);

		List<String> priceArray = new ArrayList<String>();
		
		if (mBwsPrice != null) {
			int _price;
			float _minPrice = mGoodsPay = mBwsPrice.getMinPrice();
			float _stepPrice = mBwsPrice.getStepPrice();
			for(int i=0; i<=7; i++){
				_price = (int) (i * _stepPrice + _minPrice); 
				priceArray.add(String.valueOf(_price));
			}			
		}
		String[] priceList = priceArray.toArray(new String[0]);
		
		snappingSeekBar.setItems(priceList);
		snappingSeekBar.setProgressColor(res.getColor(R.color.title_bg_color));
		snappingSeekBar.setThumbnailColor(res.getColor(R.color.title_bg_color));
		snappingSeekBar.setTextIndicatorColor(res.getColor(R.color.holo_green_light));
		snappingSeekBar.setIndicatorColor(res.getColor(R.color.holo_green_light));
		snappingSeekBar.setTextSize(14);
		snappingSeekBar.setIndicatorSize(14);
		snappingSeekBar.setOnItemSelectionListener(this);

		return snappingSeekBar;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned id takes precedence over a parcelled contact. An id goes through the database
		// lookup, while a parcelled contact is shown as it is. Results that are not OK, or that
		// carry no data, leave the current contact unchanged.
		switch (requestCode) {
		case REQUEST_SENDER_SELECT:
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (data.hasExtra("bwsContactId")) {
					Log.i(TAG, "sender id:" + data.getIntExtra("bwsContactId", -1));
					onSenderSelected(data.getIntExtra("bwsContactId", -1));
				} else if (data.hasExtra("bwsContactInfo")) {
					BwsContact contact = (BwsContact) data.getParcelableExtra("bwsContactInfo");
					if (contact != null) {
						mSender = contact;
						updateSender();
					}
				}
			}
			break;
		case REQUEST_RECEIVER_SELECT:
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (data.hasExtra("bwsContactId")) {
					Log.i(TAG, "receiver id:" + data.getIntExtra("bwsContactId", -1));
					onReceiverSelected(data.getIntExtra("bwsContactId", -1));
				} else if (data.hasExtra("bwsContactInfo")) {
					BwsContact contact = (BwsContact) data.getParcelableExtra("bwsContactInfo");
					if (contact != null) {
						mReceiver = contact;
						updateReceiver();
					}
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPostExecuteSuccessful(String action) {
		switch (Action.valueOf(action)) {
		case bwsGetPrice:
			mBwsCalculatePriceBtn.setVisibility(View.GONE);
			mBwsNextStepBtn.setVisibility(View.VISIBLE);
			mBwsPriceTitle.setVisibility(View.VISIBLE);
			mBwsPriceContainer.setVisibility(View.VISIBLE);
			mSenderLayout.setEnabled(false);
			mReceiverLayout.setEnabled(false);
			mGoodsWeight.setEnabled(false);
			mLineOnTopOfDistance.setVisibility(View.VISIBLE);
			mDistanceContainer.setVisibility(View.VISIBLE);
			
			// The model stores its quote before calling this method, so this is the price from the
			// request that just finished.
			mBwsPrice = ((BwsCustomerCalculatePriceModel) getModel()).getBwsPrice();
			if (mBwsPrice != null) {
				mDistanceTv.setText(String.valueOf(mBwsPrice.getDistance()));
			}
			addPriceSeekBar();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onPostExecuteFailed(String action, String message) {
		// Shows the server message. Nothing is disabled on this path, so the user can change the
		// inputs and retry.
		switch (Action.valueOf(action)) {
		case bwsGetPrice:
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;	
		}
	}

	@Override
	public void onItemSelected(int index, String text) {
		if (!TextUtils.isEmpty(text)) {
			mGoodsPay = Float.valueOf(text);
		}
	}

	/**
	 * -1 is the default read when the id extra has no int value, so it is ignored. Any other id is
	 * loaded from the local database.
	 */
	private void onSenderSelected(int contactId) {
		if (contactId > -1) {
			mSender = SQLOpenHelper.getInstance(this).getBwsContactById(contactId);
			updateSender();
		}
	}

	private void onReceiverSelected(int contactId) {
		if (contactId > -1) {
			mReceiver = SQLOpenHelper.getInstance(this).getBwsContactById(contactId);
			updateReceiver();
		}
	}
	
	public void onCityLoaded() {
		updateSender();
		updateReceiver();
	}
	
	/**
	 * Shows the row filled from mSender, or hides the row and shows the add button when no sender
	 * is chosen.
	 */
	private void updateSender() {
		if (mSender == null) {
			mSenderLayout.setVisibility(View.GONE);
			mAddSenderBtn.setVisibility(View.VISIBLE);
		} else {
			mSenderName.setText(mSender.getName());
			mSenderPhone.setText(mSender.getPhone());
			mSenderAddress.setText(mSender.getAddress());
			mSenderLayout.setVisibility(View.VISIBLE);
			mAddSenderBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Mirrors updateSender for the receiver row and its add button.
	 */
	private void updateReceiver() {
		if (mReceiver == null) {
			mReceiverLayout.setVisibility(View.GONE);
			mAddReceiverBtn.setVisibility(View.VISIBLE);
		} else {
			mReceiverName.setText(mReceiver.getName());
			mReceiverPhone.setText(mReceiver.getPhone());
			mReceiverAddress.setText(mReceiver.getAddress());
			mReceiverLayout.setVisibility(View.VISIBLE);
			mAddReceiverBtn.setVisibility(View.GONE);
		}
	}
}
