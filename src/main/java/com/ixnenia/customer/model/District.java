/*
 * Holds province, city and county ids, created from the ids, from a JSON string or from a JSON
 * object, and turned back into JSON by getDistrictObj. Per-key read failures are logged and leave
 * that id at 0.
 */
package com.ixnenia.customer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class District {
	
	private int mProvinceId, mCityId, mCountyId;
	
	public District(int provinceId, int cityId, int countyId) {
		mProvinceId = provinceId;
		mCityId = cityId;
		mCountyId = countyId;
	}
	
	/**
	 * Unlike the JSONObject constructor, this one throws JSONException when the text does not
	 * parse as a JSON object; per-key failures after parsing are still swallowed.
	 */
	public District(String districtStr) throws JSONException {
		this(new JSONObject(districtStr));
	}
	
	public District(JSONObject districtObj) {
		try {
			mProvinceId = districtObj.getInt(HttpConst.PROVINCE);
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			mCityId = districtObj.getInt(HttpConst.CITY);
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			mCountyId = districtObj.getInt(HttpConst.COUNTY);
		} catch (JSONException e) { e.printStackTrace(); }
	}

	/**
	 * Builds a new object on every call instead of caching one, so a caller may change the result
	 * without affecting this District or later calls.
	 */
	public JSONObject getDistrictObj() {
		JSONObject districtObj = new JSONObject();
		
		try {
			districtObj.put(HttpConst.PROVINCE, mProvinceId);
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			districtObj.put(HttpConst.CITY, mCityId);
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			districtObj.put(HttpConst.COUNTY, mCountyId);
		} catch (JSONException e) { e.printStackTrace(); }
		
		return districtObj;
	}
	
	public int getProvinceId() {
		return mProvinceId;
	}

	public int getCityId() {
		return mCityId;
	}

	public int getCountyId() {
		return mCountyId;
	}
}
