/*
 * Home map screen of the customer app. It finds the user's position with the Baidu location client
 * and marks it on the map. It then asks the server for the street address and for nearby couriers
 * and express companies, and draws each as a marker that opens a bottom popup when tapped.
 * Location fixes, address replies, courier replies and marker drags all feed the shared fields
 * mLocMarker, mLat/mLng and the parallel marker and JSON arrays, and the isPaused flag gates them.
 * A sliding side menu, title buttons and order buttons launch the other screens. The last marker
 * position is saved to shared preferences so the next launch can start there.
 */
package com.ixnenia.customer.module.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.KDLCustomerActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderListActivity;
import com.ixnenia.customer.module.expressCompany.ProvinceListActivity;
import com.ixnenia.customer.module.guide.GuidingActivity;
import com.ixnenia.customer.module.home.fragment.MainSlidingMenu;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.module.order.MostEffSubmittingActivity;
import com.ixnenia.customer.module.order.QueryOrderActivity;
import com.ixnenia.customer.utils.ImageViewLoader;
import com.ixnenia.customer.widget.customView.MySeekBar;
import com.ixnenia.customer.widget.dialog.MyDialog;
import com.ixnenia.framework.model.KDLResponse;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as every listener it uses: location fixes, marker clicks and
 * drags, map clicks, popup dismissal, popup touches, dialog buttons and handler messages. So most
 * behaviour below is a callback rather than a direct call.
 */
public class BMLocActivity extends KDLCustomerActivity implements BDLocationListener,
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener,
        BaiduMap.OnMarkerDragListener, View.OnClickListener, View.OnTouchListener,
        PopupWindow.OnDismissListener,MyDialog.MyDialogListener,Handler.Callback {
    final String TAG = getClass().getSimpleName();
    /**
     * Handler message code. SDKReceiver posts it on a network-error broadcast, and handleMessage
     * then shows the check-network dialog.
     */
    private static final int WHAT_NET_ERR = 8211616;
    /**
     * handleMessage reports this code as consumed and takes no other action.
     */
    private static final int WHAT_UPDATE_COURIER = 11041525;

    /**
     * Zoom used whenever the map is centred on one point: the restored start position, an address
     * reply and the current-location button.
     */
    private static final int BM_ZOOM_LEVEL = 17;
    /**
     * Defaults for the getFloat reads of "lat"/"lng". Every read is behind a contains check on
     * both keys, so the stored values are what get used.
     */
    private static final float BM_DEFAULT_LATITUDE = (float) 34.16632;
    private static final float BM_DEFAULT_LONGITUDE = (float) 108.91535;
    /**
     * Window in milliseconds for the second back press that exits the app.
     */
    private static final long EXIT_TIME = 2000;
    /**
     * SDKReceiver removes any pending WHAT_NET_ERR before posting a new one this many milliseconds
     * later. A burst of network-error broadcasts within 500 ms therefore produces one dialog.
     */
    private static final long DELAY = 500;
    // Interval time between two location requests
    private static final int BM_SCAN_SPAN = 1000 * 5;
    private static final String BM_COORDINATE_TYPE = "bd09ll";
    private static final String BM_ADDRESS_TYPE = "all";
    /**
     * Z-index of the my-location marker. Company and courier markers start counting from this same
     * value and go up by one per marker.
     */
    private static final int BM_LOC_INDEX = 1;
    /**
     * Preference key. Its default of true means "first launch" until the guide screen returns
     * RESULT_OK.
     */
    private static final String FIRST_ENTER = "firstEnter";
    private static final int REQUEST_FIRST_ENTER = 10232017;
    /**
     * Screen pixels subtracted from the marker's y position so the info window is anchored above
     * the my-location icon rather than on it.
     */
    private static final int BTN_TOP_PADDING = 50;
    private static final float MENU_FADE_DEGREE = 0.35f;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;

    private Marker mLocMarker;
    /**
     * Index-aligned with mCourierArray: marker i was built from JSON object i. onMarkerClick
     * depends on this to find the tapped courier's data.
     */
    private Marker[] mCourierMarkers;
    /**
     * Index-aligned with mCompanyArray in the same way. Both pairs are reset to null together
     * before each courier response is applied.
     */
    private Marker[] mCompanyMarkers;

    private BitmapDescriptor mBDMyLoc;
    private BitmapDescriptor mBDCourier;
    private BitmapDescriptor mBDCompany;

    /**
     * Raw coordinates of the latest fix, stored even when the fix is rejected. The value 0 means
     * no fix yet, and the current-location button checks for that.
     */
    private double mLat;
    private double mLng;

    private Handler mHandler;

    /**
     * Title and detail text for the my-location info window. Both start as the idle string and are
     * replaced by LocationAddress. The title is inserted into mMyLocTitleFormat when the window is
     * shown.
     */
    private String mMyLocTitle;
    private String mMyLocTitleFormat;
    private String mMyLocInfo;

    private SDKReceiver mReceiver;
    private SlidingMenu mMenu;

    /**
     * Time of the last back press that only showed the exit hint.
     */
    private long mTime;

    /**
     * True between onPause and onResume. Location fixes, courier replies and the network dialog
     * are all ignored while it is set.
     */
    private boolean isPaused;

    private MyDialog mCheckNetworkDialog;

    private SharedPreferences mSp;

    private JSONObject[] mCourierArray;
    private JSONObject[] mCompanyArray;
    /**
     * Set by onMarkerClick together with mFindJsonObj. showPopupWindow reads both to choose
     * between the courier popup and the company popup.
     */
    private boolean isFindInCourier;
    private JSONObject mFindJsonObj;
    private CourierViewHolder mCourierHolder;
    private CompanyViewHolder mCompanyHolder;
    private View mCourierView;
    private View mCompanyView;
    private PopupWindow mCourierPopWindow;
    private PopupWindow mCompanyPopWindow;
    private View mNewOrderBtn;
    /**
     * "province&city" built from the last address reply and passed to the quick-send screen. It
     * stays null until an address reply arrives.
     */
    private String mCurrentProvinceAndCity;
    private AlertDialog mNewVersionDialog;

    // 用于登录状态显示的按钮,未登录时显示mLoginBtn,登录后显示mPersonalBtn
    private View mLoginBtn;
    private View mPersonalBtn;
    private MyDialog mRetryDialog;


    /**
     * Set-up order: side menu and fragment, analytics, title buttons and popups, strings and
     * marker icons, the map, the location client and the SDK receiver. Then the saved marker is
     * restored and the guide opens on first launch. The location client is only configured here;
     * onResume starts it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");


        // The menu wraps the activity's content, so it must be attached before the views in the
        // layout are looked up below.
        mMenu = new SlidingMenu(this);
        mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mMenu.setFadeDegree(MENU_FADE_DEGREE);
        mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mMenu.setMenu(R.layout.sliding_menu);
        getFragmentManager().beginTransaction().replace(R.id.sliding_menu_frame, new MainSlidingMenu()).commit();

        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);

        mLoginBtn = findViewById(R.id.btn_title_login);
        mPersonalBtn = findViewById(R.id.btn_title_personal);
        initPopWindow();

        // Uses the handler constructor that takes a callback, on the thread running onCreate, so
        // posted messages arrive at handleMessage on the UI thread.
        mHandler = new Handler(this);
        mNewOrderBtn = findViewById(R.id.btn_bmloc_send_order);
        mSp = getSharedPreferences();
        mMyLocTitleFormat = getString(R.string.my_loc_format);
        mMyLocTitle = getString(R.string.idle_tag);
        mMyLocInfo = getString(R.string.idle_tag);

        mBDMyLoc = BitmapDescriptorFactory.fromResource(R.drawable.ic_my_loc);
        mBDCourier = BitmapDescriptorFactory.fromResource(R.drawable.ic_truck);
        mBDCompany = BitmapDescriptorFactory.fromResource(R.drawable.ic_company);

        BaiduMapOptions options = new BaiduMapOptions();
        // Both keys are written together in onDestroy. The map opens on the saved point at
        // BM_ZOOM_LEVEL only when a previous session stored one; otherwise the map's own default
        // view is used.
        if (mSp.contains("lat") && mSp.contains("lng")) {
            options.mapStatus(new MapStatus.Builder()
                    .target(new LatLng(mSp.getFloat("lat", BM_DEFAULT_LATITUDE), mSp.getFloat("lng", BM_DEFAULT_LONGITUDE)))
                    .zoom(BM_ZOOM_LEVEL)
                    .build());
        }
        options.overlookingGesturesEnabled(false);   //禁用俯视手势
        options.rotateGesturesEnabled(false);        //禁用旋转手势
        options.scaleControlEnabled(false);          //不显示刻度标志
        options.zoomControlsEnabled(false);          //不显示缩放控件
        // The map view is built in code from these options and placed into the bmapView frame from
        // the layout.
        mMapView = new MapView(this, options);
        FrameLayout layout = (FrameLayout) findViewById(R.id.bmapView);
        layout.addView(mMapView);
        mBaiduMap = mMapView.getMap();

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType(BM_COORDINATE_TYPE);
        option.setScanSpan(BM_SCAN_SPAN);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        option.setAddrType(BM_ADDRESS_TYPE);
        // The client gets the application context, and this activity is registered as its
        // listener. onResume starts it, and onPause, onStop, onDestroy or an accepted fix stop it.
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(this);

        //注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        // These action strings must match the literals that SDKReceiver.onReceive compares
        // against.
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);

        // Add last Location.
        if (mSp.contains("lat") && mSp.contains("lng")) {
            OverlayOptions overlayOptions = new MarkerOptions().position(new LatLng
                    (mSp.getFloat("lat", BM_DEFAULT_LATITUDE), mSp.getFloat("lng", BM_DEFAULT_LONGITUDE)))
                    .icon(mBDMyLoc)
                    .zIndex(BM_LOC_INDEX);
            if (mLocMarker != null) {
                mLocMarker.remove();
            }
            mLocMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            onGetLocAddress(mLocMarker.getPosition());
        }

        // Check if it is the first time open this APP.
        //如果是第一次打开则跳转到引导界面
        if (mSp.getBoolean(FIRST_ENTER, true)) {
            Intent guideIntent = new Intent(this, GuidingActivity.class);
            startActivityForResult(guideIntent, REQUEST_FIRST_ENTER);
        }
    }

    //初始化快递员和公司的popWindow
    private void initPopWindow() {
        // Init CourierPopWindow
        View popView = LayoutInflater.from(this).inflate(R.layout.bmap_btn_courier, null);
        // Inflates the courier and company popups once and keeps their views in holders that
        // showPopupWindow refills for each tap. Both popups span the full width and share this
        // activity as dismiss and touch listener.
        mCourierView = popView.findViewById(R.id.layout_courier_holder);
        mCourierHolder = new CourierViewHolder();
        mCourierHolder.name = (TextView) popView.findViewById(R.id.tv_name);
        mCourierHolder.company = (TextView) popView.findViewById(R.id.tv_company);
        mCourierHolder.star = (MySeekBar) popView.findViewById(R.id.sb_judge);
        // Disabled so the star rating only displays the courier's score and cannot be dragged.
        mCourierHolder.star.setEnabled(false);
        mCourierPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCourierPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        // With a background drawable set and focus enabled, the popup can be closed with the back
        // key. Closing it calls onDismiss, which brings back the new-order button.
        mCourierPopWindow.setFocusable(true);
        mCourierPopWindow.setOnDismissListener(this);
        // The root layout fills the popup, and onTouch closes the popup on taps above the visible
        // card.
        popView.findViewById(R.id.layout_courier_activity).setOnTouchListener(this);
        // Init CompanyPopWindow
        popView = LayoutInflater.from(this).inflate(R.layout.bmap_btn_company, null);
        mCompanyView = popView.findViewById(R.id.layout_company_holder);
        mCompanyHolder = new CompanyViewHolder();
        mCompanyHolder.expressName = (TextView) popView.findViewById(R.id.tv_express_name);
        mCompanyHolder.companyName = (TextView) popView.findViewById(R.id.tv_company_name);
        mCompanyHolder.companyLogo = (ImageView) popView.findViewById(R.id.iv_company_logo);
        mCompanyPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCompanyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        mCompanyPopWindow.setFocusable(true);
        mCompanyPopWindow.setOnDismissListener(this);
        popView.findViewById(R.id.layout_company_activity).setOnTouchListener(this);
    }

    //页面统计
    @Override
    protected void onResume() {
        // Reverses onPause: the map resumes, the location client restarts if it was stopped, and
        // isPaused is cleared so the next fix and courier reply are applied.
        Log.i(TAG, "onResume");
        MobclickAgent.onPageStart("home_page");
        MobclickAgent.onResume(this);
        mMapView.onResume();

        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
        isPaused = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The location client is stopped here as well as in onPause, and the isStarted check makes
        // the second stop harmless.
        Log.i(TAG, "onStop");
        // Dismiss the New Version Available dialog when stop.
        if (mNewVersionDialog != null) {
            mNewVersionDialog.dismiss();
        }
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open menu first. Otherwise the first press records mTime and shows a
        // hint, and a second press within EXIT_TIME finishes. Example: presses at 10000 ms and
        // 11500 ms exit, because the gap of 1500 is not more than 2000. Presses at 10000 ms and
        // 12500 ms only show the hint again.
        boolean consumed;
        switch (keyCode) {
            //1.如果menu是打开状态,则关闭menu;否则连按两次返回键退出应用
            //2.若执行本项目特有的操作,则consumed将会执行true;
            //3. 若调用父类的onKeyDown方法,则consumed的值由父类设定.
            case KeyEvent.KEYCODE_BACK:
                if (mMenu.isMenuShowing()) {
                    mMenu.showContent();
                } else if (System.currentTimeMillis() - mTime > EXIT_TIME) {
                    mTime = System.currentTimeMillis();
                    Toast.makeText(this, R.string.more_click_exit, Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onResumeLogin() {
        super.onResumeLogin();
        // Logged-in state: the menu shows the account phone number, can be swiped open from the
        // screen margin, and the personal button replaces the login button.
        TextView tvPhoneNum = (TextView) mMenu.findViewById(R.id.tv_phone_num);
        tvPhoneNum.setText(getAccount().getPhoneNum());
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mLoginBtn.setVisibility(View.GONE);
        mPersonalBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResumeLogout() {
        super.onResumeLogout();
        // Logged-out state: the login button is shown and the menu is closed before swiping is
        // turned off, so it cannot remain open without a way to reach it.
        mLoginBtn.setVisibility(View.VISIBLE);
        mPersonalBtn.setVisibility(View.GONE);
        //将menu关闭,menu隐藏后设置不可滑动
        mMenu.showContent();
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * Views of the company popup, looked up once in initPopWindow.
     */
    private class CompanyViewHolder {
        TextView expressName;
        TextView companyName;
        ImageView companyLogo;
    }

    /**
     * Views of the courier popup. The rating bar is display-only.
     */
    private class CourierViewHolder {
        TextView name;
        TextView company;
        MySeekBar star;
    }

    //获取快递员信息
    private void locateCouriers() {
        // Asks the server for couriers and companies around the my-location marker. With no marker
        // yet it shows a waiting hint, but only after the first-launch guide has completed, so the
        // hint does not appear over the guide.
        Log.i(getClass().getSimpleName(), "locateCouriers mLocMarker: " + (mLocClient != null));
        if (mLocMarker == null) {
            // Only hint once the first launch is over.
            if (!mSp.getBoolean(FIRST_ENTER, true)) {
                Toast.makeText(this, R.string.obtain_address, Toast.LENGTH_SHORT).show();
            }
        } else {
            LatLng position = mLocMarker.getPosition();
            // The request is asynchronous. LocationExpressinfo.onHttpResultSuccess redraws the
            // markers when the reply arrives.
            LocationExpressinfo locationExpressinfo = new LocationExpressinfo(position);
            locationExpressinfo.post();
        }
    }

    //根据用户点击的marker,显示popupWindow并设置显示的快递员或公司信息
    private void showPopupWindow() {
        // Precondition: onMarkerClick has set mFindJsonObj and isFindInCourier, since the log line
        // calls toString on it. Any open info window is hidden first. A JSON error leaves the
        // previous text in place, but the popup is still shown.
        mBaiduMap.hideInfoWindow();
        Log.i(TAG, "mFindJsonObj:" + mFindJsonObj.toString());
        if (isFindInCourier) {
            try {
                mCourierHolder.name.setText(mFindJsonObj.getString("name"));
                mCourierHolder.company.setText(mFindJsonObj.getJSONObject("company").getString("name"));
                // The score is rounded to the nearest whole step, so a star value of 3.6 shows as
                // 4 and 3.4 shows as 3.
                mCourierHolder.star.setProgress((int) Math.round(mFindJsonObj.getDouble("star")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCourierPopWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            try {
                mCompanyHolder.expressName.setText(mFindJsonObj.getString("expressName"));
                mCompanyHolder.companyName.setText(mFindJsonObj.getString("name"));
                ImageViewLoader.from().loadImage(mCompanyHolder.companyLogo,mFindJsonObj.getString("logo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCompanyPopWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Hidden while a popup covers the bottom of the screen. onDismiss shows it again.
        mNewOrderBtn.setVisibility(View.GONE);
    }

     //用户未打开网络权限提示
    private void showCheckNetDialog() {
        // The dialog is created once and reused, and it has only a positive button. The isShowing
        // check stops repeated network errors from stacking dialogs.
        if (mCheckNetworkDialog == null) {
            mCheckNetworkDialog = new MyDialog(this);
            mCheckNetworkDialog.setMyTitle(R.string.net_not_open).setMyMsg(R.string.open_net);
            mCheckNetworkDialog.setMyNegBtnVisible(false);
        }
        if (!mCheckNetworkDialog.isShowing()) {
            mCheckNetworkDialog.show();
        }
    }

    //根据经纬度获取详细地址信息
    private void onGetLocAddress(final LatLng position) {
        // Asynchronous. The reply updates the info-window text and the menu city, and it recentres
        // the map.
        final Location.address locationAddress = new LocationAddress(position);
        locationAddress.post();
    }

    //页面统计
    @Override
    protected void onPause() {
        // Marks the screen paused before stopping the location client, so a fix or courier reply
        // that arrives late is ignored.
        Log.i(TAG, "onPause");
        MobclickAgent.onPageEnd("home_page");
        MobclickAgent.onPause(this);
        isPaused = true;
        mMapView.onPause();

        //停止百度定位
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops location, tears down the map and recycles the three marker icons. It then saves
        // the marker position as floats for the next onCreate. Floats keep about 7 significant
        // digits, enough for a coordinate such as 34.16632.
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
        if (mLocMarker != null) {
            LatLng position = mLocMarker.getPosition();
            mSp.edit().putFloat("lat", (float) position.latitude)
                    .putFloat("lng", (float) position.longitude)
                    .commit();
        }
        super.onDestroy();
    }

    //百度地图获取当前位置回调此方法
    @Override
    public void onReceiveLocation(final BDLocation location) {
        // A fix is accepted only while visible and when at least one coordinate is above 0.00001.
        // A fix reported as 0,0 is ignored and the client keeps scanning every BM_SCAN_SPAN. An
        // accepted fix replaces the marker, then starts the address lookup and the courier search.
        if (location != null && mBaiduMap != null) {
            mLat = location.getLatitude();
            mLng = location.getLongitude();
            Log.i(TAG, "onReceiveLocation " + "lat:" + mLat + " lng:" + mLng +
                    " city:" + location.getCity() + " CCode:" + location.getCityCode() + " Addr:" + location.getAddrStr());
            //判断当前用户是否获取到自己的位置,判断的条件是活动可见并且获取的位置坐标不为零
            if (!isPaused && (mLat > 0.00001 || mLng > 0.00001)) {
                Log.i(TAG, "Locate succ");
                // Stops scanning after the first good fix so later fixes do not move a marker the
                // user may drag. onResume restarts the client.
                mLocClient.stop();
                //创建marker并设置位置,底图
                OverlayOptions overlayOptions = new MarkerOptions().position(new LatLng(mLat, mLng))
                        .icon(mBDMyLoc)
                        .zIndex(BM_LOC_INDEX);
                if (mLocMarker != null) {
                    mLocMarker.remove();
                }
                //存放当前的mLocMarker
                mLocMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
                //由经纬度转换成具体地址详情信息,并修改mMyLocTitle和mMyLocInfo
                onGetLocAddress(mLocMarker.getPosition());
                //更新快递员列表
                //移动地图位置并加快递小哥
                locateCouriers();
            }
        } else {
            Log.i(TAG, "onReceiveLocation return " + " location null:" + (location == null) + " location null:" + (mBaiduMap == null));
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        Log.i(TAG, "onMarkerClick");
        // Taps on other markers are matched by identity against the courier markers and then the
        // company markers. The matching index selects the JSON object for the popup. Taps on
        // markers found in neither array are still consumed by returning true.
        if (marker != mLocMarker) {
            // Marker belongs to a courier or a company.
            isFindInCourier = false;
            //找到相应的courier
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
            if (!isFindInCourier) {
                if (mCompanyMarkers != null) {
                    for (int i = 0; i < mCompanyMarkers.length; i++) {
                        if (mCompanyMarkers[i] == marker) {
                            mFindJsonObj = mCompanyArray[i];
                            showPopupWindow();
                            return true;
                        }
                    }
                }
                return true;
            } else {
                return true;
            }

        }
        //找到我的位置,显示我的位置的标题信息
        {
            //该类会返回视图信息
            Point p = mBaiduMap.getProjection().toScreenLocation(marker.getPosition());
            // Example: a marker drawn at screen point (300, 800) gives (300, 750). Converting that
            // back to map coordinates places the window 50 pixels above the icon at any zoom
            // level.
            p.y -= BTN_TOP_PADDING;
            //获得该视图对应的位置(百度的坐标信息)
            LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
            //由该视图进一步包装好的view信息(里面显示标题信息)
            View button = new MyButtonViewHolder(this, false, 0, String.format(mMyLocTitleFormat, mMyLocTitle), mMyLocInfo).getView();
            //自定义的InfoWindowClick监听器
            InfoWindow.OnInfoWindowClickListener l = new InfoWindow.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick() {
                    // Tapping the window closes it and also removes the map-click listener that
                    // was installed for it.
                    mBaiduMap.setOnMapClickListener(null);
                    mBaiduMap.hideInfoWindow();
                }
            };
            //添加infoWindow,并且设置监听器
            InfoWindow infoWondow = new InfoWindow(BitmapDescriptorFactory.fromView(button), llInfo, 0, l);
            mBaiduMap.showInfoWindow(infoWondow);

            //点击消除infoWindow
            mBaiduMap.setOnMapClickListener(this);
        }

        return true;
    }

    @Override
    public void onMapClick(LatLng positon) {
        // Any tap on the map closes the my-location window and unregisters this listener until the
        // next marker tap.
        mBaiduMap.setOnMapClickListener(null);
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi arg0) {
        // Returning true consumes taps on the map's own points of interest.
        Log.i(TAG, "onMapPoiClick");
        return true;
    }

    /**
     * Left empty: buttons on this screen are handled in onBtnClick.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Resolves the address of a position and moves the map to it.
     */
    private class LocationAddress extends Location.address {

        /**
         * Resolves the address of the given position through the request class it extends.
         */
        public LocationAddress(final LatLng position) {
            super(position.latitude, position.longitude);
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            try {
                if (mBaiduMap != null) {

                    JSONObject addressObj = response.getData().getJSONObject("address");
                    String city = addressObj.getString("city");
                    String provice = addressObj.getString("province");
                    mMyLocTitle = addressObj.getString("street");
                    mMyLocInfo = addressObj.getString("province");
                    mMyLocInfo += city;
                    mMyLocInfo += addressObj.getString("district");
                    mMyLocInfo += addressObj.getString("street");
                    TextView tvLocation = (TextView) mMenu.findViewById(R.id.tv_location);
                    tvLocation.setText(city);

                    // Example: province "A" and city "B" give "A&B", which onBtnClick forwards to
                    // the quick-send screen.
                    mCurrentProvinceAndCity = provice + "&" + city;
                    //设置地图中心点(相当于刷新地图)
                    MapStatus ms = new MapStatus.Builder().target(new LatLng(getLat(), getLng())).zoom(BM_ZOOM_LEVEL).build();
                    MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
                    mBaiduMap.animateMapStatus(u);
                }
            } catch (JSONException e) {
                Toast.makeText(BMLocActivity.this, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            super.onHttpResultSuccess(response);
        }

    }

    /**
     * Button view to show info of current location.
     */
    private class MyButtonViewHolder {
        /**
         * Inflated layout used as the my-location info-window content.
         */
        private View view;

        MyButtonViewHolder(Context context, boolean showIcon, int iconResId, String titleStr, String infoStr) {
            // A new view is inflated for every info window instead of being reused.
            this.view = LayoutInflater.from(context).inflate(R.layout.button_my_loc, null);
            ImageView icon = (ImageView) this.view.findViewById(R.id.button_ic);
            if (showIcon) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconResId);
            } else {
                icon.setVisibility(View.GONE);
            }

            ((TextView) this.view.findViewById(R.id.button_title)).setText(titleStr);
            ((TextView) this.view.findViewById(R.id.button_info)).setText(infoStr);
        }

        View getView() {
            return this.view;
        }
    }

    /**
     * Fetches couriers and companies around a position and redraws all map markers from the reply.
     * It keeps the request position so the my-location marker can be recreated after the map is
     * cleared.
     */
    private class LocationExpressinfo extends Location.expressInfo {
        private LatLng position;

        public LocationExpressinfo(LatLng position) {
            super(position.latitude, position.longitude, BMLocActivity.this);
            this.position = position;
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            // Ignored after onDestroy or while paused. Clearing the map removes every overlay,
            // including the old markers, so everything is rebuilt from the reply.
            if (mBaiduMap != null && !BMLocActivity.this.isPaused) {
                try {
                    mBaiduMap.clear();
                } catch (Exception e) {
                    Log.i(TAG, "Clear map.");
                }
                OverlayOptions overlayOptions = new MarkerOptions().position(new LatLng(position.latitude, position.longitude))
                        .icon(mBDMyLoc)
                        .zIndex(BM_LOC_INDEX);
                // Calls remove on the marker object from before the map was cleared, then replaces
                // it with a new one.
                if (mLocMarker != null) {
                    mLocMarker.remove();
                }
                //重新添加我的位置marker
                mLocMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
                //允许拖动我的位置marker
                mLocMarker.setDraggable(true);
                //数据初始化阶段

                int markerIndex = BM_LOC_INDEX;
                // Cleared first so a missing or failing list leaves null arrays instead of markers
                // from the previous reply, which clear() has already removed.
                mCompanyMarkers = null;
                mCompanyArray = null;
                mCourierMarkers = null;
                mCourierArray = null;
                JSONObject result = response.getData();
                if (result != null) {
                    if (!result.isNull("company")) {
                        try {

                            // Both arrays are allocated at full length before parsing. A JSON
                            // error at entry i stops the loop and leaves slots i and later null,
                            // which is why the bounds loops below skip null markers.
                            JSONArray array = result.getJSONArray("company");
                            int length = array.length();
                            mCompanyMarkers = new Marker[length];
                            mCompanyArray = new JSONObject[length];
                            for (int i = 0; i < length; i++) {
                                mCompanyArray[i] = array.getJSONObject(i);
                                JSONObject locObj = mCompanyArray[i].getJSONObject("location");
                                overlayOptions = new MarkerOptions()
                                        .position(new LatLng(locObj.getDouble("lat"), locObj.getDouble("lng")))
                                        .icon(mBDCompany)
                                        .zIndex(markerIndex);
                                mCompanyMarkers[i] = (Marker) mBaiduMap.addOverlay(overlayOptions);
                                markerIndex++;
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "get company array exception. " + e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    if (!result.isNull("courier")) {
                        try {
                            JSONArray array = result.getJSONArray("courier");
                            int length = array.length();
                            mCourierMarkers = new Marker[length];
                            mCourierArray = new JSONObject[length];
                            for (int i = 0; i < length; i++) {
                                mCourierArray[i] = array.getJSONObject(i);
                                JSONObject locObj = mCourierArray[i].getJSONObject("location");
                                overlayOptions = new MarkerOptions()
                                        .position(new LatLng(locObj.getDouble("lat"), locObj.getDouble("lng")))
                                        .icon(mBDCourier)
                                        .zIndex(markerIndex);
                                mCourierMarkers[i] = (Marker) mBaiduMap.addOverlay(overlayOptions);
                                markerIndex++;
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "get courier array exception. " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }

                // The view is fitted to a box containing the request position and every drawn
                // marker. With no markers it collapses to that single point.
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                bounds.include(new LatLng(position.latitude, position.longitude));
                //装入小快递标签
                if (mCourierMarkers != null) {
                    for (Marker marker : mCourierMarkers) {
                        if (marker == null) continue;
                        bounds.include(marker.getPosition());
                        Log.i(TAG, "courier lcation: " + marker.getPosition().latitude + " " +
                                marker.getPosition().longitude);
                    }
                }
                //装入公司标签

                if (mCompanyMarkers != null) {
                    for (Marker marker : mCompanyMarkers) {
                        if (marker == null) continue;
                        bounds.include(marker.getPosition());
                        Log.i(TAG, "courier lcation: " + marker.getPosition().latitude + " " +
                                marker.getPosition().longitude);
                    }
                }
                //更新百度地图的状态
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds.build());
                mBaiduMap.setMapStatus(u);
                // Marker tap and drag listeners are registered only here, so markers cannot be
                // tapped or dragged before the first courier reply.
                mBaiduMap.setOnMarkerClickListener(BMLocActivity.this);
                mBaiduMap.setOnMarkerDragListener(BMLocActivity.this);
                super.onHttpResultSuccess(response);
            }
        }

        /**
         * Left empty: an authorization failure, the start of the request and its end take no
         * action on this screen.
         */
        @Override
        protected void onHttpResultAuthFail(KDLResponse response) {
        }

        @Override
        protected void onHttpStart() {
        }

        @Override
        protected void onHttpEnd() {
        }


    }

    /**
     * Receives the permission check and network error broadcasts of the Baidu SDK.
     */
    public class SDKReceiver extends BroadcastReceiver {

        /**
         * Only the network-error action leads to a visible effect. The permission error is only
         * logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(getClass().getSimpleName(), "onReceive");
            String action = intent.getAction();

            if (action.equals("permission check error")) {
                Log.i(TAG, "SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR");
            } else if (action.equals("network error")) {
                Log.i(TAG, "SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR");
                // Removing any pending message first means that repeated broadcasts push the
                // dialog back instead of queueing several.
                mHandler.removeMessages(WHAT_NET_ERR);
                mHandler.sendEmptyMessageDelayed(WHAT_NET_ERR, DELAY);

            }
        }
    }

    @Override
    public void onBtnClick(View view) {
        switch (view.getId()) {

            case R.id.btn_title_personal:
                //响应personal图标被点击,切换菜单
                mMenu.toggle();
                break;
            case R.id.btn_title_login:
                //响应登录图标,跳转到登录页面
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_bmloc_query_order:
                MobclickAgent.onEvent(this, "home_click_enter_query_order"); // umeng事件统计
                startActivity(new Intent(this, QueryOrderActivity.class));
                break;
            case R.id.btn_bmloc_send_order:
                // The order flow receives the marker's position, which may have been dragged away
                // from the device's fix.
                if (mLocMarker != null) {
                    LatLng position = mLocMarker.getPosition();
                    startActivity(new Intent(this, ProvinceListActivity.class)
                            .putExtra("lng", position.longitude)
                            .putExtra("lat", position.latitude));
                } else {
                    Toast.makeText(this, "正在获取您的位置信息，请稍侯…", Toast.LENGTH_SHORT).show();
                }
                break;
            //懒人版的最小化我要下单
            case R.id.btn_bmloc_bws_send:
                if (mLocMarker != null) {
                    LatLng position = mLocMarker.getPosition();
                    Intent intent = new Intent(getApplicationContext(), MostEffSubmittingActivity.class);
                    // The quick-send screen gets the same coordinates plus the "province&city"
                    // value from the last address reply.
                    intent.putExtra("fromType", MostEffSubmittingActivity.FromType.bwsSend);
                    intent.putExtra("lng",position.longitude);
                    intent.putExtra("lat",position.latitude);
                    intent.putExtra("currentProvinceAndCity",mCurrentProvinceAndCity);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "正在获取您的位置信息，请稍侯…", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_bmloc_bws_receive:
                startActivity(new Intent(getApplicationContext(), BwsCarrierOrderListActivity.class));
                break;
            case R.id.currentLocation:
                // Centres on the raw last fix in mLat/mLng, not on the possibly dragged marker. It
                // does nothing until a fix with a non-zero coordinate has arrived.
                if (mLat > 0.00001 || mLng > 0.00001) {
                    MapStatus ms = new MapStatus.Builder().target(new LatLng(mLat, mLng)).zoom(BM_ZOOM_LEVEL).build();
                    MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
                    mBaiduMap.animateMapStatus(u);
                }
                break;
            default:
                super.onBtnClick(view);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A completed guide clears the first-launch flag so it does not open again. Any other
        // result closes the home screen.
        switch (requestCode) {
            case REQUEST_FIRST_ENTER:
                if (resultCode == RESULT_OK) {
                    mSp.edit().putBoolean(FIRST_ENTER, false).commit();
                } else {
                    finish();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * Only the my-location marker is made draggable, and only its drops are handled. A drop
     * refreshes the address and recentres the map, but it does not fetch couriers again.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        Log.i(TAG, "onMarkerDragEnd");
        if (marker == mLocMarker) {
            onGetLocAddress(mLocMarker.getPosition());
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Hides the my-location info window so it is not left at the marker's old position.
        Log.i(TAG, "onMarkerDragStart");
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed;
        switch (v.getId()) {
            case R.id.layout_courier_activity:
                if (event.getY() < mCourierView.getTop()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mCourierPopWindow.dismiss();
                    }

                    consumed = true;
                } else {
                    consumed = false;
                }

                break;
            case R.id.layout_company_activity:
                if (event.getY() < mCompanyView.getTop()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mCompanyPopWindow.dismiss();
                    }

                    consumed = true;
                } else {
                    consumed = false;
                }
                break;
            default:
                consumed = false;
        }
        return consumed;
    }

    /**
     * @see android.widget.PopupWindow.OnDismissListener#onDismiss()
     */
    @Override
    public void onDismiss() {
        // Shared by both popups: whichever one closes, the new-order button hidden by
        // showPopupWindow becomes visible again.
        mNewOrderBtn.setVisibility(View.VISIBLE);
    }

    /*
     * Retry get courier when dialog positive button clicked.
     */
    @Override
    public void onMyPosBtnClick() {
        // Retries the courier search for the current marker. Without a marker it only shows the
        // waiting hint.
        locateCouriers();
    }

    @Override
    public void onMyNegBtnClick() {
    }

    @Override
    public void onMyDialogDismiss() {
    }

    @Override
    public boolean handleMessage(final Message msg) {
        Log.d(getClass().getSimpleName(), msg.toString());
        boolean consumed;
        switch (msg.what) {
            case WHAT_NET_ERR:
                if (!isPaused) {
                    showCheckNetDialog();
                }
            case WHAT_UPDATE_COURIER:
                consumed = true;
                break;
            default:
                consumed = false;
        }
        return consumed;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bm_location;
    }
}
