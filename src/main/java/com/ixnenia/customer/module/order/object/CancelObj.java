/*
 * Holds an order's cancellation comment, reason text and numeric reason type, built either from
 * plain values or from a JSON object. Each JSON key is read in its own try block, so a missing or
 * wrongly typed key silently leaves its field at its default (null or 0) while the other keys
 * still load.
 */
package com.ixnenia.customer.module.order.object;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelObj {
	private String mComment;
	private String mReason;
	private int mReasonType;
	
	public CancelObj(String comment, String reason, int reasonType) {
		mComment = comment;
		mReason = reason;
		mReasonType = reasonType;
	}
	
	public CancelObj(JSONObject jsonCancelObj) {
		try {
			if (jsonCancelObj.has("comment")) {
				mComment = jsonCancelObj.getString("comment");
			}
		} catch (JSONException e) {
		}
		
		try {
			if (jsonCancelObj.has("reason")) {
				mReason = jsonCancelObj.getString("reason");
			}
		} catch (JSONException e) {
		}
		
		try {
			if (jsonCancelObj.has("reason_type")) {
				mReasonType = jsonCancelObj.getInt("reason_type");
			}
		} catch (JSONException e) {
		}
	}
	
	public String getComment() {
		return mComment;
	}
	
	public String getReason() {
		return mReason;
	}
	
	public int getReasonType() {
		return mReasonType;
	}
}
