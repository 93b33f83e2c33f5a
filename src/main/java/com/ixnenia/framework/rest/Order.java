/*
 * Defines the order-status request. It posts the order id under the key "orderid" to the path
 * looked up for its class, and on an unlisted errno it toasts the server's message. Nested classes
 * take their keys from their own simple names.
 */
package com.ixnenia.framework.rest;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.model.KDLResponse;
import com.loopj.android.http.RequestParams;

public class Order {
    public static class getStatus extends KDLRestClientUsage {

        private int mOrderId;

        public getStatus(int orderId) {
            this(orderId, null);
        }

        /**
         * Passing null leaves isEnable() always true and shows no dialog or toast.
         */
        public getStatus(int orderId, KDLActivity kdlActivity) {
            this.mOrderId = orderId;
            this.mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(getStatus.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams requestParams) {
            // requestParams is not null-checked here; post() always passes a fresh instance.
            requestParams.add(Request.orderid.NAME, String.valueOf(mOrderId));
            return super.getRequestParams(requestParams);
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            response.getErrno();
            showToast(response.getErrmsg());
            super.onHttpResultSuccess(response);
        }

        protected int getOrderId() {
            return mOrderId;
        }

        public static class Request {
            public static class orderid {
                /**
                 * NAME is the nested class's simple name, so renaming the class changes the key
                 * that is sent.
                 */
                public static final String NAME = orderid.class.getSimpleName();
                public static final int INVALID_DEFAULT_VALUE =-1;
            }
        }

        public static class Response {
            public static class status {
                public static final String NAME = status.class.getSimpleName();
            }
            public static class orderId {
                /**
                 * This response key is "orderId", which differs in case from the request key
                 * "orderid".
                 */
                public static final String NAME = orderId.class.getSimpleName();
            }
        }

        public static class Error {
        }
    }
}
