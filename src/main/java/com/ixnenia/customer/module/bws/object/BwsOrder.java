/*
 * Represents one delivery order parsed from a server JSON object, gathering the nested basic,
 * carrier, time, pay, cancel and score objects and the list of track points. Each key is read in
 * its own try block, so a bad part is printed to the error stream and skipped, while later parts
 * still load. Nested objects are built by passing each sub-object to that type's own JSON
 * constructor, so their rules for missing keys apply inside. The status constants are the numeric
 * codes that the status field holds.
 */
package com.ixnenia.customer.module.bws.object;

import com.ixnenia.customer.module.order.object.CancelObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品外送订单
 */
public class BwsOrder {
    /**
     * These are status codes for mStatus. The three cancellation codes (700, 701 and 711) lie
     * above all the others, which run from 100 to 560.
     */
    public static final int STATUS_NEW = 100;
    public static final int STATUS_CARRIER_ACCEPT_ORDER = 300;
    public static final int STATUS_CARRIER_ARRIVED = 450;
    public static final int STATUS_GOODS_ARRIVED = 550;
    public static final int STATUS_CONFIRM_CAUSE_TIME_OUT = 560;
    public static final int STATUS_CANCEL_BY_CUSTOMER = 700;
    public static final int STATUS_CANCEL_BY_CARRIER = 701;
    public static final int STATUS_CANCEL_BY_ADMIN = 711;
    /**
     * 订单id
     */
    private int mOrderId;

    /**
     * 订单状态
     */
    private int mStatus;

    /**
     * 价格类型
     */
    private int mCategory;

    /**
     * 基本信息
     */
    private BwsBasicOrder mBasicOrder;

    /**
     * 配送员信息
     */
    private BwsCarrier mCarrier;

    /**
     * 配送轨迹
     */
    private List<BwsLocation> mLocations = new ArrayList<>();

    /**
     * 时效信息
     */
    private BwsTime mTime;

    /**
     * 签收码
     */
    private String mSignCode;

    /**
     * 计费信息
     */
    private BwsPay mPay;

    /**
     * 取消信息
     */
    private CancelObj mCancel;

    /**
     * 评星信息
     */
    private BwsScore mScore;

    /**
     * Stores each argument as given, including the locations list itself. The order therefore
     * shares that list with the caller, and a null argument replaces the empty default list with
     * null.
     */
    public BwsOrder(int orderId, int status, int category, BwsBasicOrder basicOrder, BwsCarrier carrier,
                    List<BwsLocation> locations, BwsTime time, String signCode, BwsPay pay, CancelObj cancelObj, BwsScore score) {
        this.mOrderId = orderId;
        this.mStatus = status;
        this.mCategory = category;
        this.mBasicOrder = basicOrder;
        this.mCarrier = carrier;
        this.mLocations = locations;
        this.mTime = time;
        this.mSignCode = signCode;
        this.mPay = pay;
        this.mCancel = cancelObj;
        this.mScore = score;
    }

    /**
     * Fields left unset keep their Java defaults: 0 for the id, status and category, and null for
     * the nested objects and sign code. mLocations stays the empty list from its initializer.
     */
    public BwsOrder(JSONObject jsonOrder) {
        try {
            if (jsonOrder.has("orderid")) {
                mOrderId = jsonOrder.getInt("orderid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("status")) {
                mStatus = jsonOrder.getInt("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("category")) {
                mCategory = jsonOrder.getInt("category");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("basic")) {
                mBasicOrder = new BwsBasicOrder(jsonOrder.getJSONObject("basic"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("carrier")) {
                mCarrier = new BwsCarrier(jsonOrder.getJSONObject("carrier"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("locations")) {
                // Points are appended in array order, so a list index matches the server's order.
                // An empty array leaves the list empty.
                JSONArray locationArray = jsonOrder.getJSONArray("locations");
                if (locationArray != null && locationArray.length() > 0) {
                    for (int i = 0; i < locationArray.length(); i++) {
                        BwsLocation location = new BwsLocation((JSONObject) locationArray.get(i));
                        mLocations.add(location);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("time")) {
                mTime = new BwsTime(jsonOrder.getJSONObject("time"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("signCode")) {
                mSignCode = jsonOrder.getString("signCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("pay")) {
                mPay = new BwsPay(jsonOrder.getJSONObject("pay"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("cancel")) {
                // CancelObj comes from the order module and is built from the cancel sub-object by
                // its own JSON constructor.
                mCancel = new CancelObj(jsonOrder.getJSONObject("cancel"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (jsonOrder.has("score")) {
                mScore = new BwsScore(jsonOrder.getJSONObject("score"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getOrderId() {
        return mOrderId;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getCategory() {
        return mCategory;
    }

    public BwsBasicOrder getBasicOrder() {
        return mBasicOrder;
    }

    public BwsCarrier getCarrier() {
        return mCarrier;
    }

    /**
     * Returns the internal list itself, so a caller that adds or removes points changes this
     * order's track.
     */
    public List<BwsLocation> getLocations() {
        return mLocations;
    }

    public BwsTime getTime() {
        return mTime;
    }

    public String getSignCode() {
        return mSignCode;
    }

    public BwsPay getPay() {
        return mPay;
    }

    public CancelObj getCancelObject() {
        return mCancel;
    }

    public BwsScore getScore() {
        return mScore;
    }
}
