/*
 * Holds one courier's identity, company and score values, filled either from explicit arguments or
 * from a JSON object, and turns it back into JSON on request. The JSON form is cached in
 * mJsonCourier: the JSON constructor keeps the object it was given, while the argument constructor
 * leaves it null so getJsonCourier builds it on first call. Since the fields have no setters, the
 * cached JSON never goes out of step with them. String getters pass their values through
 * Util.tryIlegalStr.
 */
package com.ixnenia.customer.module.home.object;

import com.ixnenia.customer.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Courier {
	private int mId;
	private String mName;
	private String mPhone;
	private int mCompanyId;
	private String mCompanyName;
	private String mLogo;
	private float mScore;
	private float mMyScore;
	
	/**
	 * This is either the source object passed to the JSON constructor or the object built lazily
	 * by getJsonCourier.
	 */
	private JSONObject mJsonCourier;
	
	public Courier(int mId, String mName, String mPhone, int mCompanyId,
			String mCompanyName, String mLogo, float mScore) {
		super();
		this.mId = mId;
		this.mName = mName;
		this.mPhone = mPhone;
		this.mCompanyId = mCompanyId;
		this.mCompanyName = mCompanyName;
		this.mLogo = mLogo;
		this.mScore = mScore;
	}

	/**
	 * Each key is read in its own try block, so a missing or badly typed key leaves only that
	 * field at its default (0, null or 0f) and the rest still load. For example,
	 * {"cid":7,"name":"A"} gives mId 7 and mName "A", and every other field keeps its default.
	 */
	public Courier(JSONObject jData) {
		mJsonCourier = jData;
		try {
			if(jData.has("cid"))
				mId = jData.getInt("cid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(jData.has("name"))
				mName = jData.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(jData.has("phone"))
				mPhone = jData.getString("phone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(jData.has("companyId"))
				mCompanyId = jData.getInt("companyId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(jData.has("companyName"))
				mCompanyName = jData.getString("companyName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(jData.has("logo"))
				mLogo = jData.getString("logo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(jData.has("score"))
				mScore = (float) jData.getDouble("score");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(jData.has("myscore"))
				mMyScore = (float) jData.getDouble("myscore");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The JSON is built once and reused afterward. For an instance made from JSON, this returns
	 * the original object unchanged, with only the keys it had. For one made from arguments,
	 * "myscore" is written as 0 because that constructor never sets mMyScore.
	 */
	public JSONObject getJsonCourier() {
		if(mJsonCourier==null){
			mJsonCourier = new JSONObject();
			try {
				mJsonCourier.put("cid", mId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonCourier.put("name", mName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonCourier.put("phone", mPhone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonCourier.put("companyId", mCompanyId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonCourier.put("companyName", mCompanyName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonCourier.put("logo", mLogo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonCourier.put("score", mScore);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonCourier.put("myscore", mMyScore);
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
		// Only the id, name, phone and company fields are included; the logo and both scores are
		// left out.
		return "Courier [mId=" + mId + ", mName=" + mName + ", mPhone=" + mPhone + ", mCompanyId=" + mCompanyId
				+ ", mCompanyName=" + mCompanyName + "]";
	}
	
}
