/*
 * Holds a price quote of minimum price, step price and distance, parsed from a JSON object with
 * keys min, step and distance. Any missing or mistyped key leaves its field at 0.
 */
package com.ixnenia.customer.module.bws.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品外送-价格信息
 */
public class BwsPrice {

    private float mMinPrice;
    private float mStepPrice;
    private long mDistance;

    public BwsPrice(float minPrice, float stepPrice, long distance) {
        this.mMinPrice = minPrice;
        this.mStepPrice = stepPrice;
        this.mDistance = distance;
    }

    public BwsPrice(JSONObject jsonPrice) {
        try {
            if (jsonPrice.has("min")) {
                mMinPrice = (float) jsonPrice.getDouble("min");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonPrice.has("step")) {
                mStepPrice = (float) jsonPrice.getDouble("step");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonPrice.has("distance")) {
                // Distance is read as a long and not narrowed like the prices, so large whole
                // values keep all their digits.
                mDistance = jsonPrice.getLong("distance");
            }
        } catch (JSONException e) {

        }
    }

    public float getMinPrice() {
        return mMinPrice;
    }

    public float getStepPrice() {
        return mStepPrice;
    }

    public long getDistance() {
        return mDistance;
    }

    @Override
    public String toString() {
        return "BwsPrice [mMinPrice=" + mMinPrice + ", mStepPrice="
                + mStepPrice + ", mDistance=" + mDistance + "]";
    }


}
