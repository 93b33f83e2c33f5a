/*
 * Defines the request that registers a push device token. It posts the token and a push type
 * number, plus the shared fields, to the path looked up for its class. No activity is ever set, so
 * no dialog or toast appears and isEnable() is always true.
 */
package com.ixnenia.framework.rest;

import com.ixnenia.framework.model.KDLHttpConst;
import com.loopj.android.http.RequestParams;

public class User {

    public static class regDeviceToken extends KDLRestClientUsage {

        private String mDeviceToken;
        private int mPushType;

        public regDeviceToken(String deviceToken,int pushType) {
            this.mDeviceToken = deviceToken;
            this.mPushType = pushType;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(regDeviceToken.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams requestParams) {
            requestParams.add(Request.deviceToken.NAME,mDeviceToken);
            // The push type is sent as decimal text; for example, LEANCLOUD sends "3".
            requestParams.add(Request.type.NAME,String.valueOf(mPushType));
            return super.getRequestParams(requestParams);
        }

        public static class Request {
            public static class deviceToken {
                public static final String NAME = deviceToken.class.getSimpleName();
            }
            /**
             * Key "type"; UMENG and LEANCLOUD are the pushType values defined here.
             */
            public static class type {
                public static final String NAME = type.class.getSimpleName();
                public static final int UMENG = 1;
                public static final int LEANCLOUD = 3;

            }
        }
    }
}
