/*
 * Runs the launch screen: it saves the push installation, watches for location SDK network-error
 * broadcasts and starts periodic location updates. Broadcasts and the dialog share mHandler. A
 * network-error broadcast shows a dialog, and dismissing that dialog closes the activity. The
 * first fix with a usable coordinate stops location, stores the coordinates on MyApp and starts
 * two independent jobs: a reverse geocode for the city and a POST that fetches BwsInfo. Whatever
 * the POST's outcome, navigateToDashboard opens the guide or the dashboard with the collected
 * values as extras.
 */
package com.ixnenia.customer.module.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.crashlytics.android.Crashlytics;
import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.bws.object.BwsInfo;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.guide.GuidingActivity;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.customer.widget.dialog.MyDialog;
import com.ixnenia.framework.KDLApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.fabric.sdk.android.Fabric;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity implements BDLocationListener, Handler.Callback, MyDialog.MyDialogListener {
	private static final String TAG = "SplashScreenActivity";
	/**
	 * Message code handled in handleMessage to show the network dialog; onDestroy removes any
	 * pending one so it cannot fire after the activity is gone.
	 */
	private static final int WHAT_NET_ERR = 8211616;
	private static final String BM_COORDINATE_TYPE = "bd09ll";
	/**
	 * Interval between location requests handed to the SDK; updates keep arriving until the client
	 * is stopped.
	 */
	private static final int BM_SCAN_SPAN = 10000;
	private static final String BM_ADDRESS_TYPE = "all";
	/**
	 * Milliseconds before the network dialog appears; a new network-error broadcast inside this
	 * window replaces the pending message, so a burst yields one dialog.
	 */
	private static final long DELAY = 500;
	/**
	 * Stays empty unless the reverse-geocode callback has run before navigation, in which case the
	 * extra carries the city.
	 */
	private String mCurrentCity = "";
	/**
	 * Null until a successful server response is parsed; navigateToDashboard substitutes an empty
	 * BwsInfo.
	 */
	private BwsInfo mBwsInfo;
	private Handler mHandler;
	private SDKReceiver mReceiver;
	private MyDialog mCheckNetworkDialog;
	private LocationClient mLocClient;
	/**
	 * Zero until a fix passes the check in onReceiveLocation.
	 */
	private double mLat,mLng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_splash);

		// Push notifications with no other target open DashboardActivity.
		PushService.setDefaultPushCallback(this, DashboardActivity.class);
		mHandler = new Handler(this);

		// Posting defers the installation save until after onCreate returns; it still starts on
		// the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {

					@Override
					public void done(AVException e) {
						// Device-token registration starts only after the installation saved; a
						// failure is only logged.
						if (e == null) {
							Util.startDeviceTokenRegService(SplashScreenActivity.this);
						} else {
							Log.e(TAG, "AVInstallation saveInBackground error");
						}
					}
				});
			}
		});

		/*注册 SDK 广播监听者*/
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		// Must be paired with unregisterReceiver in onDestroy, or the receiver outlives the
		// activity.
		registerReceiver(mReceiver, iFilter);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType(BM_COORDINATE_TYPE);
		option.setScanSpan(BM_SCAN_SPAN);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true);
		option.setAddrType(BM_ADDRESS_TYPE);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(this);
		// Fixes arrive in onReceiveLocation through the listener registered above.
		mLocClient.start();
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onReceiveLocation may already have stopped the client, so stop is called only while it
		// is running.
		if(mLocClient.isStarted()){
			mLocClient.stop();
		}
		/*释放 SDK 广播监听*/
		unregisterReceiver(mReceiver);
		mHandler.removeMessages(WHAT_NET_ERR);
	}

	/**
	 * 构造百度 sdk 广播监听者，监听 SDK 运行中的通信事件
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(this.getClass().getSimpleName(),"onReceive");
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Log.i(TAG,"SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR");
			} else if (s.equals("network error")) {
				Log.i(TAG, "SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR");
				// Removing before re-sending keeps at most one pending WHAT_NET_ERR message.
				mHandler.removeMessages(WHAT_NET_ERR);
				mHandler.sendEmptyMessageDelayed(WHAT_NET_ERR, DELAY);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Log.d(getClass().getSimpleName(), msg.toString());
		boolean ret = false;
		switch (msg.what) {
			case WHAT_NET_ERR: {
				// Only WHAT_NET_ERR reports the message as handled; anything else returns false.
				ret = true;
				showCheckNetDialog();
			}
			break;
			default: {

			}
		}
		return ret;
	}
	private void showCheckNetDialog() {
		// The dialog is built once and reused; the isShowing check below keeps repeated errors
		// from showing it twice.
		if (mCheckNetworkDialog == null) {
			mCheckNetworkDialog = new MyDialog(this);
			mCheckNetworkDialog.setMyTitle(R.string.net_not_open).setMyMsg(R.string.open_net);
			// Only the positive button shows; its click handler is empty, so closing the dialog
			// reaches onMyDialogDismiss.
			mCheckNetworkDialog.setMyNegBtnVisible(false);
			mCheckNetworkDialog.setMyDialogListener(this);
		}
		if (!mCheckNetworkDialog.isShowing()) {
			mCheckNetworkDialog.show();
		}
	}
	@Override
	public void onMyNegBtnClick() {

	}

	@Override
	public void onMyPosBtnClick() {

	}

	@Override
	public void onMyDialogDismiss() {
		// Any dismissal of the network dialog ends the splash without navigating anywhere.
		finish();
	}
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			Log.i(TAG,"onReceiveLocation return  location null:"+(location==null));
		} else {
			mLat = location.getLatitude();
			mLng = location.getLongitude();
			Log.i(TAG, "onReceiveLocation lat:"+mLat+" lng:"+mLng+" city:"+location.getCity() + " Addr:" + location.getAddrStr());
			// A fix counts when either coordinate exceeds 0.00001; a (0,0) fix is skipped and the
			// client keeps delivering updates.
			if(mLat > 0.00001 || mLng >0.00001){
				Log.i(TAG, "Locate successful");
				// Stopping here stops further updates, so later fixes do not start more geocodes
				// or requests.
				mLocClient.stop();
				MyApp.getInstance().setCurrentLng(mLng);
				MyApp.getInstance().setCurrentLat(mLat);

				// A fresh GeoCoder per accepted fix, released inside its own reverse-geocode
				// callback.
				final GeoCoder mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					@Override
					public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
					}

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
						// Destroyed before the null checks so it is released even when the result
						// is empty.
						mSearch.destroy();
						// With no result or no address detail, the city stays empty.
						if (reverseGeoCodeResult == null || reverseGeoCodeResult.getAddressDetail() == null) {
							return;
						}
						ReverseGeoCodeResult.AddressComponent addressDetail = reverseGeoCodeResult.getAddressDetail();
						String province = addressDetail.province;
						String city = addressDetail.city;
						mCurrentCity = city;
						MyApp.getInstance().setCurrentCity(city);
					}
				});
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(mLat, mLng)));

				//获取bws信息
				onGetBwsInfo(mLng,mLat);
			}
		}
	}
	/**
	 * 获取bws信息
	 */
	private void onGetBwsInfo(double longitude, double latitude) {
		RequestParams reqParams = Util.createReqParams(null);
		reqParams.put("lng", Double.valueOf(longitude));
		reqParams.put("lat", Double.valueOf(latitude));

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(AppConst.HTTP_OUT_TIME);
		Log.i(TAG,AppConst.RequestBws.ACTION_GET_BWS_INFO);

		Log.i(TAG,"param:"+reqParams.toString());
		// Each success and failure override below ends in navigateToDashboard, so the app moves on
		// even if the request fails.
		client.post(AppConst.RequestBws.ACTION_GET_BWS_INFO,reqParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i(TAG,"onSuccess:"+response.toString());
				try {
					// Only the success errno stores parsed data in mBwsInfo; any other errno
					// navigates with no info. A JSONException from a missing errno or data field
					// also navigates.
					if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS){
						JSONObject dataObj = response.getJSONObject("data");
						mBwsInfo = new BwsInfo(dataObj);
						navigateToDashboard();
					}else{
						navigateToDashboard();
					}
				} catch (JSONException e) {
					navigateToDashboard();
					e.printStackTrace();
				}
				// The superclass handler runs after navigation has already been started.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.i(TAG,"onFailure:"+statusCode);
				navigateToDashboard();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.i(TAG, "onFailure1:" + statusCode);
				navigateToDashboard();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				Log.i(TAG, "onFailure 2:" + statusCode);
				navigateToDashboard();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});
	}
	private void navigateToDashboard(){
		Intent it ;
		// A missing key reads as true, so the guide opens unless "firstEnter" has been stored as
		// false.
		boolean firstEnter = KDLApplication.getSharedPreferences().getBoolean("firstEnter", true);
		if (firstEnter){
			it = new Intent(SplashScreenActivity.this, GuidingActivity.class);
		}else {
			it = new Intent(SplashScreenActivity.this, DashboardActivity.class);
		}
		// Guarantees a non-null bwsInfo extra for the next screen.
		if(mBwsInfo == null){
			mBwsInfo = new BwsInfo();
		}
		it.putExtra("bwsInfo",mBwsInfo);
		it.putExtra("currentCity", mCurrentCity);
		it.putExtra("lng",mLng);
		it.putExtra("lat", mLat);
		startActivity(it);
		// Finishing removes the splash from the back stack.
		finish();
	}
}
