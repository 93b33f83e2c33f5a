/*
 * Reads a company record from JSON into an id, a name, a logo, a phone and two prices, exposed
 * only through getters. Each key is read in its own try, so one bad key prints a stack trace and
 * leaves only that field at 0, null or 0.0f.
 */
package com.ixnenia.customer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Company {
	
	private int mCompanyId;
	
	private String mCompanyName, mLogo, mPhone;
	
	private float mFirstPrice, mSecondPrice;
	
	public Company(JSONObject companyObj) {
		try {
			mCompanyId = companyObj.getInt(HttpConst.COMPANY_ID);
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			mCompanyName = companyObj.getString(HttpConst.COMPANY_NAME);
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			mLogo = companyObj.getString(HttpConst.LOGO);
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			mPhone = companyObj.getString(HttpConst.PHONE);
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			// Prices are read as double and narrowed to float; for example, 1234567.89 is stored
			// as 1234567.875.
			mFirstPrice = (float)companyObj.getDouble(HttpConst.FIRST_PRICE);
		} catch (JSONException e) { e.printStackTrace(); }
		
		try {
			mSecondPrice = (float)companyObj.getDouble(HttpConst.SECOND_PRICE);
		} catch (JSONException e) { e.printStackTrace(); }
	}

	public int getCompanyId() {
		return mCompanyId;
	}

	public String getCompanyName() {
		return mCompanyName;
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
