/*
 * Holds one notification: a type code, an order id, text, a time string and an optional courier,
 * built from values or from JSON. getJsonNoti returns the source JSON if there was one, or else
 * builds and caches one from the fields.
 */
package com.ixnenia.customer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotification {
	private int mType, mOrderId;
	private String mContent, mTime;
	private Courier mCourier;
	
	
	private JSONObject mJsonNoti;
	
	public MyNotification(int type, int orderId, String content,
			String time, Courier courier) {
		super();
		mType = type;
		mOrderId = orderId;
		mContent = content;
		mTime = time;
		mCourier = courier;
	}

	/**
	 * Every key is checked with has before reading, so absent keys are silent; a present key of
	 * the wrong type prints the exception and leaves the field 0 or null.
	 */
	public MyNotification(JSONObject jsonNoti) {
		mJsonNoti = jsonNoti;
		
		if(jsonNoti.has("type")) {
			try {
				mType = jsonNoti.getInt("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jsonNoti.has("orderid")) {
			try {
				mOrderId = jsonNoti.getInt("orderid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jsonNoti.has("content")) {
			try {
				mContent = jsonNoti.getString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jsonNoti.has("time")) {
			try {
				mTime = jsonNoti.getString("time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(jsonNoti.has("courier")) {
			try {
				mCourier = new Courier(jsonNoti.getJSONObject("courier"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	public JSONObject getJsonNoti() {
		if(mJsonNoti == null) {
			mJsonNoti = new JSONObject();
			try {
				mJsonNoti.put("type", mType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonNoti.put("orderid", mOrderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonNoti.put("content", mContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonNoti.put("time", mTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// A null courier makes put remove the key, so the output has no "courier" entry.
				mJsonNoti.put("courier", mCourier != null ? mCourier.getJsonCourier() : null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		return mJsonNoti;
	}

	public int getType() {
		return mType;
	}

	public int getOrderId() {
		return mOrderId;
	}

	public String getContent() {
		return mContent;
	}

	public String getTime() {
		return mTime;
	}

	public Courier getCourier() {
		return mCourier;
	}

}
