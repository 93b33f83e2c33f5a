/*
 * A longitude/latitude pair stored as floats, built from values or JSON; its JSON form is cached
 * after the first getJsonLocation call.
 */
package com.ixnenia.customer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLocation {
	private float mLng, mLat;
	
	private JSONObject mJsonLocation;
	
	
	public OrderLocation(float lng, float lat) {
		mLng = lng;
		mLat = lat;
	}
	
	public OrderLocation(JSONObject jsonLocation) {
		mJsonLocation = jsonLocation;
		
		try {
			// Narrowing to float gives steps of about 0.0000076 degrees near 116, so 116.397128 is
			// held only approximately; a missing key leaves 0.
			mLng = (float) jsonLocation.getDouble("lng");
		} catch (JSONException e) {
		}
		
		try {
			mLat = (float) jsonLocation.getDouble("lat");
		} catch (JSONException e) {
		}
		
	}
	
	public JSONObject getJsonLocation() {
		if(mJsonLocation == null) {
			mJsonLocation = new JSONObject();
			try {
				mJsonLocation.put("lng", mLng);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonLocation.put("lat", mLat);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mJsonLocation;
	}


	public float getLng() {
		return mLng;
	}
	public float getLat() {
		return mLat;
	}
	
	@Override
	public String toString() {
		return "OrderLocation [mLng=" + mLng + ", mLat=" + mLat + "]";
	}
	
	
}
