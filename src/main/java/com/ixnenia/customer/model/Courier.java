/*
 * Represents a courier, either built from values or parsed from JSON, and converts it back to JSON
 * on demand. The JSON constructor keeps its source object, and getJsonCourier returns that object;
 * for a value-built courier it instead builds a JSON object from the fields once and caches it.
 * String getters pass values through Util.tryIlegalStr, while toString prints the raw fields.
 */
package com.ixnenia.customer.model;

import com.android.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Courier {
	
	private int mId, mCompanyId;
	
	private String mName, mPhone, mCompanyName, mLogo;
	
	private float mScore, mMyScore;
	
	private JSONObject mJsonCourier;
	
	/**
	 * Leaves mMyScore at 0 and mJsonCourier null, so getJsonCourier later builds the JSON itself
	 * and writes myscore as 0.
	 */
	public Courier(int id, String name, String phone, int companyId, String companyName, String logo, float score) {
		mId = id;
		mName = name;
		mPhone = phone;
		mCompanyId = companyId;
		mCompanyName = companyName;
		mLogo = logo;
		mScore = score;
	}
	
	/**
	 * Per-key failures are swallowed without logging. Because the source object is kept as it is,
	 * any extra keys it holds come back unchanged from getJsonCourier.
	 */
	public Courier(JSONObject jsonCourier) {
		mJsonCourier = jsonCourier;
		
		try {
			mId = jsonCourier.getInt(HttpConst.CID);
		} catch (JSONException e) { }
		
		try {
			mName = jsonCourier.getString(HttpConst.NAME);
		} catch (JSONException e) { }
		
		try {
			mPhone = jsonCourier.getString(HttpConst.PHONE);
		} catch (JSONException e) { }
		
		try {
			mCompanyId = jsonCourier.getInt(HttpConst.COMPANY_ID);
		} catch (JSONException e) { }
		
		try {
			mCompanyName = jsonCourier.getString(HttpConst.COMPANY_NAME);
		} catch (JSONException e) { }
		
		try {
			mLogo = jsonCourier.getString(HttpConst.LOGO);
		} catch (JSONException e) { }
		
		try {
			mScore = (float)jsonCourier.getDouble(HttpConst.SCORE);
		} catch (JSONException e) { }
		
		try {
			mMyScore = (float)jsonCourier.getDouble(HttpConst.MY_SCORE);
		} catch (JSONException e) { }
	}

	/**
	 * Built at most once, and with no setters the cached object stays in step with the fields.
	 * org.json removes a key whose value is null, so a null name is omitted. A NaN or infinite
	 * score makes put throw, and that is caught and logged.
	 */
	public JSONObject getJsonCourier() {
		if (mJsonCourier == null) {
			mJsonCourier = new JSONObject();
			
			try {
				mJsonCourier.put(HttpConst.CID, mId);
			} catch (JSONException e) { e.printStackTrace(); }
			
			try {
				mJsonCourier.put(HttpConst.NAME, mName);
			} catch (JSONException e) { e.printStackTrace(); }
			
			try {
				mJsonCourier.put(HttpConst.PHONE, mPhone);
			} catch (JSONException e) { e.printStackTrace(); }
			
			try {
				mJsonCourier.put(HttpConst.COMPANY_ID, mCompanyId);
			} catch (JSONException e) { e.printStackTrace(); }
			
			try {
				mJsonCourier.put(HttpConst.COMPANY_NAME, mCompanyName);
			} catch (JSONException e) { e.printStackTrace(); }
			
			try {
				mJsonCourier.put(HttpConst.LOGO, mLogo);
			} catch (JSONException e) { e.printStackTrace(); }
			
			try {
				mJsonCourier.put(HttpConst.SCORE, mScore);
			} catch (JSONException e) { e.printStackTrace(); }
			
			try {
				mJsonCourier.put(HttpConst.MY_SCORE, mMyScore);
			} catch (JSONException e) { e.printStackTrace(); }
		}
		
		return mJsonCourier;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return Util.tryIlegalStr(mName);
	}

	public String getPhone() {
		return Util.tryIlegalStr(mPhone);
	}

	public int getCompanyId() {
		return mCompanyId;
	}

	public String getCompanyName() {
		return Util.tryIlegalStr(mCompanyName);
	}

	public String getLogo() {
		return Util.tryIlegalStr(mLogo);
	}

	public float getScore() {
		return mScore;
	}

	public float getMyScore() {
		return mMyScore;
	}

	@Override
	public String toString() {
		return "Courier [mId=" + mId + ", mName=" + mName + ", mPhone="
				+ mPhone + ", mCompanyId=" + mCompanyId + ", mCompanyName="
				+ mCompanyName + "]";
	}
}
