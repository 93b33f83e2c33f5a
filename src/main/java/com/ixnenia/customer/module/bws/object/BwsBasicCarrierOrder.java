/*
 * Holds a carrier-side order summary: id, sender and receiver addresses, goods description and a
 * timeout. It is filled either from a JSON object or through setters. Each key is read in its own
 * try block, so a missing key leaves the field at its default (0 or null). A JSONException on one
 * key is swallowed without stopping the others. The nested "timeout" object is turned into a
 * BwsCarrierTimeOut.
 */
package com.ixnenia.customer.module.bws.object;

import org.json.JSONException;
import org.json.JSONObject;

public class BwsBasicCarrierOrder {
	private int orderId;
	private String senderAddress;
	private String receiverAddress;
	private BwsCarrierTimeOut timeOut;
	private String goodsDesc;

	public void setOrderid(int orderId) {
		this.orderId = orderId;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public void setTimeout(BwsCarrierTimeOut timeOut) {
		this.timeOut = timeOut;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public int getOrderId() {
		return orderId;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public BwsCarrierTimeOut getTimeOut() {
		return timeOut;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public BwsBasicCarrierOrder(JSONObject jsonBwsBasicCarrierOrder) {
		try {
			// The JSON key is the lowercase "orderid".
			if (jsonBwsBasicCarrierOrder.has("orderid"))
				this.orderId = jsonBwsBasicCarrierOrder.getInt("orderid");
		} catch (JSONException e) {
		}

		try {
			if (jsonBwsBasicCarrierOrder.has("senderAddress"))
				this.senderAddress = jsonBwsBasicCarrierOrder.getString("senderAddress");
		} catch (JSONException e) {
		}

		try {
			if (jsonBwsBasicCarrierOrder.has("receiverAddress"))
				this.receiverAddress = jsonBwsBasicCarrierOrder.getString("receiverAddress");
		} catch (JSONException e) {
		}

		try {
			if (jsonBwsBasicCarrierOrder.has("goodsDesc"))
				this.goodsDesc = jsonBwsBasicCarrierOrder.getString("goodsDesc");
		} catch (JSONException e) {
		}

		try {
			// If the key exists but its value is not an object, getJSONObject throws and timeOut
			// stays null.
			if (jsonBwsBasicCarrierOrder.has("timeout"))
				this.timeOut = new BwsCarrierTimeOut(jsonBwsBasicCarrierOrder.getJSONObject("timeout"));
		} catch (JSONException e) {
		}
	}

}
