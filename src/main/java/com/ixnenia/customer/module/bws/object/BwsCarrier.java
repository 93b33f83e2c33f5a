/*
 * Holds one carrier's id, name, phone, coordinates, formatted distance and two scores. It is built
 * either from explicit values or from a JSON object. The JSON constructor reads each key in its
 * own try block, so a missing key leaves that field at 0 or null. A JSONException on one key is
 * swallowed, and the other fields are still read. After construction the object exposes only
 * getters, so its values do not change.
 */
package com.ixnenia.customer.module.bws.object;

import org.json.JSONException;
import org.json.JSONObject;

public class BwsCarrier {
	private int mCid;
	private String mName;
	private String mPhone;
	private float mLng;
	private float mLat;
	private float mScore;
	private float mMyScore;
	private String mDistanceFormat;

	public BwsCarrier(int cid, String name, String phone, float lng, float lat,
			String distanceFormat, float score, float myScore) {
		mCid = cid;
		mName = name;
		mPhone = phone;
		mLng = lng;
		mLat = lat;
		mDistanceFormat = distanceFormat;
		mScore = score;
		mMyScore = myScore;
	}

	/**
	 * Keys read here: "cid", "name", "phone", "lng", "lat", "distanceFormat", "score" and
	 * "myscore".
	 */
	public BwsCarrier(JSONObject jsonBwsCarrier) {
		try {
			if(jsonBwsCarrier.has("cid"))
				this.mCid = jsonBwsCarrier.getInt("cid");
			}catch(JSONException e){}
		try {
			if(jsonBwsCarrier.has("name"))
				this.mName = jsonBwsCarrier.getString("name");
			}catch(JSONException e){}
		try {
			if(jsonBwsCarrier.has("phone"))
				this.mPhone = jsonBwsCarrier.getString("phone");
			}catch(JSONException e){}
		try {
			// The coordinates are read as doubles and narrowed to float, so they keep only about
			// seven significant digits.
			if(jsonBwsCarrier.has("lng"))
				this.mLng = (float)jsonBwsCarrier.getDouble("lng");
			}catch(JSONException e){}
		try {
			if(jsonBwsCarrier.has("lat"))
				this.mLat = (float)jsonBwsCarrier.getDouble("lat");
			}catch(JSONException e){}
		try {
			if(jsonBwsCarrier.has("distanceFormat"))
				this.mDistanceFormat = jsonBwsCarrier.getString("distanceFormat");
			}catch(JSONException e){}
		try {
			if(jsonBwsCarrier.has("score"))
				this.mScore = (float)jsonBwsCarrier.getDouble("score");
			}catch(JSONException e){}
		try {
			// Unlike score, myscore is read with getInt and then widened to float, so a value such
			// as 4.5 is stored as 4.0.
			if(jsonBwsCarrier.has("myscore"))
				this.mMyScore = jsonBwsCarrier.getInt("myscore");
			}catch(JSONException e){}
	}

	public int getCid() {
		return mCid;
	}

	public String getName() {
		return mName;
	}

	public String getPhone() {
		return mPhone;
	}

	public float getLng() {
		return mLng;
	}

	public float getLat() {
		return mLat;
	}

	public String getDistanceFormat() {
		return mDistanceFormat;
	}

	public float getScore() {
		return mScore;
	}

	public float getMyscore() {
		return mMyScore;
	}
}
