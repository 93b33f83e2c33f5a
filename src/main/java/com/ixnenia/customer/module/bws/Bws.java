/*
 * Builds the requests for the order endpoints: price quotes, status, resend, listing, cancel,
 * price change, accept, confirm and code submission. Each nested class extends KDLRestClientUsage
 * and stores its constructor arguments in fields. Its getRelativeUrl passes its own class to
 * KDLHttpConst.getPath, so the endpoint path is keyed by class rather than held in a string here.
 * Its getRequestParams writes the stored fields into the given RequestParams and then hands them
 * to the superclass. The abstract bases getStatus, cancelOrder and getList supply the shared
 * parameters, and their subclasses only pick the URL.
 */
package com.ixnenia.customer.module.bws;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.rest.KDLRestClientUsage;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关接口
 */
public class Bws {

    /**
     * Sends two coordinate pairs and a weight. Each coordinate pair is sent as a nested JSON
     * string rather than as flat fields.
     */
    public static class getPrices extends KDLRestClientUsage {

        /**
         * Wire keys for the three request parameters. The from and to values are JSON text and
         * weight is decimal text.
         */
        private static final String FROM = "from";
        private static final String TO = "to";
        private static final String WEIGHT = "weight";
        private double mFromLng;
        private double mFromLat;
        private double mToLng;
        private double mToLat;
        private float mWeight;

        /**
         * The no-argument constructor leaves every coordinate and the weight at 0, so a request
         * built this way sends zero values.
         */
        public getPrices() {

        }

        public getPrices(double fromLng, double fromLat, double toLng,
                double toLat, float weight) {
            // Delegates with a null activity; mKDLActivity is a field of the superclass, since it
            // is assigned but not declared here.
            this(fromLng, fromLat, toLng, toLat, weight, null);
        }

        public getPrices(double fromLng, double fromLat, double toLng,
                double toLat, float weight, KDLActivity kdlActivity) {
            mFromLng = fromLng;
            mFromLat = fromLat;
            mToLng = toLng;
            mToLat = toLat;
            mWeight = weight;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            // The lookup is keyed by this class object, so each request type resolves to its own
            // path.
            return KDLHttpConst.getPath(getPrices.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            // Both JSON objects are fully built before anything is added to params. If any put
            // throws, none of from, to or weight is added.
            try {
                JSONObject fromJObj = new JSONObject();
                // JSONObject.put rejects NaN or infinite doubles with JSONException, which sends
                // control to the catch below.
                fromJObj.put("lng", mFromLng);
                fromJObj.put("lat", mFromLat);
                JSONObject toJObj = new JSONObject();
                toJObj.put("lng", mToLng);
                toJObj.put("lat", mToLat);

                // For example, lng 116.4 and lat 39.9 give the string {"lng":116.4,"lat":39.9}
                // under the key from.
                params.add(FROM, fromJObj.toString());
                params.add(TO, toJObj.toString());
                // String.valueOf on a float gives decimal text, for example 2.5f becomes "2.5".
                params.add(WEIGHT, String.valueOf(mWeight));
            } catch (JSONException e) {
                // The failure is only printed, and execution still reaches the super call, so the
                // request goes on without the location and weight fields.
                e.printStackTrace();
            }
            // The superclass gets the params after this class has added its own, so its additions
            // come after these.
            return super.getRequestParams(params);
        }
    }

    /**
     * 获取订单状态
     */
    public static abstract class getStatus extends KDLRestClientUsage {

        public static class Response {

        }

        /**
         * Wire key shared by the customer and carrier status subclasses, which differ only in URL.
         */
        private static final String ORDER_ID = "orderid";
        private int mOrderId;

        /**
         * With no argument the order id stays 0.
         */
        public getStatus() {

        }

        public getStatus(int orderId) {
            this(orderId, null);
        }

        public getStatus(int orderId, KDLActivity kdlActivity) {
            mOrderId = orderId;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            // The order id is put as an int value. This base does not override getRelativeUrl, so
            // each subclass must supply the path.
            params.put(ORDER_ID, mOrderId);
            return super.getRequestParams(params);
        }
    }

    /**
     * 查询订单状态：客户版
     */
    public static class getCustomerStatus extends getStatus {

        public getCustomerStatus() {
            super();
        }

        /**
         * Chains to the three-argument form with a null activity, which then passes both values to
         * getStatus.
         */
        public getCustomerStatus(int orderId) {
            this(orderId, null);
        }

        public getCustomerStatus(int orderId, KDLActivity kdlActivity) {
            super(orderId, kdlActivity);
        }

        @Override
        protected String getRelativeUrl() {
            // The parameters come entirely from getStatus. Only this class-keyed path separates it
            // from the carrier variant.
            return KDLHttpConst.getPath(getCustomerStatus.class);
        }
    }

    /**
     * 查询订单状态：快递员版
     */
    public static class getCarrierStatus extends getStatus {
        public getCarrierStatus() {
            super();
        }

        public getCarrierStatus(int orderId) {
            this(orderId, null);
        }

        public getCarrierStatus(int orderId, KDLActivity kdlActivity) {
            super(orderId, kdlActivity);
        }

        @Override
        protected String getRelativeUrl() {
            // Keyed by getCarrierStatus.class, so it resolves separately from the customer lookup
            // above even though the parameters are identical.
            return KDLHttpConst.getPath(getCarrierStatus.class);
        }
    }

    /**
     * 重新发送订单
     */
    public static class resend extends KDLRestClientUsage {

        /**
         * Sends only the order id under this key, the same key the status and cancel requests use.
         */
        private static final String ORDERID = "orderid";

        private int mOrderId;

        public resend() {

        }

        public resend(int orderId) {
            this(orderId, null);
        }

        public resend(int orderId, KDLActivity kdlActivity) {
            mOrderId = orderId;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(resend.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            // The int is put directly, unlike cancelOrder, which converts it to a string first.
            params.put(ORDERID, mOrderId);
            return super.getRequestParams(params);
        }
    }

    /**
     * 客户订单列表
     */
    public static class getCustomerList extends KDLRestClientUsage {

        /**
         * Paging keys. start and count are sent exactly as given, with no bounds check here, so
         * negative or zero values reach the server unchanged.
         */
        private static final String START = "start";
        private static final String COUNT = "count";
        private static final String CATEGORY = "category";
        private int mStart;
        private int mCount;
        private int mCategory;

        public getCustomerList() {

        }

        /**
         * @param category
         *            订单类别
         * @param start
         *            分页起点，从start开始输出
         * @param count
         *            希望输出的订单数目
         */
        public getCustomerList(int category, int start, int count) {
            // The argument order here is category, start, count, which is not the order the keys
            // are declared in.
            this(category, start, count, null);
        }

        public getCustomerList(int category, int start, int count,
                KDLActivity kdlActivity) {
            mCategory = category;
            mStart = start;
            mCount = count;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(getCustomerList.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            // All three values go in as ints, in the order category, start, count.
            params.put(CATEGORY, mCategory);
            params.put(START, mStart);
            params.put(COUNT, mCount);
            return super.getRequestParams(params);
        }
    }

    /**
     * 取消订单
     */
    public static abstract class cancelOrder extends KDLRestClientUsage {

        /**
         * The wire key is "comment", singular, even though the field and constant are named
         * plural.
         */
        private static final String ORDERID = "orderid";
        private static final String COMMENTS = "comment";
        /**
         * These fields are protected so the customer and carrier subclasses can reach them, though
         * the shown subclasses only pass them through their constructors.
         */
        protected int mOrderId;
        protected String mComments;

        public cancelOrder() {
        }

        public cancelOrder(int orderId, String comments) {
            this(orderId, comments, null);
        }

        public cancelOrder(int orderId, String comments,
                KDLActivity kdlActivity) {
            mOrderId = orderId;
            mComments = comments;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            // The id is turned into text before adding, for example 42 becomes "42". The comment
            // string is added as given.
            params.add(ORDERID, String.valueOf(mOrderId));
            params.add(COMMENTS, mComments);
            return super.getRequestParams(params);
        }
    }

    /**
     * 客户取消订单
     */
    public static class cancelCustomerOrder extends cancelOrder {

        /**
         * Leaves the order id at 0 and the comment at null.
         */
        public cancelCustomerOrder() {
            super();
        }

        public cancelCustomerOrder(int orderId, String comments) {
            this(orderId, comments, null);
        }

        public cancelCustomerOrder(int orderId, String comments,
                KDLActivity kdlActivity) {
            super(orderId, comments, kdlActivity);
        }

        @Override
        protected String getRelativeUrl() {
            // Only the URL is set here; orderid and comment come from
            // cancelOrder.getRequestParams.
            return KDLHttpConst.getPath(cancelCustomerOrder.class);
        }
    }

    /**
     * 快递员取消订单
     */
    public static class cancelCarrierOrder extends cancelOrder {

        public cancelCarrierOrder() {
            super();
        }

        public cancelCarrierOrder(int orderId, String comments) {
            this(orderId, comments, null);
        }

        public cancelCarrierOrder(int orderId, String comments,
                KDLActivity kdlActivity) {
            super(orderId, comments, kdlActivity);
        }

        @Override
        protected String getRelativeUrl() {
            // Shares the cancelOrder parameters; the class key alone chooses the carrier path.
            return KDLHttpConst.getPath(cancelCarrierOrder.class);
        }
    }

    /**
     * 订单列表 (等待，进行中 已完成)
     */
    public static abstract class getList extends KDLRestClientUsage {

        /**
         * Chains to the one-argument form with null, so both constructors end up setting
         * mKDLActivity.
         */
        public getList() {
            this(null);
        }

        public getList(KDLActivity kdlActivity) {
            mKDLActivity = kdlActivity;
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            // Adds no parameters. The wait, task and complete list requests send only what the
            // superclass adds.
            return super.getRequestParams(params);
        }
    }

    /**
     * 获取订单列表：等待接单
     */
    public static class getWaitList extends getList {

        public getWaitList() {
            this(null);
        }

        public getWaitList(KDLActivity kdlActivity) {
            super(kdlActivity);
        }

        @Override
        protected String getRelativeUrl() {
            // Each getList subclass differs only in the class passed to getPath.
            return KDLHttpConst.getPath(getWaitList.class);
        }
    }

    /**
     * 获取订单列表：进行中
     */
    public static class getTaskList extends getList {

        public getTaskList() {
            this(null);
        }

        public getTaskList(KDLActivity kdlActivity) {
            super(kdlActivity);
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(getTaskList.class);
        }
    }

    /**
     * 修改价格
     */
    public static class modifyPrice extends KDLRestClientUsage {

        private static final String ORDERID = "orderid";
        /**
         * The wire key is "price", not the constant's name.
         */
        private static final String NEWPRICE = "price";
        private int mOrderId;
        private float mNewPrice;

        /**
         * With no arguments both the order id and the price are sent as 0.
         */
        public modifyPrice() {

        }

        public modifyPrice(int orderId, float newPrice) {
            this(orderId, newPrice, null);
        }

        public modifyPrice(int orderId, float newPrice, KDLActivity kdlActivity) {
            mOrderId = orderId;
            mNewPrice = newPrice;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(modifyPrice.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            params.put(ORDERID, mOrderId);
            // The float is put as-is, so the server receives the float's own value, for example
            // 12.5f.
            params.put(NEWPRICE, mNewPrice);
            return super.getRequestParams(params);
        }
    }

    /**
     * 获取已完成订单的列表
     */
    public static class getCompleteList extends getList {

        public getCompleteList() {
            this(null);
        }

        public getCompleteList(KDLActivity kdlActivity) {
            super(kdlActivity);
        }

        @Override
        protected String getRelativeUrl() {
            // Declared after modifyPrice, but it follows the same getList pattern as the wait and
            // task lists.
            return KDLHttpConst.getPath(getCompleteList.class);
        }
    }

    /**
     * 接单
     */
    public static class accept extends KDLRestClientUsage {

        /**
         * Sends an order id and one coordinate pair as flat lng and lat fields, unlike the JSON
         * strings used by getPrices.
         */
        private static final String ORDER_ID = "orderid";
        private static final String LNG = "lng";
        private static final String LAT = "lat";
        private int mOrderId;
        private double mLng;
        private double mLat;

        public accept() {

        }

        public accept(int orderId, double lng, double lat) {
            this(orderId, lng, lat, null);
        }

        public accept(int orderId, double lng, double lat, KDLActivity kdlActivity) {
            mOrderId = orderId;
            mLng = lng;
            mLat = lat;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(accept.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            // Order id first, then longitude and latitude as doubles.
            params.put(ORDER_ID, mOrderId);
            params.put(LNG, mLng);
            params.put(LAT, mLat);
            return super.getRequestParams(params);
        }
    }
    /**
     * 完成订单（确认模块）
     */
    public static class confirm extends KDLRestClientUsage {

        /**
         * Uses the same flat lng and lat keys as accept, plus a free-text info field.
         */
        private static final String ORDER_ID = "orderid";
        private static final String INFO = "info";
        private static final String LNG = "lng";
        private static final String LAT = "lat";
        private int mOrderId;
        private String mInfo;
        private double mLng;
        private double mLat;

        public confirm() {

        }

        public confirm(int orderId, String info, double lng, double lat) {
            this(orderId, info, lng, lat, null);
        }

        /**
         * All four values are stored unchanged; info may be null if the caller passes null.
         */
        public confirm(int orderId, String info, double lng, double lat, KDLActivity kdlActivity) {
            mOrderId = orderId;
            mInfo = info;
            mLng = lng;
            mLat = lat;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(confirm.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            // Puts id, info, lng and lat in that order, then hands the params to the superclass.
            params.put(ORDER_ID, mOrderId);
            params.put(INFO, mInfo);
            params.put(LNG, mLng);
            params.put(LAT, mLat);
            return super.getRequestParams(params);
        }
    }

    /**
     * 提交订单编码
     */
    public static class signCode extends KDLRestClientUsage {

        /**
         * Pairs the order id with a code string under the key "code".
         */
        private static final String ORDER_ID = "orderid";
        private static final String CODE = "code";
        private int mOrderId;
        private String mCode;

        public signCode() {

        }

        public signCode(int orderId, String code) {
            this(orderId, code, null);
        }

        public signCode(int orderId, String code, KDLActivity kdlActivity) {
            mOrderId = orderId;
            mCode = code;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(signCode.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams params) {
            params.put(ORDER_ID, mOrderId);
            // The code is put as given; nothing here checks its length or format.
            params.put(CODE, mCode);
            return super.getRequestParams(params);
        }
    }
}
