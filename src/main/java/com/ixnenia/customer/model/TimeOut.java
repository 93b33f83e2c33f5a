/*
 * Reads the "timeout" and "elapse" integers from JSON; a missing or non-integer key silently
 * leaves that value 0.
 */
package com.ixnenia.customer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeOut {
	private int mTimeOut, mElapse;
	
	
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
