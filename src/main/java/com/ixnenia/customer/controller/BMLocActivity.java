/*
 * Home map screen. It shows the user's position on a Baidu map, turns that position into an
 * address through the server, and asks the server for nearby companies and couriers. Each company
 * or courier is drawn as a tappable marker that opens a bottom popup with its details. A location
 * fix, or the position saved at the last onDestroy, becomes mLocMarker, which onGetLocAddress,
 * locateCouriers and the order buttons then read. The nearby reply rebuilds every overlay and the
 * parallel marker and JSON arrays that onMarkerClick searches. The isPaused flag, set in onPause
 * and cleared in onResume, stops fixes, nearby results and the network dialog from touching the UI
 * while the screen is in the background.
 */
package com.ixnenia.customer.controller;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.nan.navdrawer.SimpleSideDrawer;
import com.android.tools.Util;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixnenia.customer.KDLCustomerActivity;
import com.ixnenia.customer.R;
import com.ixnenia.customer.dialog.MyDialog;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.rest.Location;
import com.ixnenia.customer.view.MySeekBar;
import com.ixnenia.framework.model.KDLResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMLocActivity extends KDLCustomerActivity implements BDLocationListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerDragListener, View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener, MyDialog.MyDialogListener, Handler.Callback {
    final static long UPDATE_INTERVAL = 60000;
    final String TAG = BMLocActivity.this.getClass().getSimpleName();
    /* message sent when the Baidu map SDK broadcasts a key permission error or a network error;
     * a check-network dialog is then shown
     */
    private static final int WHAT_NET_ERR = 8211616;
    /**
     * Delay in milliseconds before WHAT_NET_ERR is handled. Repeated SDK error broadcasts within
     * this window replace the pending message instead of adding another.
     */
    private static final long DELAY = 500;

    /* map components */
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Preferences key. When it is absent or true, the first-run guide has not been completed. It
     * is written false only when the guide returns RESULT_OK.
     */
    private static final String FIRST_ENTER = "firstEnter";
    /* My locations-related */
    private LocationClient mLocClient;
    /**
     * Marker for the user's position. It stays null until a saved position or a location fix
     * exists, and the order and nearby actions check it before doing anything.
     */
    private Marker mLocMarker;
    /**
     * String.format pattern that is combined with mMyLocTitle for the info-window title. Title and
     * info both start as the idle string and are replaced by the street and full address after a
     * successful address lookup.
     */
    private String mMyLocTitleFormat;
    private String mMyLocTitle;
    private String mMyLocInfo;
    /**
     * Marker icons are created in onCreate and recycled in onDestroy after the map view has been
     * destroyed.
     */
    private BitmapDescriptor mBDMyLoc;
    private BitmapDescriptor mBDCourier;
    private BitmapDescriptor mBDCompany;
    private SDKReceiver mReceiver;

    /**
     * Parallel arrays: mCompanyMarkers[i] was drawn from mCompanyArray[i], and the courier pair
     * works the same way, so a marker's index finds its JSON. All four arrays are reset to null
     * before each nearby reply is drawn.
     */
    private Marker[] mCompanyMarkers;
    private JSONObject[] mCompanyArray;
    private Marker[] mCourierMarkers;
    private JSONObject[] mCourierArray;

    /*final paramaters */
    private static final long EXIT_TIME = 2000;//点击返回键超过2秒则取消退出
    /**
     * Number of pixels the info window is lifted above the location marker's screen point in
     * onMarkerClick.
     */
    private static final int BTN_TOP_PADDING = 50;
    /**
     * Request code for the first-run GuidingActivity, checked in onActivityResult.
     */
    private static final int REQUEST_FIRST_ENTER = 10232017;
    /**
     * handleMessage accepts this code as handled but does no work for it.
     */
    private static final int WHAT_UPDATE_COURIER = 11041525;
    /**
     * Z-index of the location marker. Nearby markers number upward starting from this same value.
     */
    private static final int LOC_INDEX = 1;

    /**
     * True when mFindJsonObj came from the courier array. This chooses which popup showPopupWindow
     * fills.
     */
    private boolean isFindInCourier;
    private View mNewOrderBtn;
    private PopupWindow mCourierPopWindow;
    private View mCourierView;
    private PopupWindow mCompanyPopWindow;
    private View mCompanyView;

    private CourierViewHolder mCourierHolder;
    private CompanyViewHolder mCompanyHolder;
    /**
     * JSON of the marker tapped last. showPopupWindow needs it to be non-null.
     */
    private JSONObject mFindJsonObj;
    private InfoWindow mInfoWindow;
    private AlertDialog mNewVersionDialog;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mTime;

    private SimpleSideDrawer mSideDrawer;
    private SlidingMenu mMenu;

    private View mLoginBtn, mPersonalBtn;

    private SharedPreferences mSp;
    private boolean isPaused;//记录onPause生命周期的状态，防止dialog屏幕错乱
    private MyDialog mCheckNetworkDialog;
    private Handler mHandler;
    private MyDialog mRetryDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // Side-menu widgets such as tv_phone_num and tv_location are later looked up through mMenu
        // instead of the activity.
        mMenu = new SlidingMenu(this);
        mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mMenu.setFadeDegree(0.35f);
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mMenu.setMenu(R.layout.sliding_menu);
        getFragmentManager().beginTransaction().replace(R.id.sliding_menu_frame, new MainSlidingMenu()).commit();
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mLoginBtn = findViewById(R.id.btn_title_login);
        mPersonalBtn = findViewById(R.id.btn_title_personal);

        /*init seize delegate and most cost effect buttons*/
        findViewById(R.id.btn_seize).setOnClickListener(this);
        findViewById(R.id.btn_most_cost_effect).setOnClickListener(this);
        initPopWindow();
        mHandler = new Handler(this);

        mNewOrderBtn = findViewById(R.id.btn_bmloc_neworder);
        mSp = getSharedPreferences();
        mMyLocTitleFormat = getString(R.string.my_loc_format);
        mMyLocTitle = getString(R.string.idle_tag);
        mMyLocInfo = getString(R.string.idle_tag);
        mBDMyLoc = BitmapDescriptorFactory.fromResource(R.drawable.ic_my_loc);
        mBDCourier = BitmapDescriptorFactory.fromResource(R.drawable.ic_truck);
        mBDCompany = BitmapDescriptorFactory.fromResource(R.drawable.ic_company);

        BaiduMapOptions options = new BaiduMapOptions();
        // The saved position centres the map at start. The fallback floats in getFloat are not
        // reached, because both keys were checked first.
        if (mSp.contains("lat") && mSp.contains("lng")) {
            options.mapStatus(new MapStatus.Builder().target(new LatLng(mSp.getFloat("lat", 34.16632f), mSp.getFloat("lng", 108.91535f))).build());
        }
        // Tilt, rotation and the built-in zoom and scale controls are turned off, so only panning
        // and pinch zoom remain.
        options.overlookingGesturesEnabled(false);
        options.rotateGesturesEnabled(false);
        options.scaleControlEnabled(false);
        options.zoomControlsEnabled(false);

        mMapView = new MapView(this, options);
        FrameLayout layout = (FrameLayout) findViewById(R.id.bmapView);
        layout.addView(mMapView);
        mBaiduMap = mMapView.getMap();


        // Fixes are requested in bd09ll coordinates, which the map's LatLng uses, every 1000 ms
        // while the client runs. onReceiveLocation stops the client after the first usable fix.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // open gps
        option.setCoorType("bd09ll"); // set coordinate
        option.setScanSpan(1000); // set scan span
        mLocClient = new LocationClient(this.getApplicationContext());
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(this);

        // Baidu SDK error broadcasts, matched by these literal action strings in SDKReceiver. The
        // receiver is unregistered in onDestroy.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);

        // Places a provisional, non-draggable location marker at the saved position and starts its
        // address lookup. Orders can then go ahead before a fresh fix arrives.
        if (mSp.contains("lat") && mSp.contains("lng")) {
            OverlayOptions overlayOptions = new MarkerOptions().position(new LatLng(mSp.getFloat("lat", 34.16632f), mSp.getFloat("lng", 108.91535f))).icon(mBDMyLoc).zIndex(LOC_INDEX);
            if (mLocMarker != null) {
                mLocMarker.remove();
            }
            mLocMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            onGetLocAddress(mLocMarker.getPosition());
        }
        // On first run the guide opens. onActivityResult closes this activity unless the guide
        // returns RESULT_OK.
        if (mSp.getBoolean(FIRST_ENTER, true)) {
            startActivityForResult(new Intent(this, GuidingActivity.class), REQUEST_FIRST_ENTER);
        }
        mSideDrawer = new SimpleSideDrawer(this);
        mSideDrawer.setLeftBehindContentView(R.layout.personal_center);
    }

    /**
     * Builds the courier and company popups once. showPopupWindow later only fills their holders
     * and shows them.
     */
    private void initPopWindow() {
        LayoutInflater inflater1 = LayoutInflater.from(this);
        View btnCourier = inflater1.inflate(R.layout.bmap_btn_courier, null);
        mCourierView = btnCourier.findViewById(R.id.layout_courier_holder);
        mCourierHolder = new CourierViewHolder();
        mCourierHolder.name = (TextView) btnCourier.findViewById(R.id.tv_name);
        mCourierHolder.company = (TextView) btnCourier.findViewById(R.id.tv_company);
        mCourierHolder.star = (MySeekBar) btnCourier.findViewById(R.id.sb_judge);
        ((MySeekBar) btnCourier.findViewById(R.id.sb_judge)).setEnabled(false);
        mCourierPopWindow = new PopupWindow(btnCourier, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCourierPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        mCourierPopWindow.setFocusable(true);
        mCourierPopWindow.setOnDismissListener(this);
        // The full-width outer layout sends its touches to onTouch, which dismisses the popup when
        // the touch lands above the content holder.
        btnCourier.findViewById(R.id.layout_courier_activity).setOnTouchListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View btnCompany = inflater.inflate(R.layout.bmap_btn_company, null);
        mCompanyView = btnCompany.findViewById(R.id.layout_company_holder);
        mCompanyHolder = new CompanyViewHolder();
        mCompanyHolder.name = (TextView) btnCompany.findViewById(R.id.tv_company_name);
        mCompanyHolder.address = (TextView) btnCompany.findViewById(R.id.tv_company_address);
        mCompanyHolder.openTime = (TextView) btnCompany.findViewById(R.id.tv_open_time);
        mCompanyHolder.callBtn = (Button) btnCompany.findViewById(R.id.btn_call_phone);
        mCompanyHolder.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in. Empty button text,
                // meaning no phone has been shown yet, does nothing.
                if (mCompanyHolder.callBtn.getText().length() > 0) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCompanyHolder.callBtn.getText().toString())));
                }
            }
        });
        mCompanyPopWindow = new PopupWindow(btnCompany, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCompanyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        mCompanyPopWindow.setFocusable(true);
        mCompanyPopWindow.setOnDismissListener(this);
        btnCompany.findViewById(R.id.layout_company_activity).setOnTouchListener(this);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        MobclickAgent.onPageStart("home_page"); //统计页面
        MobclickAgent.onResume(this);
        mMapView.onResume();
        // The client is stopped in onPause, in onStop and after each accepted fix. Each resume
        // therefore asks for a new fix, which in turn redraws the nearby markers.
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
        // Handling of location fixes, nearby results and network dialogs is enabled again from
        // here on.
        isPaused = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        // 取消对话框。
        if (mNewVersionDialog != null) {
            mNewVersionDialog.dismiss();
        }
        // Location updates stop whenever the screen is no longer visible.
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyUsed;
        switch (keyCode) {
            // Back first closes an open side menu; otherwise leaving needs two presses within
            // EXIT_TIME. Example: a press at time t shows the toast and sets mTime = t. A press at
            // t+1500 ms finishes, while a press at t+2500 ms shows the toast again and resets
            // mTime.
            case KeyEvent.KEYCODE_BACK:
                if (mMenu.isMenuShowing()) {
                    mMenu.showContent();
                } else {
                    if (System.currentTimeMillis() - mTime > EXIT_TIME) {
                        mTime = System.currentTimeMillis();
                        Toast.makeText(this, R.string.more_click_exit, Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                    }
                }
                // Back is always reported as used, so the framework's default back handling never
                // runs here.
                isKeyUsed = true;
                break;
            default:
                isKeyUsed = super.onKeyDown(keyCode, event);
                break;
        }
        return isKeyUsed;
    }

    @Override
    protected void onResumeLogin() {
        super.onResumeLogin();
        // Shows the account phone number in the side menu and allows swiping the menu open from
        // the screen edge. The title bar then shows the personal button instead of login.
        TextView tvPhoneNum = (TextView) mMenu.findViewById(R.id.tv_phone_num);
        tvPhoneNum.setText(getAccount().getPhoneNum());
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mLoginBtn.setVisibility(View.GONE);
        mPersonalBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResumeLogout() {
        super.onResumeLogout();
        mLoginBtn.setVisibility(View.VISIBLE);
        mPersonalBtn.setVisibility(View.GONE);
        // Closes the menu and turns off swipe-to-open, so after logout the login button is the
        // only way forward.
        mMenu.showContent();
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    private void locateCouriers() {
        Log.i(this.getClass().getSimpleName(), "locateCouriers mLocMarker: " + (mLocClient != null));
        // Without a marker there is no position to search around. The toast is held back while the
        // first-run flag is still unset or true.
        if (mLocMarker == null) {
            if (!mSp.getBoolean(FIRST_ENTER, true)) {
                Toast.makeText(this, R.string.obtain_address, Toast.LENGTH_SHORT).show();
            }
        } else {
            LatLng position = mLocMarker.getPosition();
            // The request keeps this position, so the reply redraws the location marker at the
            // requested point even if the marker was dragged in the meantime.
            LocationExpressinfo locationExpressinfo = new LocationExpressinfo(position);
            locationExpressinfo.post();
        }
    }

    /**
     * Uses mFindJsonObj and isFindInCourier, which onMarkerClick sets just before calling this.
     */
    private void showPopupWindow() {
        // Closes the location info window so it does not stay above the popup.
        mBaiduMap.hideInfoWindow();
        Log.i(TAG, "mFindJsonObj:" + mFindJsonObj.toString());
        if (isFindInCourier) {
            try {
                mCourierHolder.name.setText(mFindJsonObj.getString("name"));
                mCourierHolder.company.setText(mFindJsonObj.getJSONObject("company").getString("name"));
                // The star value is rounded to the nearest whole step: 3.6 becomes 4 and 3.4
                // becomes 3.
                mCourierHolder.star.setProgress((int) Math.round(mFindJsonObj.getDouble("star")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mCourierPopWindow.showAtLocation(findViewById(R.id.layout_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            try {
                mCompanyHolder.name.setText(mFindJsonObj.getString("name"));
                mCompanyHolder.address.setText(mFindJsonObj.getString("address"));
                mCompanyHolder.openTime.setText(mFindJsonObj.getJSONObject("openingTime").getString("desc"));
                mCompanyHolder.callBtn.setText(mFindJsonObj.getString("phone"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mCompanyPopWindow.showAtLocation(findViewById(R.id.layout_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Hidden while a popup is open. onDismiss shows it again.
        mNewOrderBtn.setVisibility(View.GONE);
    }

    private void showCheckNetDialog() {
        // The dialog is created once and reused. The isShowing check stops a second show while it
        // is still open.
        if (mCheckNetworkDialog == null) {
            mCheckNetworkDialog = new MyDialog(this);
            mCheckNetworkDialog.setMyTitle(R.string.net_not_open).setMyMsg(R.string.open_net);
            mCheckNetworkDialog.setMyNegBtnVisible(false);
        }
        if (!mCheckNetworkDialog.isShowing()) {
            mCheckNetworkDialog.show();
        }
    }

    /**
     * Looks up the address of the position through the server. On errno 1 it stores the street as
     * mMyLocTitle and province, city, district and street as mMyLocInfo, and shows the city in the
     * side menu. onMarkerClick reads these texts the next time the info window opens. Other errno
     * values show a toast, and request failures show the check-network toast.
     */
    private void onGetLocAddress(final LatLng position) {
        RequestParams requestParams = Util.createReqParams(null);
        requestParams.put("lat", Double.valueOf(position.latitude));
        requestParams.put("lng", Double.valueOf(position.longitude));
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // A 10000 ms timeout means an unanswered request ends in onFailure after ten seconds.
        asyncHttpClient.setTimeout(10000);
        Log.i(TAG, "getLocMarkerAddress param:" + requestParams.toString());
        asyncHttpClient.post(HttpConst.RequestLocation.ACTION_ADDRESS, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "getLocMarkerAddress onSuccess:" + response.toString());
                try {
                    if (response.getInt("errno") == 1) {//正常
                        JSONObject addressObj = response.getJSONObject("data").getJSONObject("address");
                        String city = addressObj.getString("city");
                        mMyLocTitle = addressObj.getString("street");
                        mMyLocInfo = addressObj.getString("province");
                        // The four parts are joined with no separator. Parts P, C, D and S give
                        // the text PCDS.
                        mMyLocInfo += city;
                        mMyLocInfo += addressObj.getString("district");
                        mMyLocInfo += addressObj.getString("street");
                        TextView tvLocation = (TextView) mMenu.findViewById(R.id.tv_location);
                        tvLocation.setText(city);
                    } else if (response.getInt("errno") == 103101001) {
                        Toast.makeText(BMLocActivity.this, R.string.auth_fail_login, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BMLocActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(BMLocActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "onFailure:" + statusCode);
                Toast.makeText(BMLocActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        MobclickAgent.onPageEnd("home_page");
        MobclickAgent.onPause(this);
        // Set first, so that fixes and nearby replies arriving after this point are not drawn.
        isPaused = true;
        mMapView.onPause();
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mBaiduMap = null;
        mMapView.onDestroy();
        mMapView = null;
        mBDMyLoc.recycle();
        mBDMyLoc = null;
        mBDCourier.recycle();
        mBDCourier = null;
        mBDCompany.recycle();
        mBDCompany = null;
        mNewVersionDialog = null;
        unregisterReceiver(mReceiver);
        // The last marker position is saved as floats, which keep about seven significant digits.
        // onCreate reads it on the next launch to centre the map and place a provisional marker.
        if (mLocMarker != null) {
            LatLng position = mLocMarker.getPosition();
            mSp.edit().putFloat("lat", (float) position.latitude).putFloat("lng", (float) position.longitude).commit();
        }
        super.onDestroy();
    }

    /**
     * Called by LocationClient for each fix. Nothing happens once onDestroy has cleared mBaiduMap.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null && mBaiduMap != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Log.i(TAG, "onReceiveLocation lat:" + lat + " lng:" + lng + " city:" + location.getCity() + " CCode:" + location.getCityCode() + " Addr:" + location.getAddrStr());
            // A fix is accepted only while resumed and when at least one coordinate is above
            // 0.00001. A (0, 0) result is ignored and the client keeps scanning every 1000 ms.
            if (!isPaused && (lat > 0.00001 || lng > 0.00001)) {
                Log.i(TAG, "Locate succ");
                // Stopping after the first accepted fix means one marker placement and one nearby
                // query each time the client is started.
                mLocClient.stop();
                OverlayOptions overlayOptions = new MarkerOptions().position(new LatLng(lat, lng)).icon(mBDMyLoc).zIndex(LOC_INDEX);
                if (mLocMarker != null) {
                    mLocMarker.remove();
                }
                mLocMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
                // Both requests run independently. The nearby reply later clears the map and
                // redraws this marker as draggable.
                onGetLocAddress(mLocMarker.getPosition());
                locateCouriers();
            }
        } else {
            Log.i(TAG, "onReceiveLocation return " + " location null:" + (location == null) + " location null:" + (mBaiduMap == null));
        }
    }

    /**
     * Runs only after a nearby reply has registered this activity as the marker listener.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i(TAG, "onMarkerClick");
        if (marker == mLocMarker) {
            // Lifts the info window BTN_TOP_PADDING pixels above the marker. A marker drawn at
            // screen point (300, 800) gives an anchor at (300, 750), which is then converted back
            // to a map position.
            Projection projection = mBaiduMap.getProjection();
            Point p = projection.toScreenLocation(marker.getPosition());
            p.y -= BTN_TOP_PADDING;
            LatLng llInfo = projection.fromScreenLocation(p);
            View button = new MyButtonViewHolder(this, false, 0, String.format(mMyLocTitleFormat, mMyLocTitle), mMyLocInfo).getView();
            mInfoWindow = new InfoWindow(button, llInfo, new InfoWindow.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick() {
                    mBaiduMap.setOnMapClickListener(null);
                    mBaiduMap.hideInfoWindow();
                }
            });
            mBaiduMap.showInfoWindow(mInfoWindow);
            // Map taps close the window only while it is open. Both ways of closing it remove this
            // listener again.
            mBaiduMap.setOnMapClickListener(this);

        } else {
            // Courier markers are searched first, comparing by identity, then company markers. The
            // matching index picks the JSON from the parallel array. A marker in neither array
            // opens nothing.
            isFindInCourier = false;
            if (mCourierMarkers != null) {
                for (int i = 0; i < mCourierMarkers.length; i++) {
                    if (mCourierMarkers[i] == marker) {
                        mFindJsonObj = mCourierArray[i];
                        isFindInCourier = true;
                        showPopupWindow();
                        return true;
                    }
                }
            }
            if (!isFindInCourier && mCompanyMarkers != null) {
                for (int i = 0; i < mCompanyMarkers.length; i++) {
                    if (mCompanyMarkers[i] == marker) {
                        mFindJsonObj = mCompanyArray[i];
                        showPopupWindow();
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onMapClick(LatLng positon) {
        mBaiduMap.setOnMapClickListener(null);
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        Log.i(TAG, "onMapPoiClick");
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            /*直接委托*/
            case R.id.btn_seize:
                MobclickAgent.onEvent(this, "home_click_zfdm");
                onOrderSubmitting(1);
                break;
            /*最划算*/
            case R.id.btn_most_cost_effect:
                MobclickAgent.onEvent(this, "home_click_zhs");
                onOrderSubmitting(2);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a position. Without a marker it restarts location, which was stopped after the last
     * fix or by onPause, and asks the user to wait.
     */
    private void onOrderSubmitting(int orderType) {
        if (mLocMarker == null) {
            if (!mLocClient.isStarted()) {
                mLocClient.start();
            }
            Toast.makeText(this, R.string.obtain_address, Toast.LENGTH_SHORT).show();
        } else {
            LatLng position = mLocMarker.getPosition();
            Intent intent = null;
            // Type 1 stops here with a notice and opens nothing. Any other type goes to address
            // selection with contactType 0, the type and the marker's coordinates.
            if (orderType == 1) {
                Toast.makeText(this, "订单类型被限制：1", Toast.LENGTH_SHORT).show();
                return;
            } else {
                intent = new Intent(BMLocActivity.this, AddressListSelectActivity.class);
                intent.putExtra("contactType", 0);
            }
            intent.putExtra("type", orderType);
            intent.putExtra("lat", position.latitude);
            intent.putExtra("lng", position.longitude);
            startActivity(intent);
        }
    }

    @Override
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case -1:
                break;
            case R.id.btn_title_personal:
                mMenu.toggle();
                break;
            case R.id.btn_title_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_bmloc_neworder:
                // The new-order button passes the marker's coordinates to ProvinceListActivity.
                if (mLocMarker != null) {
                    LatLng position = mLocMarker.getPosition();
                    startActivity(new Intent(BMLocActivity.this, ProvinceListActivity.class)
                            .putExtra("lng", position.longitude)
                            .putExtra("lat", position.latitude));
                } else {
                    Toast.makeText(this, "正在获取您的位置信息，请稍侯…", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onBtnClick(view);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_FIRST_ENTER:
                // Leaving the guide without RESULT_OK closes this screen. FIRST_ENTER then stays
                // unset, so the guide opens again on the next launch.
                if (resultCode != RESULT_OK) {
                    finish();
                } else {
                    mSp.edit().putBoolean(FIRST_ENTER, false).commit();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        Log.i(TAG, "onMarkerDragEnd");
        // The location marker is made draggable only when nearby results are drawn. Dropping it
        // refreshes the address text but does not refresh the nearby markers.
        if (marker == mLocMarker) {
            onGetLocAddress(mLocMarker.getPosition());
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        Log.i(TAG, "onMarkerDragStart");
        // Hides the info window, since its anchor would no longer match the dragged marker.
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches inside a popup's outer layout are consumed by default. A touch above the content
        // holder's top dismisses the popup on ACTION_UP or ACTION_CANCEL. With the holder's top at
        // y = 900, a tap at y = 400 dismisses it, while a tap at y = 950 returns false and is left
        // to normal handling.
        boolean consume = true;
        switch (v.getId()) {
            case R.id.layout_company_activity:
                if (event.getY() < mCompanyView.getTop()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mCompanyPopWindow.dismiss();
                            break;
                        default:
                            break;
                    }
                } else {
                    consume = false;
                }
                break;
            case R.id.layout_courier_activity:
                if (event.getY() < mCourierView.getTop()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mCourierPopWindow.dismiss();
                            break;
                        default:
                            break;
                    }
                } else {
                    consume = false;
                }
                break;
            default:
                consume = false;
                break;

        }
        return consume;
    }

    @Override
    public void onDismiss() {
        mNewOrderBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Views filled from a company's name, address, openingTime.desc and phone keys. The call
     * button's text doubles as the number to dial.
     */
    private class CompanyViewHolder {
        TextView name;
        TextView address;
        TextView openTime;
        Button callBtn;

    }

    /**
     * Views filled from a courier's name, company.name and star keys.
     */
    private class CourierViewHolder {
        TextView name;
        TextView company;
        MySeekBar star;

    }

    /**
     * Nearby query for one position. The base class receives longitude before latitude, plus this
     * activity. Only a success reply does any work here; the start, end and auth-failure hooks are
     * empty.
     */
    private class LocationExpressinfo extends Location.expressInfo {
        private LatLng position;

        public LocationExpressinfo(LatLng position) {
            super(position.longitude, position.latitude, BMLocActivity.this);
            this.position = position;
        }

        @Override
        protected void onHttpStart() {
        }

        @Override
        protected void onHttpEnd() {
        }

        @Override
        protected void onHttpResultAuthFail(KDLResponse kdlResponse) {

        }

        @Override
        protected void onHttpResultSuccess(KDLResponse kdlResponse) {
            // Ignored while paused or after onDestroy has cleared mBaiduMap, so a late reply
            // leaves the map as it was.
            if (mBaiduMap != null && !isPaused) {
                try {
                    // Clearing removes every overlay, including old nearby markers and the
                    // location marker. Any exception is only logged, and the location marker is
                    // then recreated as draggable at the requested position.
                    mBaiduMap.clear();
                } catch (Exception e) {
                    Log.i(TAG, "Clear map.");
                }
                OverlayOptions overlayOptions = new MarkerOptions().position(new LatLng(position.latitude, position.longitude)).icon(mBDMyLoc).zIndex(LOC_INDEX);
                if (mLocMarker != null) {
                    mLocMarker.remove();
                }
                mLocMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
                mLocMarker.setDraggable(true);

                // Company markers get z-indexes starting at LOC_INDEX, and couriers continue the
                // count. With 2 companies and 3 couriers, the companies get 1 and 2 and the
                // couriers get 3, 4 and 5.
                int index = LOC_INDEX;
                // Nulled first, so a reply without a list leaves no stale entries for
                // onMarkerClick to match against the cleared map.
                mCompanyMarkers = null;
                mCompanyArray = null;
                mCourierMarkers = null;
                mCourierArray = null;
                JSONObject result = kdlResponse.getData();
                if (result != null && !result.isNull("company")) {
                    try {
                        JSONArray array = result.getJSONArray("company");
                        int length = array.length();
                        mCompanyMarkers = new Marker[length];
                        mCompanyArray = new JSONObject[length];
                        for (int i = 0; i < length; i++) {
                            mCompanyArray[i] = array.getJSONObject(i);
                            JSONObject locObj = mCompanyArray[i].getJSONObject("location");
                            overlayOptions = new MarkerOptions().position(new LatLng(locObj.getDouble("lat"), locObj.getDouble("lng"))).icon(mBDCompany).zIndex(index);
                            mCompanyMarkers[i] = (Marker) mBaiduMap.addOverlay(overlayOptions);
                            index++;
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "get company array exception. " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                if (result != null && !result.isNull("courier")) {
                    try {
                        JSONArray array = result.getJSONArray("courier");
                        int length = array.length();
                        mCourierMarkers = new Marker[length];
                        mCourierArray = new JSONObject[length];
                        for (int i = 0; i < length; i++) {
                            mCourierArray[i] = array.getJSONObject(i);
                            JSONObject locObj = mCourierArray[i].getJSONObject("location");
                            overlayOptions = new MarkerOptions().position(new LatLng(locObj.getDouble("lat"), locObj.getDouble("lng"))).icon(mBDCourier).zIndex(index);
                            mCourierMarkers[i] = (Marker) mBaiduMap.addOverlay(overlayOptions);
                            index++;
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "get courier array exception. " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // The camera is fitted to the requested position plus every drawn marker. With no
                // markers, the bounds hold only that one point.
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                bounds.include(new LatLng(position.latitude, position.longitude));
                if (mCourierMarkers != null) {
                    for (Marker m : mCourierMarkers) {
                        if (m == null) {
                            continue;
                        }
                        bounds.include(m.getPosition());
                        Log.i(TAG, "courier lcation: " + m.getPosition().latitude + " " + m.getPosition().longitude);
                    }
                }

                if (mCompanyMarkers != null) {
                    for (Marker m : mCompanyMarkers) {
                        if (m == null) {
                            continue;
                        }
                        bounds.include(m.getPosition());
                        Log.i(TAG, "courier lcation: " + m.getPosition().latitude + " " + m.getPosition().longitude);
                    }
                }
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds.build());
                mBaiduMap.setMapStatus(u);
                // The marker click and drag listeners are registered only here. Before the first
                // successful reply, tapping a marker or dragging it does nothing.
                mBaiduMap.setOnMarkerClickListener(BMLocActivity.this);
                mBaiduMap.setOnMarkerDragListener(BMLocActivity.this);
                super.onHttpResultSuccess(kdlResponse);
            }
        }

    }

    /*
     * Builds the view shown in the info window of the location marker.
     */
    private class MyButtonViewHolder {

        private View view;

        /**
         * The icon is hidden when showIcon is false, as in the only call shown here, leaving just
         * the title and info lines.
         */
        MyButtonViewHolder(Context context, boolean showIcon, int iconResId, String titleStr, String infoStr) {
            view = LayoutInflater.from(context).inflate(R.layout.button_my_loc, null);
            ImageView icon = (ImageView) view.findViewById(R.id.button_ic);
            if (showIcon) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconResId);
            } else {
                icon.setVisibility(View.GONE);
            }

            TextView title = (TextView) view.findViewById(R.id.button_title);
            title.setText(titleStr);
            TextView info = (TextView) view.findViewById(R.id.button_info);
            info.setText(infoStr);
        }

        View getView() {
            return view;
        }
    }

    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(this.getClass().getSimpleName(), "onReceive");
            String s = intent.getAction();
            // Both actions schedule the same message. Any pending one is removed first, so a burst
            // of broadcasts within DELAY produces a single handleMessage call.
            if (s.equals("permission check error")) {
                Log.i(TAG, "SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR");
                mHandler.removeMessages(WHAT_NET_ERR);
                mHandler.sendEmptyMessageDelayed(WHAT_NET_ERR, DELAY);
            } else if (s.equals("network error")) {
                Log.i(TAG, "SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR");
                mHandler.removeMessages(WHAT_NET_ERR);
                mHandler.sendEmptyMessageDelayed(WHAT_NET_ERR, DELAY);
            }
        }
    }

    @Override
    public void onMyNegBtnClick() {

    }

    @Override
    public void onMyPosBtnClick() {
        // The positive button of a MyDialog re-runs the nearby query for the current marker.
        locateCouriers();
    }

    @Override
    public void onMyDialogDismiss() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.d(this.getClass().getSimpleName(), msg.toString());
        boolean handled = false;
        // WHAT_NET_ERR shows the network dialog only while resumed, then falls through so it is
        // reported as handled, the same as WHAT_UPDATE_COURIER. Any other code returns false.
        switch (msg.what) {
            case WHAT_NET_ERR:
                if (!isPaused) {
                    showCheckNetDialog();
                }
                // falls through
            case WHAT_UPDATE_COURIER:
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bm_location;
    }
}
