/*
 * Reads a push payload's optional alert string and optional extra object.
 */
package com.ixnenia.framework.model;

import org.json.JSONException;
import org.json.JSONObject;

public class KDLPushMessage {
    private String mAlert;
    private JSONObject mExtra;

    public KDLPushMessage(JSONObject message) {
        try {
            // A has() check guards each key, so an absent key leaves the field null. A present
            // value that cannot be read as the requested type is logged and also leaves it null.
            if (message.has("alert")) {
                mAlert = message.getString("alert");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (message.has("extra")) {
                mExtra = message.getJSONObject("extra");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAlert() {
        return mAlert;
    }

    public JSONObject getExtra() {
        return mExtra;
    }
}
