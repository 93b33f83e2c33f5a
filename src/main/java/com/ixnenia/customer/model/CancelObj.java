/*
 * Holds a comment, a reason text and an integer reason type, filled from arguments or from JSON.
 * Each JSON key is read in its own try, so a missing or unreadable key silently leaves its field
 * null or 0 while the others still load.
 */
package com.ixnenia.customer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelObj {
	
	private String mComment, mReason;
	
	private int mReasonType;
	
	public CancelObj(String comment, String reason, int reasonType) {
		mComment = comment;
		mReason = reason;
		mReasonType = reasonType;
	}
	
	public CancelObj(JSONObject cancelObj) {
		try {
			mComment = cancelObj.getString(HttpConst.COMMENT);
		} catch (JSONException e) { }
		
		try {
			mReason = cancelObj.getString(HttpConst.REASON);
		} catch (JSONException e) { }
		
		try {
			mReasonType = cancelObj.getInt(HttpConst.REASON_TYPE);
		} catch (JSONException e) { }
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
