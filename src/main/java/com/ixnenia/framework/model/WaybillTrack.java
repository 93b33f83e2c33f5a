/*
 * Holds one tracking entry's time and description text, read from JSON with key names taken from
 * Track.find.Response.
 */
package com.ixnenia.framework.model;

import com.ixnenia.framework.rest.Track;

import org.json.JSONException;
import org.json.JSONObject;

public class WaybillTrack {

    private String mTime;
    private String mContext;

    public WaybillTrack(JSONObject jsonWaybillTrack) {
        // Read failures are swallowed without logging, so a missing key leaves that field null for
        // its getter.
        try {
            mTime = jsonWaybillTrack.getString(Track.find.Response.time.NAME);
        } catch (JSONException e) {
        }

        try {
            mContext = jsonWaybillTrack.getString(Track.find.Response.context.NAME);
        } catch (JSONException e) {
        }
    }

    public String getTime() {
        return mTime;
    }

    public String getContext() {
        return mContext;
    }
}
