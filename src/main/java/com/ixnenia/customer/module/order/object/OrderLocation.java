/*
 * Wraps a longitude and latitude pair, built from two floats or read from a JSON object with "lng"
 * and "lat" keys. It serializes back to the same keys, caching the JSON it was given or first
 * built.
 */
package com.ixnenia.customer.module.order.object;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLocation {

	private JSONObject mJsonLocation;

	private float mLng;
	private float mLat;

	public OrderLocation(float lng, float lat) {
		mLng = lng;
		mLat = lat;
	}

	public OrderLocation(JSONObject jsonLocation) {
		mJsonLocation = jsonLocation;

		try {
			// Narrowing to float keeps about seven significant digits, so 116.397128 is held as
			// roughly 116.39713.
			mLng = (float) jsonLocation.getDouble("lng");
		} catch (JSONException e) {
		}
		try {
			mLat = (float) jsonLocation.getDouble("lat");
		} catch (JSONException e) {
		}
	}

	public JSONObject getJsonLocation() {
		if (mJsonLocation == null) {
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
