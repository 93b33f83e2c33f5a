/*
 * Reads a waybill's company name, company id and id from JSON, and any key that is missing or
 * mistyped leaves its field at null or 0.
 */
package com.ixnenia.customer.module.order.object;

import com.ixnenia.customer.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Waybill {

	private String mCompanyName;
	private int mCompanyId;
	private String mId;

	public Waybill(JSONObject jsonWaybill) {
		try {
			mCompanyName = jsonWaybill.getString("companyName");
		} catch (JSONException e) {
		}
		try {
			mCompanyId = jsonWaybill.getInt("companyId");
		} catch (JSONException e) {
		}
		try {
			mId = jsonWaybill.getString("id");
		} catch (JSONException e) {
		}

	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public int getCompanyId() {
		return mCompanyId;
	}

	/**
	 * Returns the id passed through Util.tryIlegalStr, while getId gives the raw value.
	 */
	public String getLegalId() {
		return Util.tryIlegalStr(mId);
	}

	public String getId() {
		return mId;
	}

}
