/*
 * Holds one order contact: name, phone, district, street address, id and type. It is built from
 * plain values, from edit-text fields or from a JSON object, and turned back into JSON by
 * getJsonContact or getJsonContactWithDistrict. getFullAddress joins place names looked up through
 * a CityUtil with the street address and caches the result.
 */
package com.ixnenia.customer.model;

import android.text.Editable;
import android.util.Log;

import com.android.tools.CityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContact {
	final private String TAG = getClass().getSimpleName();
	/**
	 * mType holds one of these codes; a contact read from JSON without a "type" key keeps 0, which
	 * equals TYPE_RECEIVER.
	 */
	public static final int TYPE_RECEIVER = 0, TYPE_SENDER = 1, TYPE_UNDEFINE = 2;
	private int mId;
	private String mName, mPhone, mAddress, mFullAddress;
	private District mDistrict;
	private int mType;
	
	public  MyContact(int id, String name, String phone, District district, String address, int type) {
		super();
		mId = id;
		mName = name;
		mPhone = phone;
		mDistrict = district;
		mAddress = address;
		mType = type;
	}

	/**
	 * Copies each Editable's text at call time, so later edits to the fields don't reach this
	 * contact; mId stays 0.
	 */
	public  MyContact(Editable name, Editable phone, District district, Editable address, int type) {
		super();
		mName = name.toString();
		mPhone = phone.toString();
		mDistrict = district;
		mAddress = address.toString();
		mType = type;
	}
	
	public MyContact(String name, String phone, District district, String address, int type) {
		mName = name;
		mPhone = phone;
		mDistrict = district;
		mAddress = address;
		mType = type;
	}
	
	/**
	 * Each key is read on its own, so a missing or mistyped key leaves only that field null or 0.
	 * The type argument isn't stored: mType comes only from the "type" key, and mId is never read.
	 */
	public MyContact(JSONObject jsonObject, int type) {
			try {
				mName = jsonObject.getString("name");
			} catch (JSONException e) {
			}
			try {
				mPhone = jsonObject.getString("phone");
			} catch (JSONException e) {
			}
			try {
				mAddress = jsonObject.getString("address");
			} catch (JSONException e) {
			}
			if(jsonObject.has("district")) {
				try {
					mDistrict = new District(jsonObject.getJSONObject("district"));
				} catch (JSONException e) {
				}
			}
			if(jsonObject.has("type")) {
				try {
					mType = jsonObject.getInt("type");
				} catch (JSONException e) {
				}
			}
	}
	
	/**
	 * JSONObject.put with a null value removes the key, so a null name, phone, address or district
	 * gives an object without that key rather than a JSON null.
	 */
	public JSONObject getJsonContact() {
		JSONObject contactObj = new JSONObject();
		
		try {
			contactObj.put("name", mName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactObj.put("phone", mPhone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactObj.put("address", mAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactObj.put("district", mDistrict != null ? mDistrict.getDistrictObj() : null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactObj.put("id", mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactObj.put("type", mType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactObj;
	}
	
	/**
	 * Writes the same six keys as getJsonContact, in a different insertion order.
	 */
	public JSONObject getJsonContactWithDistrict() {
		JSONObject contactWithDistric = new JSONObject();
		
		try {
			contactWithDistric.put("name", mName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactWithDistric.put("phone", mPhone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactWithDistric.put("district", mDistrict != null ? mDistrict.getDistrictObj() : null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactWithDistric.put("address", mAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactWithDistric.put("id", mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			contactWithDistric.put("type", mType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactWithDistric;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public String getName() {
		return mName;
	}

	public String getPhone() {
		return mPhone;
	}

	public District getDistrict() {
		return mDistrict;
	}

	public String getAddress() {
		return mAddress;
	}

	/**
	 * Example: province 1, city 1, county 7 gives the province name, then the county name, then
	 * the street address, with no separators; the city name is skipped because it equals the
	 * province. The first result is cached, so later calls ignore a different cityUtil and any
	 * setAddress.
	 */
	public String getFullAddress(CityUtil cityUtil) {
		if(mFullAddress != null) return mFullAddress;
		
		// Returns the plain address without caching, so a later call with a CityUtil and a
		// district can still build the full form.
		if(cityUtil == null || mDistrict == null) {
			Log.i(TAG, "cityUtil:" + cityUtil + " mDistrict:" + mDistrict);
			return mAddress;
		}
		
		StringBuffer addr = new StringBuffer();
		if (mDistrict != null) {
			addr.append(cityUtil.getPlaceName(mDistrict.getProvinceId()));
			if (mDistrict.getProvinceId() != mDistrict.getCityId())
				addr.append(cityUtil.getPlaceName(mDistrict.getCityId()));
			if (mDistrict.getCountyId() != mDistrict.getCityId())
				addr.append(cityUtil.getPlaceName(mDistrict.getCountyId()));
			addr.append(mAddress);
		}
		mFullAddress = addr.toString();
		return mFullAddress;
	}

	public int getId() {
		return mId;
	}

	public int getType() {
		return mType;
	}
	
	
}
