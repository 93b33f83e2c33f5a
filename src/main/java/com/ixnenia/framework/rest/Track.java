/*
 * Defines two tracking requests that follow the same pattern. findExpressBill posts an expressId
 * and a billCode, and find posts an orderId, each to the path looked up for its own class. Both
 * add their fields before the base parameters. On the four tracking error codes they toast the
 * server's message, and they pass any other unlisted code to the base class's onHttpResultSuccess.
 * Keys come from the simple names of nested classes, so renaming one changes what is sent or read.
 */
package com.ixnenia.framework.rest;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.model.KDLResponse;
import com.loopj.android.http.RequestParams;

public abstract class Track {
    public static class findExpressBill extends KDLRestClientUsage {

        private int mExpressId;
        private String mBillCode;

        public findExpressBill(int expressId, String billCode) {
            // Without an activity, isEnable() stays true and no dialog or toast appears.
            this(expressId, billCode, null);
        }

        public findExpressBill(int expressId, String billCode, KDLActivity kdlActivity) {
            this.mExpressId = expressId;
            this.mBillCode = billCode;
            this.mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(findExpressBill.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams requestParams) {
            requestParams.add(Request.expressId.NAME, String.valueOf(mExpressId));
            // String.valueOf turns a null bill code into the text "null" rather than leaving the
            // field out.
            requestParams.add(Request.billCode.NAME, String.valueOf(mBillCode));
            return super.getRequestParams(requestParams);
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            // For example, errno 104102002 falls through the shared cases and toasts the server's
            // errmsg, and nothing else runs.
            switch (response.getErrno()) {
                case Error.TRACKING_NOT_SUPPORTED:
                case Error.TRACKING_NO_DADA:
                case Error.TRACKING_NO_NUMBER:
                case Error.TRACKING_NO_RESPONSE:
                    showToast(response.getErrmsg());
                    break;
                default:
                    // super calls the base implementation directly, so an onHttpResultSuccess
                    // override in a further subclass is not reached from here.
                    super.onHttpResultSuccess(response);
                    break;
            }
        }

        public static class Request {
            public static class expressId {
                public static final String NAME = expressId.class.getSimpleName();
            }
            public static class billCode {
                public static final String NAME = billCode.class.getSimpleName();
            }
        }

        public static class Response {
            public static class context {
                public static final String NAME = context.class.getSimpleName();
            }
            public static class time {
                public static final String NAME = time.class.getSimpleName();
            }
        }

        /**
         * These are the codes checked in onHttpResultOther. find.Error repeats the same four
         * values, so a change to one must be made in both.
         */
        public static class Error {
            public static final int TRACKING_NO_NUMBER = 104102001;
            public static final int TRACKING_NO_DADA = 104102002;
            public static final int TRACKING_NO_RESPONSE = 104102003;
            public static final int TRACKING_NOT_SUPPORTED = 104102004;
        }
    }

    /**
     * Same flow as findExpressBill, keyed only by an order id.
     */
    public static class find extends KDLRestClientUsage {

        private int mOrderId;

        public find(int orderId) {
            this(orderId, null);
        }

        /**
         * A null activity means no dialog or toast, and responses are always handled.
         */
        public find(int orderId, KDLActivity kdlActivity) {
            this.mOrderId = orderId;
            this.mKDLActivity = kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(find.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams requestParams) {
            // The key here is "orderId", while Order.getStatus sends "orderid".
            requestParams.add(Request.orderId.NAME, String.valueOf(mOrderId));
            return super.getRequestParams(requestParams);
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            // The same four codes toast the errmsg; any other unlisted code goes to the base
            // success method.
            switch (response.getErrno()) {
                case Error.TRACKING_NOT_SUPPORTED:
                case Error.TRACKING_NO_DADA:
                case Error.TRACKING_NO_NUMBER:
                case Error.TRACKING_NO_RESPONSE:
                    showToast(response.getErrmsg());
                    break;
                default:
                    super.onHttpResultSuccess(response);
                    break;
            }
        }

        public static class Request {
            public static class orderId {
                public static final String NAME = orderId.class.getSimpleName();
            }
        }

        /**
         * Response keys "context" and "time", as in findExpressBill.Response.
         */
        public static class Response {
            public static class context {
                public static final String NAME = context.class.getSimpleName();
            }
            public static class time {
                public static final String NAME = time.class.getSimpleName();
            }
        }

        /**
         * A duplicate of findExpressBill.Error; keep the two in step.
         */
        public static class Error {
            public static final int TRACKING_NO_NUMBER = 104102001;
            public static final int TRACKING_NO_DADA = 104102002;
            public static final int TRACKING_NO_RESPONSE = 104102003;
            public static final int TRACKING_NOT_SUPPORTED = 104102004;
        }
    }
}
