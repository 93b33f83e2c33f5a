/*
 * Base for one request type. A subclass supplies the relative path and its own fields, and post()
 * sends them along with the account token, a device-type value and the app's version name. The
 * JSON handler checks isEnable() when a response arrives and ignores it while the bound activity
 * reports inactive. Otherwise it clears the in-flight state, then routes a success response by
 * errno to the force-update, auth-fail, success or other hook; each failure shape ends in a
 * network toast. mIsRequesting is set by onHttpStart and cleared by onHttpEnd, and post() drops
 * repeat calls while it is set.
 */
package com.ixnenia.framework.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.KDLSQLHelper;
import com.ixnenia.framework.R;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.model.KDLResponse;
import com.ixnenia.framework.model.VersionChecker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KDLRestClientUsage {

    /**
     * Set by onHttpStart and cleared by onHttpEnd in a handled response; post() returns early
     * while it is true.
     */
    private boolean mIsRequesting = false;
    /**
     * This initializer calls the overridable getKDLActivity() before any subclass constructor body
     * runs. The base returns null, so the subclasses here assign the field in their constructors
     * instead.
     */
    protected KDLActivity mKDLActivity = getKDLActivity();
    /**
     * Decides whether onHttpStart and onHttpEnd show and dismiss the activity's progress dialog;
     * it has no effect without an activity.
     */
    private boolean mIsNeedShowProgressDialog = true;

    public void setShowProgressDialogFlag(boolean isNeedShowProgressDialog) {
        mIsNeedShowProgressDialog = isNeedShowProgressDialog;
    }

    /**
     * When isEnable() is false the call is dropped silently. onHttpStart sets the in-flight flag
     * before the client gets the request, so a second post() made before the response arrives does
     * nothing.
     */
    public void post() {
        if (isEnable()) {
            if (mIsRequesting) {
                return;
            }
            onHttpStart();
            // The fresh RequestParams goes through the subclass override first, which adds its own
            // fields and then calls this base version to append the shared ones.
            KDLRestClient.post(getRelativeUrl(), getRequestParams(new RequestParams()), getJsonHttpResponseHandler());
        }
    }

    protected abstract String getRelativeUrl();

    public String getAbsoluteUrl() {
        return KDLRestClient.getAbsoluteUrl(getRelativeUrl());
    }

    /**
     * With no activity bound, requests are always enabled; otherwise they follow the activity's
     * isActive().
     */
    protected boolean isEnable() {
        return mKDLActivity != null ? mKDLActivity.isActive() : true;
    }

    protected KDLActivity getKDLActivity() {
        return null;
    }

    /**
     * A null argument gets a new instance. The token is added only when a stored account exists,
     * so requests made without one omit it.
     */
    protected RequestParams getRequestParams(RequestParams requestParams) {
        RequestParams rps = requestParams != null ? requestParams : new RequestParams();
        Account account = KDLSQLHelper.getInstance().getAccount();
        if (account != null) {
            rps.add(Params.Token, account.getToken());
        }
        rps.add(Params.DeviceType, "1");
        Context context = KDLApplication.getContext();
        // If the package lookup fails, the stack trace is printed and the request still goes out,
        // only without the version field.
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            rps.add(Params.Version, version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rps;
    }

    /**
     * Parameter names shared by every request. They are non-final statics, so reassigning one
     * changes the key for all later requests.
     */
    public static class Params {
        public static String Token = "token";
        public static String Version = "version";
        public static String DeviceType = "deviceType";
    }

    /**
     * Each callback checks isEnable() when the response arrives, not when the request was made.
     * Each handled branch calls onHttpEnd before any hook, so the flag and dialog are cleared even
     * if a hook throws.
     */
    protected JsonHttpResponseHandler getJsonHttpResponseHandler() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (isEnable()) {
                    Log.v(KDLRestClientUsage.this.getClass().getSimpleName(), "onSuccess: " + response.toString());

                    onHttpEnd();
                    KDLResponse resp = new KDLResponse(response);
                    // For example, RESULT_AUTH_FAIL reaches only onHttpResultAuthFail, and neither
                    // the success hook nor the other hook runs. Any code not listed goes to
                    // onHttpResultOther.
                    switch (resp.getErrno()) {
                        case KDLHttpConst.errno.RESULT_FORCE_UPDATE:
                            onHttpResultForceUpdate(resp);
                            break;
                        case KDLHttpConst.errno.RESULT_AUTH_FAIL:
                            onHttpResultAuthFail(resp);
                            break;
                        case KDLHttpConst.errno.RESULT_SUCESS:
                            onHttpResultSuccess(resp);
                            break;
                        default:
                            onHttpResultOther(resp);
                    }
                    super.onSuccess(statusCode, headers, response);
                } else {
                    Log.d(KDLRestClientUsage.this.getClass().getSimpleName(), "disabled on Success");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (isEnable()) {
                    Log.d(KDLRestClientUsage.this.getClass().getSimpleName(), "onFailure: \n" +
                            "statusCode: " + statusCode + "\n" +
                            "headers: " + (headers == null ? null : headers.toString()) + "\n" +
                            "errorResponse: " + (errorResponse == null ? null : errorResponse.toString()));

                    onHttpEnd();
                    onHttpFailure(statusCode, headers, throwable, errorResponse);
                } else {
                    Log.d(KDLRestClientUsage.this.getClass().getSimpleName(), "disabled on Failure");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (isEnable()) {
                    Log.d(KDLRestClientUsage.this.getClass().getSimpleName(), "onFailure: \n" +
                            "statusCode: " + statusCode + "\n" +
                            "headers: " + (headers == null ? null : headers.toString()) + "\n" +
                            "errorResponse: " + (responseString));

                    onHttpEnd();
                    onHttpFailure(statusCode, headers, responseString, throwable);
                } else {
                    Log.d(KDLRestClientUsage.this.getClass().getSimpleName(), "disabled on Failure");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (isEnable()) {
                    Log.d(KDLRestClientUsage.this.getClass().getSimpleName(), "onFailure: \n" +
                            "statusCode: " + statusCode + "\n" +
                            "headers: " + (headers == null ? null : headers.toString()) + "\n" +
                            "errorResponse: " + (errorResponse == null ? null : errorResponse.toString()));

                    onHttpEnd();
                    onHttpFailure(statusCode, headers, throwable, errorResponse);
                } else {
                    Log.d(KDLRestClientUsage.this.getClass().getSimpleName(), "disabled on Failure");
                }
            }
        };
    }

    /**
     * Empty by default; subclasses override it to read the data of a response whose errno is the
     * success code.
     */
    protected void onHttpResultSuccess(KDLResponse response) {

    }

    /**
     * Builds a VersionChecker from the response data and stores it in the shared preferences with
     * the flag true; nothing is shown on screen here.
     */
    protected void onHttpResultForceUpdate(KDLResponse response) {
        //* 强制升级
        VersionChecker vChecker = new VersionChecker(response.getData());
        vChecker.saveToSP(getSharedPreferences(), true);
    }

    /**
     * If the key is absent it reads as false, so the first failure writes true and the second
     * writes false.
     */
    protected void onHttpResultAuthFail(KDLResponse response) {
        // Flips the flag, so each failure is a change the listeners of the key hear. commit()
        // writes synchronously on the callback thread.
        getSharedPreferences().edit().putBoolean("authFail",!getSharedPreferences().getBoolean("authFail",false)).commit();

    }

    protected void onHttpResultOther(KDLResponse response) {
    }

    protected void onActivityAuthFail(Context context, KDLResponse response) {
    }

    /**
     * All three failure overloads default to the same check-network toast through onFailure().
     */
    protected void onHttpFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure();
    }

    public void onHttpFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure();
    }

    public void onHttpFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure();
    }

    protected void onHttpStart() {
        mIsRequesting = true;
        if (mKDLActivity != null && mIsNeedShowProgressDialog) {
            mKDLActivity.showProgressDialog();
        }
    }

    /**
     * Runs on handled successes and failures alike, so the dialog is dismissed whatever the
     * outcome.
     */
    protected void onHttpEnd() {
        mIsRequesting = false;
        if (mKDLActivity != null && mIsNeedShowProgressDialog) {
            mKDLActivity.dismissProgressDialog();
        }
    }

    protected SharedPreferences getSharedPreferences() {
        return KDLApplication.getSharedPreferences();
    }

    /**
     * Skipped when no activity is bound, so requests built without an activity give no visible
     * feedback.
     */
    protected void showToast(CharSequence text) {
        if (mKDLActivity != null) {
            Toast.makeText(mKDLActivity, text, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(int resId) {
        if (mKDLActivity != null) {
            Toast.makeText(mKDLActivity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Default failure feedback is a short check-network toast, shown only when an activity is
     * bound.
     */
    protected void onFailure() {
        if (mKDLActivity != null) {
            Toast.makeText(mKDLActivity, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }
}
