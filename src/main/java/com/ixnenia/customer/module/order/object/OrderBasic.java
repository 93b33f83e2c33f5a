/*
 * Holds the core of an order (pickup location, sender, receiver, goods, a comment, an image id and
 * an image URL) and converts it to and from JSON. It is built either from explicit values or from
 * a JSON object. getJsonOrderBasic turns it back into JSON by calling the nested objects' own
 * serializers. The JSON it was given, or the first JSON it builds, is cached and returned on every
 * later call.
 */
package com.ixnenia.customer.module.order.object;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBasic {
	private JSONObject mJsonOrderBasic;

	private OrderLocation mOrderLocation;
	private Sender mSender;
	private Receiver mReceiver;
	private Goods mGoods;
	private String mComment;
	private int mImgId;
	private String mImgUrl;

	public OrderBasic(OrderLocation orderLocation, Sender sender, Receiver receiver, Goods goods, String comment, int imgId,
			String imgUrl) {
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
	 * Each key is read in its own try, so a missing or mistyped key leaves only that field at its
	 * default (null, or 0 for imgId) while the rest still load, and no error reaches the caller.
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

	public JSONObject getJsonOrderBasic() {
		// JSON is built only when none is cached, so an object made from JSON returns exactly the
		// object it was given. Location, sender, receiver and goods must be non-null here, because
		// only JSONException is caught. A null comment or imgUrl leaves that key out, since
		// org.json's put with a null value removes the key.
		if (mJsonOrderBasic == null) {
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
