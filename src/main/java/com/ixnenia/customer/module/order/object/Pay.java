/*
 * Holds an order's payment details: type, money, total money, an activity string and a first and
 * second price. The JSON constructor reads every field, each in its own try, so a missing key
 * leaves just that field at 0 or null. getJsonPay builds a JSON object once and caches it, and a
 * Pay parsed from JSON returns its source object unchanged.
 */
package com.ixnenia.customer.module.order.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay {
	private JSONObject mJsonPay;

	private int mType;
	private float mTotalMoney;
	private float mMoney;
	private String mActivity;
	private float mFirstPrice;
	private float mSecondPrice;

	/**
	 * The total and both prices stay at 0, so a Pay made here serializes firstPrice and
	 * secondPrice as 0.
	 */
	public Pay(int type, float money, String activity) {
		super();
		mType = type;
		mMoney = money;
		mActivity = activity;
	}

	public Pay(JSONObject jsonPay) {
		mJsonPay = jsonPay;

		try {
			mType = jsonPay.getInt("type");
		} catch (JSONException e) {
		}
		try {
			mMoney = (float) jsonPay.getDouble("money");
		} catch (JSONException e) {
		}
		try {
			mTotalMoney = (float) jsonPay.getDouble("totalMoney");
		} catch (JSONException e) {
		}
		try {
			mFirstPrice = (float) jsonPay.getDouble("firstPrice");
		} catch (JSONException e) {
		}
		try {
			mSecondPrice = (float) jsonPay.getDouble("secondPrice");
		} catch (JSONException e) {
		}
		try {
			mActivity = jsonPay.getString("activity");
		} catch (JSONException e) {
		}
	}

	public JSONObject getJsonPay() {
		// No totalMoney key is written, so the total appears in the output only when this Pay was
		// parsed from JSON that had one.
		if (mJsonPay == null) {
			mJsonPay = new JSONObject();
			try {
				mJsonPay.put("type", mType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonPay.put("money", mMoney);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonPay.put("activity", mActivity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonPay.put("firstPrice", mFirstPrice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonPay.put("secondPrice", mSecondPrice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mJsonPay;
	}

	public int getType() {
		return mType;
	}

	public float getTotalMoney() {
		return mTotalMoney;
	}

	public float getMoney() {
		return mMoney;
	}

	public String getActivity() {
		return mActivity;
	}

	public float getFirstPrice() {
		return mFirstPrice;
	}

	public float getSecondPrice() {
		return mSecondPrice;
	}

}
