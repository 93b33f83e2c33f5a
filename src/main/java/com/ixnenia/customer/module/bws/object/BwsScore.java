/*
 * Holds an order's rating data as four ints, built directly or from a JSON object with keys
 * myscore, isLike, customer_score and carrier_score. Each key is read on its own, so one missing
 * or non-integer value leaves only that field at 0.
 */
package com.ixnenia.customer.module.bws.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评星信息
 */
public class BwsScore {

    private int mMySore;
    private int mIsLike;
    private int mCustomerScore;
    private int mCarrierScore;

    public BwsScore(int myScore, int isLike, int customerScore, int carrierScore) {
        this.mMySore = myScore;
        this.mIsLike = isLike;
        this.mCustomerScore = customerScore;
        this.mCarrierScore = carrierScore;
    }

    public BwsScore(JSONObject scoreObj) {
        try {
            if (scoreObj.has("myscore")) {
                mMySore = scoreObj.getInt("myscore");
            }
        } catch (JSONException e) {

        }
        try {
            if (scoreObj.has("isLike")) {
                // isLike is kept as an int rather than a boolean, so whatever integer the server
                // sends passes through unchanged.
                mIsLike = scoreObj.getInt("isLike");
            }
        } catch (JSONException e) {

        }
        try {
            // Keys in this object mix camel case and underscores, so each must match the server's
            // spelling exactly.
            if (scoreObj.has("customer_score")) {
                mCustomerScore = scoreObj.getInt("customer_score");
            }
        } catch (JSONException e) {

        }
        try {
            if (scoreObj.has("carrier_score")) {
                mCarrierScore = scoreObj.getInt("carrier_score");
            }
        } catch (JSONException e) {

        }
    }

    public int getMySore() {
        return mMySore;
    }

    public int getIsLike() {
        return mIsLike;
    }

    public int getCustomerScore() {
        return mCustomerScore;
    }

    public int getCarrierScore() {
        return mCarrierScore;
    }
}
