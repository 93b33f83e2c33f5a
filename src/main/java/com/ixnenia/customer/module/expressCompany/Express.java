/*
 * Groups REST call definitions. getList takes its relative URL from KDLHttpConst.getPath, keyed by
 * the getList class, and passes the superclass request parameters through unchanged. The
 * no-argument constructor stores a null activity.
 */
package com.ixnenia.customer.module.expressCompany;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.rest.KDLRestClientUsage;
import com.loopj.android.http.RequestParams;

public class Express {


    public static class getList extends KDLRestClientUsage{
        /**
         * available request parameters
         * */
        public static class Request{

        }

        public static class Response{

        }

        public getList(){this(null);}
        public getList(KDLActivity kdlActivity){
            mKDLActivity=kdlActivity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(getList.class);
        }

        @Override
        protected RequestParams getRequestParams(RequestParams requestParams) {
            return super.getRequestParams(requestParams);
        }



    }

}
