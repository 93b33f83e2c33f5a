/*
 * Parses a push payload's extra object into an integer type and a nested extra object. The nested
 * classes hold the known type codes and coupon subtypes.
 */
package com.ixnenia.framework.model;

import org.json.JSONException;
import org.json.JSONObject;

public class KDLPushMessageExtra {
    private int mType;
    private JSONObject mExtra;

    public KDLPushMessageExtra(JSONObject message) {
        // These reads have no has() check, so a missing key prints a stack trace and leaves type
        // at 0 or extra at null.
        try {
            mType = message.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mExtra = message.getJSONObject("extra");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return mType;
    }

    public JSONObject getExtra() {
        return mExtra;
    }

    public static class PushMessageCouponType {
        public static final int SPECIFIED = 1;
        public static final int LIMIT_LAST = 2;
    }

    /**
     * None of these codes is 0, so a payload whose type could not be read matches none of them.
     */
    public static class PushMessageType {
        public static final int COUPON = 1000;
        public static final int ORDER = 2000;
        public static final int BWS_NEW = 4000;
        public static final int BWS_ORDER = 4001;
    }
}
