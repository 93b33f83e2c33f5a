/*
 * Holds a carrier timeout's elapse and timeout values, read from a JSON object or set directly; a
 * missing or non-numeric key leaves the value at 0.
 */
package com.ixnenia.customer.module.bws.object;

import org.json.JSONException;
import org.json.JSONObject;

public class BwsCarrierTimeOut {
	private int elapse;
	private int timeout;

	public void setElapse(int elapse) {
		this.elapse = elapse;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getElapse() {
		return elapse;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Each key has its own try block, so a bad "elapse" does not prevent "timeout" from being
	 * read.
	 */
	public BwsCarrierTimeOut(JSONObject jsonBwsCarrierTimeOut) {
		try {
			if (jsonBwsCarrierTimeOut.has("elapse"))
				this.elapse = jsonBwsCarrierTimeOut.getInt("elapse");
		} catch (JSONException e) {
		}

		try {
			if (jsonBwsCarrierTimeOut.has("timeout"))
				this.timeout = jsonBwsCarrierTimeOut.getInt("timeout");
		} catch (JSONException e) {
		}
	}

}
