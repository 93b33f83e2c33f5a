/*
 * Reads an order push payload's uid, order id, status and user type into integers.
 */
package com.ixnenia.framework.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMessage {
    private int mUserId;
    private int mOrderId;
    private int mStatus;
    private int mUserType;

    public OrderMessage(JSONObject message) {
        // Each key is checked with has() and read in its own try, so an absent or unreadable key
        // leaves 0 without affecting the others. A caller cannot tell a missing field from a real
        // 0.
        try {
            if (message.has("uid")) {
                mUserId = message.getInt("uid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Key names must match exactly, and they mix styles: orderid is lowercase while
            // userType is camel case.
            if (message.has("orderid")) {
                mOrderId = message.getInt("orderid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (message.has("status")) {
                mStatus = message.getInt("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (message.has("userType")) {
                mUserType = message.getInt("userType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUserId() {
        return mUserId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getUserType() {
        return mUserType;
    }
}
