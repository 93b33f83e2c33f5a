/*
 * Stores one point of a delivery track: longitude, latitude and a time string. It is built either
 * directly or from a JSON object whose keys lng, lat and time are each read independently.
 */
package com.ixnenia.customer.module.bws.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹信息
 */
public class BwsLocation {

    private float mLng;
    private float mLat;
    private String mTime;

    public BwsLocation(float lng, float lat, String time) {
        this.mLng = lng;
        this.mLat = lat;
        this.mTime = time;
    }

    /**
     * A missing or mistyped key leaves that field at 0 or null. Coordinates arrive as doubles and
     * are narrowed to float.
     */
    public BwsLocation(JSONObject jsonLocation) {
        try {
            if (jsonLocation.has("lng")) {
                mLng = (float) jsonLocation.getDouble("lng");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonLocation.has("lat")) {
                mLat = (float) jsonLocation.getDouble("lat");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonLocation.has("time")) {
                mTime = jsonLocation.getString("time");
            }
        } catch (JSONException e) {

        }
    }

    public float getLng() {
        return mLng;
    }

    public float getLat() {
        return mLat;
    }

    public String getTime() {
        return mTime;
    }
}
