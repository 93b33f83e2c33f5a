/*
 * Defines the version-check REST call, along with the key names and 1/0 flag values of its
 * response. On success the response data is wrapped in a VersionChecker and saved to shared
 * preferences before the base class handles the response. When an activity is attached and no
 * newer version is reported, the user also sees a short toast.
 */
package com.ixnenia.framework.rest;

import android.widget.Toast;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.R;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.model.KDLResponse;
import com.ixnenia.framework.model.VersionChecker;

public abstract class Version {

    /**
     * Integer values for yes/no response fields; hasNewVersion and forceUpdate extend this class,
     * so they inherit these values alongside their names.
     */
    public static class VALUE_BOOL {
        public static class VALUE {
            public static final int TRUE = 1;
            public static final int FALSE = 0;
        }
    }

    public static class Check extends KDLRestClientUsage {
        public static class Response {
            public static class hasNewVersion extends VALUE_BOOL {
                public static final String NAME = hasNewVersion.class.getSimpleName();
            }

            /**
             * Unlike the other keys, this one is a fixed string rather than a class simple name.
             */
            public static final String PKG_UPDATEING = "pkgUpdateing";

            public static class pkgUrl {
                public static final String NAME = pkgUrl.class.getSimpleName();
            }

            public static class pkgVersion {
                public static final String NAME = pkgVersion.class.getSimpleName();
            }

            public static class forceUpdate extends VALUE_BOOL {
                public static final String NAME = forceUpdate.class.getSimpleName();
            }

            public static class updateMsg {
                public static final String NAME = updateMsg.class.getSimpleName();
            }
        }

        public Check(KDLActivity activity) {
            mKDLActivity = activity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(Check.class);
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            VersionChecker checker = new VersionChecker(response.getData());
            checker.saveToSP(getSharedPreferences());

            // Without an activity there is no context for the toast, so a check built with null
            // stays silent.
            if (null != mKDLActivity && !checker.hasNewVersion()) {
                Toast.makeText(mKDLActivity, R.string.already_latest_version, Toast.LENGTH_SHORT).show();
            }

            super.onHttpResultSuccess(response);
        }
    }
}
