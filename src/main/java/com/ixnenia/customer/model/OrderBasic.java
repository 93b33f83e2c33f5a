/*
 * Groups the core of an order: pickup location, sender, receiver, goods, a comment, and an image
 * id and URL. The JSON constructor builds each nested model from its sub-object and keeps the
 * source. getJsonOrderBasic returns that source, or builds one once through the nested models' own
 * JSON methods and caches it.
 */
package com.ixnenia.customer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBasic {
	private OrderLocation mOrderLocation;
	private Sender mSender;
	private Receiver mReceiver;
	private Goods mGoods;
	private String mComment, mImgUrl;
	private int mImgId;
	
	private JSONObject mJsonOrderBasic;
	
	public OrderBasic(OrderLocation orderLocation, Sender sender,
			Receiver receiver, Goods goods, String comment, int imgId, String imgUrl) {
		super();
		mOrderLocation = orderLocation;
		mSender = sender;
		mReceiver = receiver;
		mGoods = goods;
		mComment = comment;
		mImgId = imgId;
		mImgUrl = imgUrl;
	}
	
	/**
	 * Failures are swallowed without logging. A missing "location", "sender", "receiver" or
	 * "goods" object leaves that member null, and a missing scalar leaves it null or 0.
	 */
	public OrderBasic(JSONObject jsonOrderBasic) {
		mJsonOrderBasic = jsonOrderBasic;
		
		try {
			mOrderLocation = new OrderLocation(jsonOrderBasic.getJSONObject("location"));
		} catch (JSONException e) {
		}
		
		try {
			mSender = new Sender(jsonOrderBasic.getJSONObject("sender"));
		} catch (JSONException e) {
		}
		
		try {
			mReceiver = new Receiver(jsonOrderBasic.getJSONObject("receiver"));
		} catch (JSONException e) {
		}
		
		try {
			mGoods = new Goods(jsonOrderBasic.getJSONObject("goods"));
		} catch (JSONException e) {
		}
		
		try {
			mComment = jsonOrderBasic.getString("comment");
		} catch (JSONException e) {
		}
		
		try {
			mImgId = jsonOrderBasic.getInt("imgId");
		} catch (JSONException e) {
		}
		
		try {
			mImgUrl = jsonOrderBasic.getString("imgUrl");
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Building requires mOrderLocation, mSender, mReceiver and mGoods to be non-null, since each
	 * is dereferenced without a check. Sender and receiver are written with getJsonContact, so
	 * they also carry id and type keys.
	 */
	public JSONObject getJsonOrderBasic() {
		if(mJsonOrderBasic == null) {
			mJsonOrderBasic = new JSONObject();
			try {
				mJsonOrderBasic.put("location", mOrderLocation.getJsonLocation());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonOrderBasic.put("sender", mSender.getJsonContact());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonOrderBasic.put("receiver", mReceiver.getJsonContact());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonOrderBasic.put("goods", mGoods.getJsonGoods());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonOrderBasic.put("comment", mComment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonOrderBasic.put("imgId", mImgId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonOrderBasic.put("imgUrl", mImgUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return mJsonOrderBasic;
	}

	public OrderLocation getOrderLocation() {
		return mOrderLocation;
	}

	public Sender getSender() {
		return mSender;
	}

	public Receiver getReceiver() {
		return mReceiver;
	}

	public Goods getGoods() {
		return mGoods;
	}

	public String getComment() {
		return mComment;
	}

	public int getImgId() {
		return mImgId;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	
}
