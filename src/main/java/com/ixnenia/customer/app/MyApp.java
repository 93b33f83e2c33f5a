/*
 * Application singleton. In the main process only, it sets up the Baidu map SDK, LeanCloud with
 * credentials for the current environment, and the location-report intent, then tries to start
 * reporting. startReportCarrierLocation and stopReportCarrierLocation share the
 * mIsReportingLocation flag, so the service starts at most once and is stopped only after a start.
 * It also holds the last known longitude, latitude and city, and supplies the server URLs, login
 * screen and SQL helper that the base application asks for.
 */
package com.ixnenia.customer.app;

import android.content.Intent;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.baidu.mapapi.SDKInitializer;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.KDLCustomerActivity;
import com.ixnenia.customer.module.bws.service.ReportLocationService;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.KDLSQLHelper;

public class MyApp extends KDLApplication {
    final String TAG = this.getClass().getSimpleName();

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApp myApp;

    private double mLng;

    private double mLat;

    private String mCurrentCity;

    private Intent mReportLocationIntent;

    /**
     * True between a start and its matching stop. It keeps repeated start calls from starting the
     * service a second time.
     */
    private boolean mIsReportingLocation;

    public static final String ASYNC_HTTP_KEY = "1433116800000";

    public static MyApp getInstance() {
        return myApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;

        // Other processes of the app skip the SDK, LeanCloud and location setup, so
        // mReportLocationIntent stays null there.
        boolean defaultProcess = getProcessName().equals("com.ixnenia.customer");

        if (defaultProcess) {
            SDKInitializer.initialize(getApplicationContext());
            initLeanCloud();
            initReportLocationService();
        }

        Log.i(TAG, "MyApp onCreate");
    }
    
    // abstract methods override

    @Override
    public String getDevServerUrl() {
        return getResources().getString(R.string.dev_server_url);
    }

    @Override
    public String getTestServerUrl() {
        return getResources().getString(R.string.test_server_url);
    }

    @Override
    public String getProductionServerUrl() {
        return getResources().getString(R.string.production_server_url);
    }

    @Override
    public Class<? extends KDLCustomerActivity> getApplicationLoginActivity() {
        return LoginActivity.class;
    }

    /**
     * Starts the service only when all four checks pass: logged in, carrier status isCarrier,
     * carrier marked working, and not already reporting.
     */
    public void startReportCarrierLocation() {
        if (isUserLogin()
                && getBwsCarrierStatus().equals(
                        KDLApplication.CarrierStatus.isCarrier)
                && getIsBwsCarrierWorking() && !mIsReportingLocation) {
            mIsReportingLocation = true;
            startService(mReportLocationIntent);
        }
    }

    public void stopReportCarrierLocation() {
        if (mIsReportingLocation) {
            mIsReportingLocation = false;
            stopService(mReportLocationIntent);
        }
    }
    
    @Override
    protected KDLSQLHelper getSqlHelper() {
        return SQLOpenHelper.getInstance(this);
    }

    // private methods

    private void initLeanCloud() {
        AVOSCloud.initialize(this, getLeancloudAppId(getEnv()),
                getLeancloudAppKey(getEnv()));
    }

    private void initReportLocationService() {
        mReportLocationIntent = new Intent(this, ReportLocationService.class);
        mReportLocationIntent
                .setAction("com.ixnenia.customer.module.bws.service.reportLocation");
        // Called right after the intent is built, so reporting begins at launch when the
        // conditions already hold.
        startReportCarrierLocation();
    }

    // utils
    private String getLeancloudAppId(KDLApplication.KDLEnv env) {
        String ret;

        // PRODUCTION and TEST have their own strings, and any other env falls back to dev.
        // getLeancloudAppKey uses the same switch, so the id and key passed to
        // AVOSCloud.initialize always come from the same environment; for example, TEST gives
        // test_leancloud_app_id with test_leancloud_app_key.
        switch (env) {
        case PRODUCTION:
            ret = getString(R.string.production_leancloud_app_id);
            break;

        case TEST:
            ret = getString(R.string.test_leancloud_app_id);
            break;

        default:
            ret = getString(R.string.dev_leancloud_app_id);
            break;
        }

        return ret;
    }

    private String getLeancloudAppKey(KDLApplication.KDLEnv env) {
        String ret;

        switch (env) {
        case PRODUCTION:
            ret = getString(R.string.production_leancloud_app_key);
            break;

        case TEST:
            ret = getString(R.string.test_leancloud_app_key);
            break;

        default:
            ret = getString(R.string.dev_leancloud_app_key);
            break;
        }

        return ret;
    }

    /**
     * The location fields are plain holders: 0.0 and null until a setter is called.
     */
    public double getCurrentLng() {
        return mLng;
    }

    public void setCurrentLng(double mLng) {
        this.mLng = mLng;
    }

    public double getCurrentLat() {
        return mLat;
    }

    public void setCurrentLat(double mLat) {
        this.mLat = mLat;
    }

    public String getCurrentCity() {
        return mCurrentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.mCurrentCity = currentCity;
    }
}
