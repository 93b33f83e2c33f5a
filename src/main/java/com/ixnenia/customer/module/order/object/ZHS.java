/*
 * Carries a company's id, name and first and second prices. They are parsed from snake_case JSON
 * keys and written back under the same keys, so getJsonZHS output can be fed to either
 * constructor.
 */
package com.ixnenia.customer.module.order.object;

import org.json.JSONException;
import org.json.JSONObject;

public class ZHS {
	public static final int TYPE_FORECE_PREPAY = 1;
	public static final int TYPE_NOT_FORECE_PREPAY = 0;

	private int mCompanyId;
	private String mCompanyName;
	private float mFirstPrice;
	private float mSecondPrice;

	/**
	 * Unlike the JSONObject constructor, this one lets a JSONException escape when the string
	 * itself is not valid JSON, while per-key failures are still swallowed.
	 */
	public ZHS(String zhsObjStr) throws JSONException {
		this(new JSONObject(zhsObjStr));
	}

	public ZHS(JSONObject zhsObj) {
		try {
			mCompanyId = zhsObj.getInt("company_id");
		} catch (JSONException e) {
		}
		try {
			mCompanyName = zhsObj.getString("company_name");
		} catch (JSONException e) {
		}
		try {
			mFirstPrice = (float) zhsObj.getDouble("first_price");
		} catch (JSONException e) {
		}
		try {
			mSecondPrice = (float) zhsObj.getDouble("second_price");
		} catch (JSONException e) {
		}
	}

	public JSONObject getJsonZHS() {
		// A fresh object is built on each call rather than cached, so it reflects the current
		// fields.
		JSONObject jsonZHS = new JSONObject();
		try {
			jsonZHS.put("company_id", mCompanyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonZHS.put("company_name", mCompanyName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonZHS.put("first_price", mFirstPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonZHS.put("second_price", mSecondPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonZHS;
	}

	public int getCompanyId() {
		return mCompanyId;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public float getFirstPrice() {
		return mFirstPrice;
	}

	public float getSecondPrice() {
		return mSecondPrice;
	}

}
