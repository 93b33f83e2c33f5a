/*
 * Holds an order's payment amounts (total, paid, refunded, minimum and step price), built directly
 * or from a JSON object. Each key is read in its own try block, so a missing or mistyped key
 * leaves that amount at 0 while the others still load.
 */
package com.ixnenia.customer.module.bws.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品外送-支付信息
 */
public class BwsPay {

    private float mTotalMoney;
    private float mMoney;
    private float mRefundMoney;
    private float mMinPrice;
    private float mStepPrice;

    public BwsPay(float totalMoney, float money, float refundMoney, float minPrice, float stepPrice) {
        mTotalMoney = totalMoney;
        mMoney = money;
        mRefundMoney = refundMoney;
        mMinPrice = minPrice;
        mStepPrice = stepPrice;
    }

    /**
     * Every amount is read as a double and narrowed to float, so a value like 12.345678901 keeps
     * only about seven significant digits.
     */
    public BwsPay(JSONObject jsonPay) {
        try {
            if (jsonPay.has("totalMoney")) {
                mTotalMoney = (float) jsonPay.getDouble("totalMoney");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonPay.has("money")) {
                mMoney = (float) jsonPay.getDouble("money");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonPay.has("refundMoney")) {
                mRefundMoney = (float) jsonPay.getDouble("refundMoney");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonPay.has("minPrice")) {
                mMinPrice = (float) jsonPay.getDouble("minPrice");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonPay.has("step")) {
                // The step price comes from the key step, not stepPrice, which is the same key
                // that BwsPrice reads.
                mStepPrice = (float) jsonPay.getDouble("step");
            }
        } catch (JSONException e) {

        }
    }

    public float getTotalMoney() {
        return mTotalMoney;
    }

    public float getMoney() {
        return mMoney;
    }

    public float getRefundMoney() {
        return mRefundMoney;
    }

    public float getMinPrice() {
        return mMinPrice;
    }

    public float getStepPrice() {
        return mStepPrice;
    }
}
