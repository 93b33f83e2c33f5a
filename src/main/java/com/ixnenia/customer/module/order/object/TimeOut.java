/*
 * Reads an integer timeout and elapse from a JSON object, and each key that is absent or not
 * numeric leaves its field at 0.
 */
package com.ixnenia.customer.module.order.object;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeOut {

	private int mTimeOut;
	private int mElapse;

	public TimeOut(JSONObject jsonTimeout) {
		try {
			mTimeOut = jsonTimeout.getInt("timeout");
		} catch (JSONException e) {
		}
		try {
			mElapse = jsonTimeout.getInt("elapse");
		} catch (JSONException e) {
		}
	}

	public int getTimeOut() {
		return mTimeOut;
	}

	public int getElapse() {
		return mElapse;
	}

}
