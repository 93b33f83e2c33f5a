/*
 * Holds one notification: its type code, optional order id, content text, time string and optional
 * courier. It is built either from explicit values or from a server JSON object. getJsonNoti
 * returns the JSON form, reusing the parsed object or building one on first call and caching it.
 */
package com.ixnenia.customer.module.notification.object;

import com.ixnenia.customer.module.home.object.Courier;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotification {
	private int mType;//通知的类型
	private int mOrderId;//通知对应的订单（如果有）
	private String mContent;//通知内容
	private String mTime;//时间
	private Courier mCourier;//快递员（如果有）

	/**
	 * Set by the JSON constructor; otherwise filled lazily by getJsonNoti.
	 */
	private JSONObject mJsonNoti;//结构

	public MyNotification(int type, int orderId, String content, String time,
			Courier courier) {
		mType = type;
		mOrderId = orderId;
		mContent = content;
		mTime = time;
		mCourier = courier;
	}

	/**
	 * Each key is read only if present, and a bad value is logged and skipped. Missing or
	 * malformed fields therefore leave the defaults of 0 or null instead of failing the whole
	 * item.
	 */
	public MyNotification(JSONObject jsonNoti) {
		mJsonNoti = jsonNoti;

		if (jsonNoti.has("type")) {
			try {
				mType = jsonNoti.getInt("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jsonNoti.has("orderid")) {
			try {
				mOrderId = jsonNoti.getInt("orderid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jsonNoti.has("content")) {
			try {
				mContent = jsonNoti.getString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jsonNoti.has("time")) {
			try {
				mTime = jsonNoti.getString("time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jsonNoti.has("courier")) {
			try {
				mCourier = new Courier(jsonNoti.getJSONObject("courier"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For an object built from fields, the JSON is created on the first call and cached. With
	 * org.json, putting a null value removes the key, so a null courier or null content leaves
	 * that key out.
	 */
	public JSONObject getJsonNoti() {
		if (mJsonNoti == null) {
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
				mJsonNoti.put("courier", mCourier != null ? mCourier.getJsonCourier() : null);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mJsonNoti;
	}

	/**
	 * 等待接单
	 */
	public static final int TYPE_WAITING_ACCEPTED = 100;
	/**
	 * 等待被抢单
	 */
	public static final int TYPE_WAITING_GRABED = 300;
	/**
	 * 等待被付款
	 */
	public static final int TYPE_WAITING_PAY = 450;
	/**
	 * 已经完成
	 */
	public static final int TYPE_FINISHED = 600;
	/**
	 * 已被取消
	 */
	public static final int TYPE_CANCELED = 700;
	/**
	 * 热门活动
	 */
	public static final int TYPE_POPULAR_ACTIVITY = 999;

	/**
	 * Returns one of the codes below or whatever the server sent. NotiCenterActivity maps these
	 * codes to labels and row layouts.
	 */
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
