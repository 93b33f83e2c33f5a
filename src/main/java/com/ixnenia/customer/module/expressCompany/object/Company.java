/*
 * Holds one company row parsed from a JSON object, with the CompanyType supplied by the caller
 * rather than read from the JSON. The constructor reads each known key only if it is present, so
 * absent keys leave ints and floats at 0 and strings at null. The getters just return those
 * values.
 */
package com.ixnenia.customer.module.expressCompany.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Company {
	private int mCompanyId; // 商事Id
	private int mExpressId; // 快递公司Id
	private String mCompanyName; // 商事名字
	private String mExpressName; // 快递名字
	private String mShortName; // 商事简称
	private String mLogo; // logo
	private String mPhone;// 联系电话
	private float mFirstPrice;// 首件价格
	private float mSecondPrice;// 续件价格
	/**
	 * Category passed in by whoever builds the object; nothing in the JSON selects it.
	 */
	public enum CompanyType{
		FRANCHISER, NODE, NORMAL_COMPANY
	}
	private CompanyType mCompanyType;

	public Company(JSONObject object, CompanyType type){
		mCompanyType = type;
		// Every key sits in its own try block, so a value of the wrong type only has its stack
		// trace printed and does not stop the keys after it from being read.
		try {
			if(object.has("companyId"))
				this.mCompanyId = object.getInt("companyId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(object.has("expressId"))
				this.mExpressId = object.getInt("expressId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(object.has("companyName"))
				this.mCompanyName = object.getString("companyName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(object.has("expressName"))
				this.mExpressName = object.getString("expressName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(object.has("shortName"))
			this.mShortName = object.getString("shortName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(object.has("logo"))
			this.mLogo = object.getString("logo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if(object.has("phone"))
			this.mPhone = object.getString("phone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Read as double and narrowed to float, so 12.5 stays 12.5f while digits beyond float
			// precision are dropped.
			if (object.has("firstPrice"))
				this.mFirstPrice = (float) object.getDouble("firstPrice");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (object.has("secondPrice"))
				this.mSecondPrice = (float) object.getDouble("secondPrice");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public CompanyType getCompanyType() {
		return mCompanyType;
	}
	
	public int getCompanyId() {
		return mCompanyId;
	}

	public int getExpressId() {
		return mExpressId;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public String getExpressName() {
		return mExpressName;
	}

	public String getShortName() {
		return mShortName;
	}

	public String getLogo() {
		return mLogo;
	}

	public String getPhone() {
		return mPhone;
	}

	public float getFirstPrice() {
		return mFirstPrice;
	}

	public float getSecondPrice() {
		return mSecondPrice;
	}
}
