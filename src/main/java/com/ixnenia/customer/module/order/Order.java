/*
 * Holds the request classes for two order endpoints. Each one extends KDLRestClientUsage, stores
 * its constructor arguments, gets its relative path from KDLHttpConst.getPath keyed by its own
 * class, and adds its fields as string parameters before handing the params to the superclass. The
 * nested Request and Response classes hold key names taken from their own simple class names, so
 * renaming one of them changes the key sent to or read from the server.
 */
package com.ixnenia.customer.module.order;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.rest.KDLRestClientUsage;
import com.loopj.android.http.RequestParams;

public class Order {

    public static class getPrices extends KDLRestClientUsage {
        private int mDestAreaId;
        private double mLat;
        private double mLng;

        public getPrices(double lat, double lng) {
            // The short constructor passes a null activity, so the request carries no activity
            // reference.
            this(lat, lng, null);
        }

        public getPrices(double lat, double lng, KDLActivity kdlActivity) {
            mLat = lat;
            mLng = lng;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            // The path is looked up by this class object, so the class and its path entry must
            // stay paired.
            return KDLHttpConst.getPath(getPrices.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams requestParams) {
            // Doubles are sent as String.valueOf text, so 31.2 goes out as "31.2".
            requestParams.add(Request.lat.NAME, String.valueOf(mLat));
            requestParams.add(Request.lng.NAME, String.valueOf(mLng));
            return super.getRequestParams(requestParams);
        }

        public static class Response {
            public static class courier {
                /**
                 * getSimpleName of this nested class gives "courier", which is the key value.
                 */
                public static final String NAME = courier.class.getSimpleName();
            }

            public static class company {
                public static final String NAME = company.class.getSimpleName();
            }

        }

        public static class Request {
            public static class lat {
                public static final String NAME = lat.class.getSimpleName();
            }

            public static class lng {
                public static final String NAME = lng.class.getSimpleName();
            }

            public static class destAreaId {
                public static final String NAME = destAreaId.class.getSimpleName();
            }
        }

    }

    public static class payWithCoupon extends KDLRestClientUsage {
        private int mOrderId;
        private float mShouldPay;
        private int mCouponId;

        /**
         * The short constructor passes a null activity, like getPrices.
         */
        public payWithCoupon(int orderId, float shouldPay, int couponId) {
            this(orderId, shouldPay, couponId, null);
        }

        public payWithCoupon(int orderId, float shouldPay, int couponId, KDLActivity kdlActivity) {
            mOrderId = orderId;
            mShouldPay = shouldPay;
            mCouponId = couponId;
            mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(payWithCoupon.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams requestParams) {
            requestParams.add(Request.orderid.NAME, String.valueOf(mOrderId));
            // The float goes through String.valueOf, so 12.5f is sent as "12.5".
            requestParams.add(Request.shouldPay.NAME, String.valueOf(mShouldPay));
            requestParams.add(Request.couponid.NAME, String.valueOf(mCouponId));
            return super.getRequestParams(requestParams);
        }

        /**
         * No response keys are declared for this call.
         */
        public static class Response {
        }

        public static class Request {
            public static class orderid {
                public static final String NAME = orderid.class.getSimpleName();
            }

            public static class shouldPay {
                public static final String NAME = shouldPay.class.getSimpleName();
            }

            public static class couponid {
                public static final String NAME = couponid.class.getSimpleName();
            }
        }

    }
}
