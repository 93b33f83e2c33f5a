/*
 * A waybill's carrier name, carrier id and waybill id, read from JSON; each is left null or 0 if
 * its key is missing. getLegalId returns the id passed through Util.tryIlegalStr, while getId
 * returns it unchanged.
 */
package com.ixnenia.customer.model;

import com.android.tools.Util;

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

	public String getLegalId() {
		return Util.tryIlegalStr(mId);
	}

	public String getId() {
		return mId;
	}

}
