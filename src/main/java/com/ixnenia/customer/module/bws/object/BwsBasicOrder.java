/*
 * Holds the customer-side order: sender, receiver, goods, comment, goods code and price. It is
 * built either from explicit values or from a JSON object. In the JSON constructor, the sender,
 * receiver and goods objects are each passed to their own class's JSON constructor. Every key is
 * read in a separate try block, so an absent or malformed key leaves only that field null or 0.
 * Callers such as the order list read the receiver through getReceiver.
 */
package com.ixnenia.customer.module.bws.object;

import com.ixnenia.customer.module.order.object.OrderLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class BwsBasicOrder {
	private BwsSender mSender;
	private BwsReceiver mReceiver;
	private BwsGoods mGoods;
	private String mComments;
	private String mGoodsCode;
	private float mPrice;

	public BwsBasicOrder(OrderLocation srcLocation, BwsSender sender,
			BwsReceiver receiver, BwsGoods goods, String comments,
			String goodsCode, float price) {
		mSender = sender;
		mReceiver = receiver;
		mGoods = goods;
		mComments = comments;
		mGoodsCode = goodsCode;
		mPrice = price;
	}
	
	/**
	 * Keys read here: "sender", "receiver", "goods", "comment", "goodsCode" and "price".
	 */
	public BwsBasicOrder(JSONObject jsonBwsBasicOrder) {
		try {
			if(jsonBwsBasicOrder.has("sender"))
				this.mSender = new BwsSender(jsonBwsBasicOrder.getJSONObject("sender"));
			}catch(JSONException e){}
		try {
			if(jsonBwsBasicOrder.has("receiver"))
				this.mReceiver = new BwsReceiver(jsonBwsBasicOrder.getJSONObject("receiver"));
			}catch(JSONException e){}
		try {
			if(jsonBwsBasicOrder.has("goods"))
				this.mGoods = new BwsGoods(jsonBwsBasicOrder.getJSONObject("goods"));
			}catch(JSONException e){}
		try {
			// The singular key "comment" fills mComments.
			if(jsonBwsBasicOrder.has("comment"))
				this.mComments = jsonBwsBasicOrder.getString("comment");
			}catch(JSONException e){}
		try {
			if(jsonBwsBasicOrder.has("goodsCode"))
				this.mGoodsCode = jsonBwsBasicOrder.getString("goodsCode");
			}catch(JSONException e){}
		try {
			// The price is read as a double and narrowed to float.
			if(jsonBwsBasicOrder.has("price"))
				this.mPrice = (float)jsonBwsBasicOrder.getDouble("price");
			}catch(JSONException e){}
	}

	public BwsSender getSender() {
		return mSender;
	}

	public BwsReceiver getReceiver() {
		return mReceiver;
	}

	public BwsGoods getGoods() {
		return mGoods;
	}

	public String getComments() {
		return mComments;
	}

	public String getGoodsCode() {
		return mGoodsCode;
	}

	public float getPrice() {
		return mPrice;
	}

}
