/*
 * Moves update-check results between a server JSON reply and shared preferences. One constructor
 * parses the reply, and the other restores what saveToSP last wrote. saveToSP writes all five
 * fields under KDLSharedPreferencesConst keys, resets notUpdate and can also stamp the check time.
 * The JSON key names differ from the preference keys, so each constructor reads only its own
 * source.
 */
package com.ixnenia.framework.model;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {

    /**
     * A flag counts as true only when the integer equals 1, so 0, 2 and -1 all read as false.
     */
    private static final int TRUE = 1;

    private static final String HASNEWVERSION = "hasNewVersion";
    private static final String FORCEUPDATE = "forceUpdate";

    private static final String PKGVERSION = "pkgVersion";
    private static final String UPDATEMSG = "updateMsg";
    private static final String PKGURL = "pkgUrl";

    private boolean mHasNewVersion;
    private boolean mForceUpdate;

    private String mPakcageVersion;
    private String mUpdateMsg;
    private String mPkgUrl;

    public VersionChecker(JSONObject checkerObj) {
        try {
            // has() short-circuits, so an absent flag is false without an exception. A non-integer
            // value throws, is logged, and also leaves the flag false.
            mHasNewVersion = checkerObj.has(HASNEWVERSION) && TRUE == checkerObj.getInt(HASNEWVERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mForceUpdate = checkerObj.has(FORCEUPDATE) && TRUE == checkerObj.getInt(FORCEUPDATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The string fields have no has() check, so a missing key logs a stack trace and
            // leaves the field null.
            mPakcageVersion = checkerObj.getString(PKGVERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mUpdateMsg = checkerObj.getString(UPDATEMSG);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mPkgUrl = checkerObj.getString(PKGURL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no saved data the defaults read as no update available, with empty strings rather than
     * null.
     */
    public VersionChecker(SharedPreferences sharedPreferences) {
        mHasNewVersion = sharedPreferences.getBoolean(KDLSharedPreferencesConst.hasNewVersion, false);
        mForceUpdate = sharedPreferences.getBoolean(KDLSharedPreferencesConst.needForceUpdate, false);

        mPakcageVersion = sharedPreferences.getString(KDLSharedPreferencesConst.newVersionNum, "");
        mUpdateMsg = sharedPreferences.getString(KDLSharedPreferencesConst.newVersionReleaseNote, "");
        mPkgUrl = sharedPreferences.getString(KDLSharedPreferencesConst.newVersionUrl, "");
    }

    /**
     * notUpdate is written as false on every save, which clears any earlier true value stored
     * there.
     */
    public void saveToSP(SharedPreferences sharedPreferences, boolean flagUpdateCheckTime) {
        sharedPreferences.edit().putBoolean(KDLSharedPreferencesConst.hasNewVersion, mHasNewVersion)
                .putBoolean(KDLSharedPreferencesConst.needForceUpdate, mForceUpdate)
                .putString(KDLSharedPreferencesConst.newVersionNum, mPakcageVersion)
                .putString(KDLSharedPreferencesConst.newVersionReleaseNote, mUpdateMsg)
                .putString(KDLSharedPreferencesConst.newVersionUrl, mPkgUrl)
                .putBoolean(KDLSharedPreferencesConst.notUpdate, false)
                .commit();

        // The timestamp goes in a separate commit. Passing false leaves the previous check time
        // unchanged.
        if(flagUpdateCheckTime) {
            sharedPreferences.edit()
                    .putLong(KDLSharedPreferencesConst.versionCheckTime,System.currentTimeMillis())
                    .commit();
        }
    }

    public boolean hasNewVersion() {
        return mHasNewVersion;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public String getPakcageVersion() {
        return mPakcageVersion;
    }

    public String getUpdateMsg() {
        return mUpdateMsg;
    }

    public String getPkgUrl() {
        return mPkgUrl;
    }
}
