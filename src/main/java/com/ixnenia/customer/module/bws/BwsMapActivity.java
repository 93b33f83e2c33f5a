/*
 * Shows one location on a Baidu map and can plan a route to it from a carrier's coordinates.
 * onCreateInit reads the coordinates, address text and address type from the launching Intent,
 * then sets the title, the marker icon and which controls are visible, and centres the map on the
 * location. Pressing the route button reveals a mode selector and starts a walking search; each
 * mode change clears the map and starts a new RoutePlanSearch query. The search answers
 * asynchronously through the three result callbacks, which draw the first returned route with
 * truck and destination markers. onDestroy releases the map, icon and search and sets isDestroyed,
 * which makes later planning calls do nothing.
 */
package com.ixnenia.customer.module.bws;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.ixnenia.customer.R;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.module.TitleActivity;

/**
 * Registers itself as the radio-group listener, the route-search listener and the map-click
 * listener, so every callback reaches the same fields.
 */
public class BwsMapActivity extends TitleActivity implements RadioGroup.OnCheckedChangeListener, OnGetRoutePlanResultListener, BaiduMap.OnMapClickListener {

    private static final String TAG = "BwsMapActivity";

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Created at the end of onCreateInit and destroyed in onDestroy; the walking, driving and
     * transit searches all share it.
     */
    private RoutePlanSearch mRoutePlan;

    /**
     * The location marker is drawn with z-index 1, and the first camera move uses zoom level 17.
     */
    private static final int BM_LOC_INDEX = 1;
    private static final int BM_ZOOM_LEVEL = 17;

    /**
     * Icon for the location marker, picked from the address type and recycled in onDestroy.
     */
    private BitmapDescriptor mBDMyLoc;

    /**
     * All four coordinates default to 0.0, and the code treats a zero pair as "no position".
     */
    private double mLng = 0.0;//目标位置的经度
    private double mLat = 0.0;//目标位置的纬度
    private double mCarrierLng = 0.0;//快递员的经度
    private double mCarrierLat = 0.0;//快递员的纬度

    private RadioGroup mRoutePlanTypeSelector;

    /**
     * Set only after super.onDestroy(); each routePlanBy method checks it and does nothing once it
     * is true.
     */
    private boolean isDestroyed = false;

    @Override
    public void onCreateInit(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            mLng = intent.getDoubleExtra("lng", 0.0);
            mLat = intent.getDoubleExtra("lat", 0.0);

            mCarrierLng = intent.getDoubleExtra("carrierLng", 0.0);
            mCarrierLat = intent.getDoubleExtra("carrierLat", 0.0);

            // Both carrier coordinates must be zero to hide the button. For example, 0.0/0.0 hides
            // it, but lng 116.4 with lat 0.0 keeps it visible.
            if (mCarrierLng == 0 && mCarrierLat == 0) {
                findViewById(R.id.route_plan).setVisibility(View.GONE);
            }
            String bwsAddress = intent.getStringExtra("bwsAddress");
            if (TextUtils.isEmpty(bwsAddress)) {
                findViewById(R.id.address_info).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.address_info)).setText(bwsAddress);
            }

            // The address type sets the title text and the marker icon; the carrier case also
            // hides route planning.
            final BwsCustomerCalculatePriceActivity.AddressType addressType = (BwsCustomerCalculatePriceActivity.AddressType) intent.getSerializableExtra("bwsAddressType");

            switch (addressType) {
                case sender:
                    mTitle.setText(getString(R.string.sender));
                    mBDMyLoc = BitmapDescriptorFactory.fromResource(R.drawable.origin_icon);
                    break;
                case receiver:
                    mTitle.setText(getString(R.string.recipient));
                    mBDMyLoc = BitmapDescriptorFactory.fromResource(R.drawable.destination_icon);
                    break;
                case carrier:
                    mTitle.setText(getString(R.string.bws_courier));
                    mBDMyLoc = BitmapDescriptorFactory.fromResource(R.drawable.ic_truck);
                    findViewById(R.id.route_plan).setVisibility(View.GONE);// 隐藏路线规划
                    break;
            }
        }

        // Every later change of the checked radio button starts a new search through
        // onCheckedChanged.
        mRoutePlanTypeSelector = (RadioGroup) findViewById(R.id.rg_route_plan_selector);
        mRoutePlanTypeSelector.setOnCheckedChangeListener(this);

        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapClickListener(this);

        // A marker is placed only when both target coordinates are positive. For example, lat 39.9
        // with lng 116.4 is drawn, but a negative longitude or an all-zero pair draws nothing and
        // leaves the camera where it is.
        if (mLng > 0 && mLat > 0) {
            LatLng Location = new LatLng(mLat, mLng);
            // The camera animates to a status centred on the target at zoom 17, not a jump.
            MapStatus ms = new MapStatus.Builder().target(Location).zoom(BM_ZOOM_LEVEL).build();
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
            mBaiduMap.animateMapStatus(u);
            OverlayOptions overlayOptions = new MarkerOptions().position(Location).icon(mBDMyLoc).zIndex(BM_LOC_INDEX);
            mBaiduMap.addOverlay(overlayOptions);
        }

        // Result callbacks draw on mBaiduMap, so the listener is registered only after the map has
        // been obtained.
        mRoutePlan = RoutePlanSearch.newInstance();
        mRoutePlan.setOnGetRoutePlanResultListener(this);

    }

    /**
     * Forwards the lifecycle to the MapView before the superclass call; the null check covers a
     * view that has already been released.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        if (mMapView != null)
            mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The map reference is dropped first, then the view is destroyed, the icon recycled and
        // the search released; isDestroyed is set last.
        mBaiduMap = null;
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        mBDMyLoc.recycle();
        mBDMyLoc = null;
        mRoutePlan.destroy();
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * The right button text and the base title are empty because onCreateInit writes mTitle
     * directly.
     */
    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public String getTitleStr() {
        return "";
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bws_map;
    }

    /**
     * The route button hides itself and the address line, shows the mode selector and starts with
     * the bicycle mode. Any other id goes to the superclass.
     */
    @Override
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.route_plan:
                findViewById(R.id.route_plan).setVisibility(View.GONE);
                findViewById(R.id.address_info).setVisibility(View.GONE);
                mRoutePlanTypeSelector.setVisibility(View.VISIBLE);
                routePlanByBicycle();
                break;
            default:
                super.onBtnClick(view);
                break;
        }
    }

    /**
     * Maps each radio id to a search mode; any other id is ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_by_bicycle:
                routePlanByBicycle();
                break;
            case R.id.rb_by_car:
                routePlanByCar();
                break;
            case R.id.rb_by_bus:
                routePlanByBus();
                break;
        }
    }

    //路线规划(自行车, 按步行路线搜索)
    private void routePlanByBicycle() {
        if (!isDestroyed) {
            if (null != mBaiduMap) {
                mBaiduMap.clear();
            }
            // The route starts at the carrier's position and ends at the target location, so the
            // start and end markers match those in the overlay subclasses.
            LatLng stLocation = new LatLng(mCarrierLat, mCarrierLng);
            LatLng enLocation = new LatLng(mLat, mLng);
            PlanNode stNode = PlanNode.withLocation(stLocation);
            PlanNode enNode = PlanNode.withLocation(enLocation);
            mRoutePlan.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
        }
    }

    //路线规划(驾车)
    private void routePlanByCar() {
        // Same as the bicycle mode but uses a driving search; the result arrives in
        // onGetDrivingRouteResult.
        if (!isDestroyed) {
            if (null != mBaiduMap) {
                mBaiduMap.clear();
            }
            LatLng stLocation = new LatLng(mCarrierLat, mCarrierLng);
            LatLng enLocation = new LatLng(mLat, mLng);
            PlanNode stNode = PlanNode.withLocation(stLocation);
            PlanNode enNode = PlanNode.withLocation(enLocation);
            mRoutePlan.drivingSearch(new DrivingRoutePlanOption().from(stNode).
                    to(enNode));
        }
    }

    // 路线规划 (公共交通)
    private void routePlanByBus() {
        if (!isDestroyed) {
            if (null != mBaiduMap) {
                mBaiduMap.clear();
            }
            LatLng stLocation = new LatLng(mCarrierLat, mCarrierLng);
            LatLng enLocation = new LatLng(mLat, mLng);
            PlanNode stNode = PlanNode.withLocation(stLocation);
            PlanNode enNode = PlanNode.withLocation(enLocation);
            String city = MyApp.getInstance().getCurrentCity();
            // With an empty city no search is sent; the map has already been cleared above.
            if (!TextUtils.isEmpty(city)) {
                mRoutePlan.transitSearch(new TransitRoutePlanOption().from(stNode).city(city).to(enNode));
            }
        }
    }

    /**
     * Only a NO_ERROR result is drawn. A null result or any error code shows a "no result found"
     * toast and returns.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // The overlay is also made the marker-click listener, and only the first route line is
            // drawn before the camera zooms to fit it.
            WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * Same flow as the walking result: a failure shows the toast, and a success draws the first
     * transit line and zooms to fit it.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * Same flow for driving results; the overlay replaces any earlier marker-click listener.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }

    }

    /**
     * Clicking the map hides any info window that is showing.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mBaiduMap.hideInfoWindow();
    }

    /**
     * Returns false, so a POI tap is not reported as handled.
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * Sets the start and end icons of a driving route: a truck at the carrier and the destination
     * icon at the target.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_truck);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.destination_icon);
        }
    }

    /**
     * Walking-route version of the same marker set, used for the bicycle mode.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {
        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_truck);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.destination_icon);
        }

    }

    /**
     * Transit-route version of the same marker set, used for the bus mode.
     */
    private class MyTransitRouteOverlay extends TransitRouteOverlay {
        public MyTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_truck);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.destination_icon);
        }
    }
}
