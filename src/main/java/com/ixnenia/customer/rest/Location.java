/*
 * Describes one REST call that sends a longitude and latitude, and names the keys of its request
 * and response. The call keeps both coordinates from construction, adds them as parameters when
 * the base client asks, and takes its path from a lookup keyed by its own class.
 */
package com.ixnenia.customer.rest;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.rest.KDLRestClientUsage;
import com.loopj.android.http.RequestParams;

public abstract class Location {
    public static class expressInfo extends KDLRestClientUsage {
        public static class Request {
            public static class lng {
                /**
                 * Each key is the nested class's simple name, so renaming a class changes the
                 * parameter name sent or read.
                 */
                public static final String NAME = lng.class.getSimpleName();
            }

            public static class lat {
                public static final String NAME = lat.class.getSimpleName();
            }
        }

        public static class Response {
            public static class courier {
                public static final String NAME = courier.class.getSimpleName();
            }

            public static class company {
                public static final String NAME = company.class.getSimpleName();
            }
        }

        private double mLng;
        private double mLat;

        public expressInfo(double lng, double lat) {
            this(lng, lat, null);
        }

        public expressInfo(double lng, double lat, KDLActivity activity) {
            mLng = lng;
            mLat = lat;
            mKDLActivity = activity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(expressInfo.class);
        }

        @Override
        protected RequestParams getRequestParams(final RequestParams params) {
            // Coordinates go out as the decimal text from String.valueOf, before the base class
            // adds its own parameters.
            params.add(Request.lng.NAME, String.valueOf(mLng));
            params.add(Request.lat.NAME, String.valueOf(mLat));

            return super.getRequestParams(params);
        }
    }

}
