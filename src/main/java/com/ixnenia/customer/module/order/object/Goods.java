/*
 * Holds one item's name and weight, built from values or from JSON. getJsonGoods returns the JSON
 * object the item was parsed from. Otherwise it builds {"name", "weight"} once and caches it.
 */
package com.ixnenia.customer.module.order.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods {
	/**
	 * Cache for getJsonGoods. When set by the JSON constructor, that same object is returned
	 * as-is.
	 */
	private JSONObject mJsonGoods;

	private String mName;
	private float mWeight;

	public Goods(String name, float weight) {
		mName =name;
		mWeight =weight;
	}

	public Goods(String name, double weight) {
		mName = name;
		// The double is narrowed to float, so extra precision is dropped.
		mWeight = (float) weight;
	}
	
	public Goods(JSONObject jsonGoods) {
		this.mJsonGoods = jsonGoods;
		try {
			// A missing or wrongly typed key leaves the field at null or 0 and is ignored.
			mName = jsonGoods.getString("name");
		} catch (JSONException e) {
		}
		try {
			mWeight = (float) jsonGoods.getDouble("weight");
		} catch (JSONException e) {
		}
	}
	
	public JSONObject getJsonGoods() {
		if (mJsonGoods == null) {
			JSONObject jsonGoods = new JSONObject();
			try {
				jsonGoods.put("name", mName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				jsonGoods.put("weight", mWeight);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mJsonGoods = jsonGoods;
		}

		return mJsonGoods;
	}
	
	public String getName() {
		return mName;
	}
	
	public float getWeight() {
		return mWeight;
	}

	@Override
	public String toString() {
		return "Goods [mName=" + mName + ", weight=" + mWeight + "]";
	}
	

}
