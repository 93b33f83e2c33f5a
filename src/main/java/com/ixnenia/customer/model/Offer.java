/*
 * One company's price offer: company name, id, logo string and price, built from values or parsed
 * from JSON. getJsonOffer returns the parsed JSON, or builds one once from the fields and caches
 * it.
 */
package com.ixnenia.customer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Offer {
	private String mCompanyName, mLogo;
	private int mConpanyId;
	private float mPrice;
	
	private JSONObject mJsonOffer;
	
	
	public Offer(String companyName, int conpanyId, String logo, float price) {
		super();
		mCompanyName = companyName;
		mConpanyId = conpanyId;
		mLogo = logo;
		mPrice = price;
	}

	public Offer(JSONObject jsonOffer) {
		mJsonOffer = jsonOffer;
		
		try {
			mCompanyName = jsonOffer.getString("companyName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			mConpanyId = jsonOffer.getInt("companyId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			mLogo = jsonOffer.getString("logo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The price is read as a double and narrowed to float, keeping about seven significant
			// digits.
			mPrice = (float) jsonOffer.getDouble("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public JSONObject getJsonOffer() {
		if(mJsonOffer == null) {
			mJsonOffer = new JSONObject();
			try {
				mJsonOffer.put("companyName", mCompanyName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonOffer.put("companyId", mConpanyId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mJsonOffer.put("logo", mLogo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The float widens to double on put, so 12.3f is written as 12.300000190734863; a
				// NaN or infinite price makes put throw, and the key is left out.
				mJsonOffer.put("price", mPrice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mJsonOffer;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public int getConpanyId() {
		return mConpanyId;
	}

	public String getLogo() {
		return mLogo;
	}

	public float getPrice() {
		return mPrice;
	}
	
}
