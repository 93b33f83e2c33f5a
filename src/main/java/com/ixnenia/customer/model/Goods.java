/*
 * Holds a goods name and a weight, parsed from JSON or built from values. getJsonGoods returns the
 * JSON source, or a copy of the fields that it builds once and caches.
 */
package com.ixnenia.customer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods {
	
	private String mName;
	
	private float mWeight;
	
	private JSONObject mJsonGoods;

	public Goods(String name, float weight) {
		mName = name;
		mWeight = weight;
	}
	
	/**
	 * The weight is narrowed to float, so precision beyond float's is dropped here.
	 */
	public Goods(String name, double weight) {
		mName = name;
		mWeight = (float)weight;
	}
	
	public Goods(JSONObject jsonGoods) {
		mJsonGoods = jsonGoods;
		
		try {
			mName = jsonGoods.getString(HttpConst.NAME);
		} catch (JSONException e) { }
		
		try {
			mWeight = (float)jsonGoods.getDouble(HttpConst.WEIGHT);
		} catch (JSONException e) { }
	}
	
	public JSONObject getJsonGoods() {
		if (mJsonGoods == null) {
			mJsonGoods = new JSONObject();
			
			try {
				mJsonGoods.put(HttpConst.NAME, mName);
			} catch (JSONException e) { e.printStackTrace(); }
			
			try {
				// mWeight widens back to double here, so a weight built as 0.1 is written as
				// 0.10000000149011612.
				mJsonGoods.put(HttpConst.WEIGHT, mWeight);
			} catch (JSONException e) { e.printStackTrace(); }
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
