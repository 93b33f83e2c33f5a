/*
 * Reads a coupon push payload's integer type and uid from JSON.
 */
package com.ixnenia.framework.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponMessage {
    private int mType;
    private int mUserId;

    public CouponMessage(JSONObject message) {
        // Each key is read in its own try, so a missing or non-integer key leaves that field at 0
        // while the other is still read.
        try {
            mType = message.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mUserId = message.getInt("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return mType;
    }

    public int getUserId() {
        return mUserId;
    }
}
