/*
 * Version.Check calls the version-check endpoint at the path KDLHttpConst maps to its class. On
 * success it builds a VersionChecker from the response data and saves it to shared preferences.
 * Only when the calling activity is a SettingActivity is that activity told whether a newer
 * version exists; other callers just get the saved result.
 */
package com.ixnenia.customer.module.upgrade;

import com.ixnenia.customer.module.profile.SettingActivity;
import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.model.KDLResponse;
import com.ixnenia.framework.model.VersionChecker;
import com.ixnenia.framework.rest.KDLRestClientUsage;

public abstract class Version {
    public static class Check extends KDLRestClientUsage {
        public Check(KDLActivity activity) {
            super();
            mKDLActivity = activity;
        }

        @Override
        protected String getRelativeUrl() {
            return KDLHttpConst.getPath(Check.class);
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            VersionChecker versionChecker = new VersionChecker(response.getData());
            versionChecker.saveToSP(getSharedPreferences(), false);
            if (mKDLActivity instanceof SettingActivity) {
                if (versionChecker.hasNewVersion()) {
                    mKDLActivity.onHasNewVersion();
                } else {
                    mKDLActivity.onNoNewVersion();
                }
            }
            super.onHttpResultSuccess(response);
        }
    }
}
