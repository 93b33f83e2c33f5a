/*
 * Represents one order history entry with its nested parts: basic info, courier, pay, zhs,
 * waybill, timeout and cancellation. The JSON constructor reads each key in its own guarded block,
 * so a missing or malformed key leaves only that field at its default, and parsing continues. The
 * value constructor sets a different subset of fields. getJsonHistory returns the parsed JSON
 * unchanged, or otherwise lazily builds and caches a JSON object from the fields. The static
 * constants give the numeric codes for the category, type, pay type and status fields.
 */
package com.ixnenia.customer.module.order.object;

import android.util.Log;

import com.ixnenia.customer.module.home.object.Courier;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHistory {
	final String TAG = getClass().getSimpleName();

	/**
	 * Codes for the category field.
	 */
	public static final int CATEGORY_ONGOING = 2;
	public static final int CATEGORY_FINISHED = 3;
	public static final int CATEGORY_CANCELED = 4;

	/**
	 * 抢单
	 */
	public static final int TYPE_SEIZE = 1;
	/**
	 * 性价比
	 */
	public static final int TYPE_COST_EFFECTIVE = 2;
	
	/**
	 * 即时付
	 */
	public static final int PAY_TYPE_ONLINE =1;
	/**
	 * 到付
	 */
	public static final int PAY_TYPE_CASH = 2;
	/**
	 * 预付费已付状态
	 */
	public static final int DEPRE_PREPAY_PAYED = 150;
	/**
	 * 定金
	 */
	public static final int DEPRE_OFFERED = 200;
	/**
	 * 被抢已上门
	 */
	public static final int DEPRE_TAKEN = 400;

	/**
	 * 最初状态
	 */
	public static final int STATUS_NEW = 100;
	/**
	 * 已接单
	 */
	public static final int STATUS_ACCEPTED = 300;
	/**
	 * 已上门
	 */
	public static final int STATUS_HAS_DOOR = 400;
	/**
	 * 确认取件
	 */
	public static final int STATUS_CONFIRM_TAKEN = 550;
	/**
	 * 已添加运单
	 */
	public static final int STATUS_WAYBILL_ADDED = 450;
	/**
	 * 已评价
	 */
	public static final int STATUS_EVALUATED = 600;
	/**
	 * - 状态 (最初状态：100 已接单：300 已上门：400 被抢时已上门：400 已评价:600)
	 * 已取消
	 */
	public static final int STATUS_CANCELED = 700;
	/**
	 * 活动
	 */
	public static final int STATUS_ACTIVITY = 999;

	private int mOrderId;
	private int mStatus;
	private int mType;
	private int mCategory;
	/**
	 * mFormatCTime is set only by the JSON constructor, and mCTime only by the value constructor,
	 * because no "ctime" key is read. Each getter therefore returns null for an object built the
	 * other way.
	 */
	private String mFormatMTime;
	private String mFormatCTime;
	private String mCTime;
	private String mMTime;

	private OrderBasic mOrderBasic;
	private Courier mCourier;
	private Pay mPay;
	/**
	 * Parsed from a string in the value constructor and from a nested object in the JSON
	 * constructor.
	 */
	private ZHS mZHS;
	/**
	 * mWaybill and mTimeOut are set only by the JSON constructor.
	 */
	private Waybill mWaybill;
	private TimeOut mTimeOut;
	private CancelObj mCancelObj;

	/**
	 * Either the JSON the object was parsed from, or the object cached by getJsonHistory on its
	 * first call.
	 */
	private JSONObject mJsonHistory;

	/**
	 * Note the parameter order: ctime comes before formatMTime, and both come before mtime.
	 */
	public MyHistory(int orderId, int status, int type, int category, String ctime,
			String formatMTime, String mtime, String zhsObjStr, OrderBasic orderBasic, Courier courier,
			Pay pay, CancelObj cancelObj) {
		this.mOrderId = orderId;
		this.mStatus = status;
		this.mType = type;
		this.mCategory = category;
		this.mFormatMTime = formatMTime;
		this.mCTime = ctime;
		this.mMTime = mtime;
		this.mOrderBasic = orderBasic;
		this.mCourier = courier;
		this.mPay = pay;
		Log.i("TAG", "zhsObjStr:" + zhsObjStr);
		// A null string leaves mZHS null. A JSONException is printed, mZHS stays null, and
		// construction still completes.
		if (zhsObjStr != null) {
			try {
				this.mZHS = new ZHS(zhsObjStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.mCancelObj = cancelObj;
	}

	public MyHistory(JSONObject jsonHistory) {
		// Stored so getJsonHistory hands back this exact object instead of building a new one.
		this.mJsonHistory = jsonHistory;

		// Each key is checked with has and parsed in its own try block. For example,
		// {"orderid":"abc","status":300} leaves mOrderId at 0, because getInt throws on "abc", yet
		// still sets mStatus to 300.
		try {
			if (jsonHistory.has("orderid")) {
				mOrderId = jsonHistory.getInt("orderid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("status")) {
				mStatus = jsonHistory.getInt("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("type")) {
				mType = jsonHistory.getInt("type");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("category")) {
				mCategory = jsonHistory.getInt("category");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("formatMtime")) {
				mFormatMTime = jsonHistory.getString("formatMtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			if (jsonHistory.has("formatCtime")) {
				mFormatCTime = jsonHistory.getString("formatCtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("mtime")) {
				mMTime = jsonHistory.getString("mtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("waybill")) {
				// If "waybill" is present but is not an object, getJSONObject throws and mWaybill
				// stays null.
				mWaybill = new Waybill(jsonHistory.getJSONObject("waybill"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("basic")) {
				mOrderBasic = new OrderBasic(jsonHistory.getJSONObject("basic"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("courier")) {
				mCourier = new Courier(jsonHistory.getJSONObject("courier"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("pay")) {
				mPay = new Pay(jsonHistory.getJSONObject("pay"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("zhs")) {
				mZHS = new ZHS(jsonHistory.getJSONObject("zhs"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("timeout")) {
				mTimeOut = new TimeOut(jsonHistory.getJSONObject("timeout"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (jsonHistory.has("cancel")) {
				mCancelObj = new CancelObj(jsonHistory.getJSONObject("cancel"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The JSON is built only when the object came from the value constructor, and only on the
	 * first call, after which it is cached. It carries orderid through mtime, plus basic, plus
	 * courier and pay when those are non-null. It never carries ctime, zhs, waybill, timeout or
	 * cancel.
	 */
	public JSONObject getJsonHistory() {
		if (mJsonHistory == null) {
			JSONObject jsonHistory = new JSONObject();
			try {
				jsonHistory.put("orderid", mOrderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				jsonHistory.put("status", mStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				jsonHistory.put("type", mType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				jsonHistory.put("category", mCategory);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// Under org.json, putting a null value removes the key, so a null string field
				// leaves its key absent rather than present as null.
				jsonHistory.put("formatMtime", mFormatMTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				jsonHistory.put("formatCtime", mFormatCTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				jsonHistory.put("mtime", mMTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				jsonHistory.put("basic", mOrderBasic.getJsonOrderBasic());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Courier and pay are added only when present, so their keys may be missing from the
			// built JSON.
			if (mCourier != null) {
				try {
					jsonHistory.put("courier", mCourier.getJsonCourier());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (mPay != null) {
				try {
					jsonHistory.put("pay", mPay.getJsonPay());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			mJsonHistory = jsonHistory;
		}

		return mJsonHistory;
	}

	public int getOrderId() {
		return mOrderId;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getType() {
		return mType;
	}

	public int getCategory() {
		return mCategory;
	}

	public String getFormatMTime() {
		return mFormatMTime;
	}

	public String getFormatCTime() {
		return mFormatCTime;
	}

	public String getCTime() {
		return mCTime;
	}

	public String getMTime() {
		return mMTime;
	}

	public OrderBasic getOrderBasic() {
		return mOrderBasic;
	}

	public Courier getCourier() {
		return mCourier;
	}

	public Pay getPay() {
		return mPay;
	}

	public ZHS getZHS() {
		return mZHS;
	}

	public Waybill getWaybill() {
		return mWaybill;
	}

	public TimeOut getTimeOut() {
		return mTimeOut;
	}

	public CancelObj getCancelObj() {
		return mCancelObj;
	}

}
