/*
 * Models one order in the history list: ids, status and category codes, time strings, and nested
 * parts (basic order data, courier, pay, ZHS, waybill, timeout, cancel). One constructor takes
 * values directly and parses the ZHS part from a JSON string. The other reads a JSON object and
 * keeps it. getJsonHistory returns that kept object, or builds one once from the fields and caches
 * it.
 */
package com.ixnenia.customer.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHistory {
	final String TAG = getClass().getSimpleName();
	public final static int CATEGORY_ONGOING = 2, CATEGORY_FINISHED = 3,
			CATEGORY_CANCELED = 4;
	public final static int STATUS_NEW = 100, STATUS_WAYBILL_ADDED = 450,
			STATUS_ACCEPTED = 300, STATUS_CONFIRM_TAKEN = 550,
			STATUS_HAS_DOOR = 400, STATUS_EVALUATED = 600,
			STATUS_CANCELED = 700, STATUS_ACTIVITY = 999;
	public static final int TYPE_SEIZE = 1, TYPE_COST_EFFECTIVE = 2;
	public final static int PAY_TYPE_ONLINE = 1, PAY_TYPE_CASH = 2;
	public final static int DEPRE_PREPAY_PAYED = 150, DEPRE_OFFERED = 200,
	DEPRE_TAKEN = 400;
	
	
	private int mOrderId, mStatus, mType, mCategory;
	private String mFormatMTime, mMTime, mFormatCTime;
	private OrderBasic mOrderBasic;
	private Courier mCourier;
	private Pay mPay;
	private ZHS mZHS;
	private Waybill mWaybill;
	private TimeOut mTimeOut;
	private CancelObj mCancelObj;
	
	/**
	 * Set by the JSON constructor or by the first getJsonHistory call; once set, it is returned
	 * as-is.
	 */
	private JSONObject mJsonHistory;
	
	/**
	 * Leaves mFormatCTime, mWaybill, mTimeOut and mJsonHistory null. A zhsObjStr that fails to
	 * parse only prints the exception and leaves mZHS null.
	 */
	public MyHistory(int orderId, int status, int type, int category, String formatMTime, String mTime, String zhsObjStr, OrderBasic orderBasic,
			Courier courier, Pay pay, CancelObj cancelObj) {
		super();
		mOrderId = orderId;
		mStatus = status;
		mType = type;
		mCategory = category;
		mFormatMTime = formatMTime;
		mMTime = mTime;
		mOrderBasic = orderBasic;
		mCourier = courier;
		mPay = pay;
		Log.i("TAG", "zhsObjStr:" + zhsObjStr);
		
		if(zhsObjStr != null) {
			try {
				mZHS = new ZHS(zhsObjStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		mCancelObj = cancelObj;
	}

	/**
	 * Each key is read independently; a missing key or a wrong type prints the exception and
	 * leaves that field 0 or null. courier, pay and zhs are checked with has first, so their
	 * absence is silent. waybill, basic, timeout and cancel are fetched directly, so their absence
	 * is logged.
	 */
	public MyHistory(JSONObject jsonHistory) {
		mJsonHistory = jsonHistory;
		try {
			mOrderId = jsonHistory.getInt("orderid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			mStatus = jsonHistory.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			mType = jsonHistory.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			mCategory = jsonHistory.getInt("category");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			mFormatMTime = jsonHistory.getString("formatMtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			mFormatCTime = jsonHistory.getString("formatCtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			mMTime = jsonHistory.getString("mtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			mWaybill  = new Waybill(jsonHistory.getJSONObject("waybill"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			mOrderBasic = new OrderBasic(jsonHistory.getJSONObject("basic"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(jsonHistory.has("courier")) {
			try {
				mCourier = new Courier(jsonHistory.getJSONObject("courier"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(jsonHistory.has("pay")) {
			try {
				mPay = new Pay(jsonHistory.getJSONObject("pay"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(jsonHistory.has("zhs")) {
			try {
				mZHS = new ZHS(jsonHistory.getJSONObject("zhs"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		try {
			mTimeOut= new TimeOut(jsonHistory.getJSONObject("timeout"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			mCancelObj = new CancelObj(jsonHistory.getJSONObject("cancel"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Builds only when no JSON was kept, writing the scalar fields plus basic, courier and pay;
	 * zhs, waybill, timeout and cancel aren't written. mOrderBasic must be non-null here, since
	 * getJsonOrderBasic is called on it unconditionally. Null time strings are dropped by put
	 * rather than stored as JSON null.
	 */
	public JSONObject getJsonHistory() {
		if(mJsonHistory == null) {
			mJsonHistory = new JSONObject();
			try {
				mJsonHistory.put("orderid", mOrderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonHistory.put("status", mStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonHistory.put("type", mType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonHistory.put("category", mCategory);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonHistory.put("formatMtime", mFormatMTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonHistory.put("formatCtime", mFormatCTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonHistory.put("mtime", mMTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonHistory.put("basic", mOrderBasic.getJsonOrderBasic());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mCourier != null) {
				try {
					mJsonHistory.put("courier", mCourier.getJsonCourier());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(mPay != null) {
				try {
					mJsonHistory.put("pay", mPay.getJsonPay());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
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
