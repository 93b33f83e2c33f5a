/*
 * Splits a server JSON reply into errno, errmsg and a data payload, using the key names from
 * KDLHttpConst.
 */
package com.ixnenia.framework.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KDLResponse {
    private int mErrno;
    private String mErrmsg;
    private JSONObject mData;
    private JSONArray mDataArray;


    public int getErrno() { return mErrno; }
    public String getErrmsg() { return mErrmsg; }
    public JSONObject getData() { return mData; }
    public JSONArray getDataArray() { return mDataArray; }

    public KDLResponse(JSONObject resp) {
        try {
            // A missing errno leaves 0, which is not RESULT_SUCESS (1), so the reply does not read
            // as a success.
            mErrno = resp.getInt(KDLHttpConst.errno.NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mErrmsg = resp.getString(KDLHttpConst.errmsg.NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The opt lookups return null when the data value has the other shape. At most one of
        // getData and getDataArray is therefore non-null.
        mData = resp.optJSONObject(KDLHttpConst.data.NAME);
        mDataArray = resp.optJSONArray(KDLHttpConst.data.NAME);
    }
}
