/*
 * Describes an order's goods: name, weight, declared value, and images from the customer and the
 * carrier as URLs and ids. It is built either from explicit values or from a JSON object. In the
 * JSON constructor each key is parsed in its own try block, so a missing or malformed key leaves
 * its field null or 0 and the rest are still read. The carrier images arrive as JSON arrays and
 * are copied element by element into Java arrays.
 */
package com.ixnenia.customer.module.bws.object;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BwsGoods {
	private String mName;
	private float mWeight;
	private float mValue;
	private String mCustomerImgUrl;
	private String[] mCarrierImgUrls;
	private int mCustomerImgId;
	private int[] mCarrierImgIds;
	
	public BwsGoods(String name, float weight, float value,
			String customerImgUrl, String[] carrierImgUrls,
			int customerImageId, int[] carrierImageIds) {
		mName = name;
		mWeight = weight;
		mValue = value;
		mCustomerImgUrl = customerImgUrl;
		// The arrays are stored as passed, without copying.
		mCarrierImgUrls = carrierImgUrls;
		mCustomerImgId = customerImageId;
		mCarrierImgIds = carrierImageIds;
	}
	
	public BwsGoods(JSONObject jsonBwsGoods){
		try {
		if(jsonBwsGoods.has("name"))
			this.mName = jsonBwsGoods.getString("name");
		}catch(JSONException e){}
			
		try {
		if(jsonBwsGoods.has("weight"))
			this.mWeight = (float)jsonBwsGoods.getDouble("weight");
		}catch(JSONException e){}
		
		try {
		if(jsonBwsGoods.has("value"))
			this.mValue = (float)jsonBwsGoods.getDouble("value");
		}catch(JSONException e){}
		
		try {
		if(jsonBwsGoods.has("customerImgUrl"))
			this.mCustomerImgUrl = jsonBwsGoods.getString("customerImgUrl");
		}catch(JSONException e){}
		
		try {
		// A carrier URL array is created only for a non-empty JSON array, so an empty or absent
		// "carrierImgUrl" leaves mCarrierImgUrls null, not zero-length.
		if(jsonBwsGoods.has("carrierImgUrl")) {
			JSONArray imageUrlArray = jsonBwsGoods.getJSONArray("carrierImgUrl");
			if(imageUrlArray != null && imageUrlArray.length() > 0) {
				mCarrierImgUrls = new String[imageUrlArray.length()]; 
				// If reading an element throws, the array is kept with the remaining slots still
				// null. For example, failing at index 1 of three leaves slots 1 and 2 null.
				for(int i=0; i < imageUrlArray.length(); i++) {
					String imageUrl = imageUrlArray.getString(i);
					mCarrierImgUrls[i] = imageUrl;
				}
			}
		}
		}catch(JSONException e){}
		
		try {
		if(jsonBwsGoods.has("customerImgId"))
			this.mCustomerImgId = jsonBwsGoods.getInt("customerImgId");
		}catch(JSONException e){}
		
		try {
		if(jsonBwsGoods.has("carrierImgId")) {
			JSONArray imageIdArray = jsonBwsGoods.getJSONArray("carrierImgId");
			if(imageIdArray != null && imageIdArray.length() > 0) {
				// The same rule applies to ids: an empty array leaves the field null, and a
				// failure partway leaves the remaining slots at 0.
				mCarrierImgIds = new int[imageIdArray.length()]; 
				for(int i=0; i < imageIdArray.length(); i++) {
					int imageId = imageIdArray.getInt(i);
					mCarrierImgIds[i] = imageId;
				}
			}
		}
		}catch(JSONException e){}
	}

	public String getName() {
		return mName;
	}

	public float getWeight() {
		return mWeight;
	}

	public float getValue() {
		return mValue;
	}

	public String getCustomerImgUrl() {
		return mCustomerImgUrl;
	}

	public String[] getCarrierImgUrls() {
		return mCarrierImgUrls;
	}

	public int getCustomerImgId() {
		return mCustomerImgId;
	}

	public int[] getCarrierImgIds() {
		return mCarrierImgIds;
	}
	
}
