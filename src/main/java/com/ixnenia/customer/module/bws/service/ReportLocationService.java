/*
 * Keeps reporting the device position to the server every thirty seconds while it runs. Each start
 * carrying ACTION_REPORT_LOCATION re-arms a one-shot alarm that starts the service again with the
 * same action 30 s later, and starts the location client. The first usable fix stops the client,
 * is stored in the application object and is posted with the account's request parameters. Starts
 * without that action neither arm the alarm nor locate, and onDestroy cancels the alarm and stops
 * the client.
 */
package com.ixnenia.customer.module.bws.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReportLocationService extends Service implements BDLocationListener {
    public static final String ACTION_REPORT_LOCATION = "com.ixnenia.customer.module.bws.service.reportLocation";
    private final String TAG = getClass().getSimpleName();

    private AlarmManager mAlarmManager;
    private LocationClient mLocationClient;
    private PendingIntent mPendingIntent;

    /**
     * Delay before the alarm restarts the service; REQUEST_CODE identifies its PendingIntent.
     */
    private static final long REPEAT_TIME = 30 * 1000;
    private static final int REQUEST_CODE = 9232120;

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // 设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔
        option.setScanSpan(10000);
        mLocationClient = new LocationClient(this);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);

        // The intent targets this service with the report action, so when the alarm fires the
        // service comes back through onStartCommand and schedules the next round;
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code.
        Intent intent = new Intent(this, ReportLocationService.class);
        intent.setAction(ReportLocationService.ACTION_REPORT_LOCATION);
        mPendingIntent = PendingIntent.getService(this, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        if (intent != null && ACTION_REPORT_LOCATION.equals(intent.getAction())) {
            Log.i(TAG, "intent.getAction():" + intent.getAction());
            // Cancelling first keeps a single pending alarm however often the action arrives; RTC
            // alarms do not wake a sleeping device, so a round may run late.
            mAlarmManager.cancel(mPendingIntent);
            mAlarmManager.set(AlarmManager.RTC,
                    System.currentTimeMillis() + REPEAT_TIME, mPendingIntent); //经过REPEAT_TIME时间再次启动本服务

            // 开始定位
            if(!mLocationClient.isStarted()) {
                mLocationClient.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Returns null so the service cannot be bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        mAlarmManager.cancel(mPendingIntent);
        if(mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * Sends nothing when no account is stored; the server response is only logged, so a failed
     * post is not retried until the next alarm round.
     */
    private void onReportLocation(BDLocation location) {
        Account account = SQLOpenHelper.getInstance(this).getAccount();
        if (account != null) {
            RequestParams params = Util.createReqParams(account);
            params.put("lng", location.getLongitude());
            params.put("lat", location.getLatitude());
            AsyncHttpClient client = new AsyncHttpClient();
            Log.i(TAG, "params:" + params.toString());
            client.setTimeout(AppConst.HTTP_OUT_TIME);
            client.post(AppConst.RequestUser.ACTION_REPORT_LOCATION, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, "reportLocation successful.");
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.i(TAG, "reportLocation onFailure:" + errorResponse);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            Log.e(TAG, "location is null");
            return;
        }

        double lat = location.getLatitude();
        double lng = location.getLongitude();
        Log.i(TAG, "onReceiveLocation lat:" + lat + " lng:" + lng);

        // A fix is accepted when either coordinate exceeds 0.00001, which rejects the 0,0 result
        // and also any position with both coordinates non-positive. Stopping the client here means
        // one fix per alarm round, even though the scan span is 10 s.
        if (lat > 0.00001 || lng > 0.00001) {
            Log.i(TAG, "Locate succ lat:" + lat + " lng:" + lng);
            mLocationClient.stop();
            MyApp.getInstance().setCurrentLng(lng);
            MyApp.getInstance().setCurrentLat(lat);
            onReportLocation(location);
        }
    }
}
