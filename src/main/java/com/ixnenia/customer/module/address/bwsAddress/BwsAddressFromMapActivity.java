/*
 * Shows a Baidu map centred on the coordinates passed in. Each time the map stops moving, it
 * reverse-geocodes the map centre to fill a detailed address label and a second label taken from
 * the first nearby POI. The last successful geocode result is kept in mSelectAddress, mSelectLng
 * and mSelectLat. The confirm button returns that result as a BwsAddress under
 * "bwsSelectAddressFromMap". The MapView receives the activity's onResume, onPause and onDestroy
 * calls, so initMap must run in onCreateInit before any of those fire.
 */
package com.ixnenia.customer.module.address.bwsAddress;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;

import java.util.List;

/**
 * 帮我送地址选择 最终页面（地图页面，显示选定的位置等）
 */

public class BwsAddressFromMapActivity extends TitleActivity
        implements BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    private static final String TAG = "BwsAddressFromMapActivity";

    /**
     * Starting coordinates from the intent. They stay 0.0 when missing, which skips both the
     * location marker position and the initial centring.
     */
    private double mLng;
    private double mLat;

    /**
     * Written only by the geocoder callback and read only by the confirm button.
     */
    private String mSelectAddress;
    private double mSelectLng;
    private double mSelectLat;

    private TextView detailedAddressTv;
    private TextView obscuredAddressTv;
    private Button confirmBtn;

    // 百度地图相关
    private MapView mapView = null;
    private BaiduMap baiduMap;

    @Override
    public void onCreateInit(Bundle recoverBundle) {

        Intent intent = getIntent();
        if (intent.hasExtra("lng")) {
            mLng = intent.getDoubleExtra("lng", 0.0);
        }
        if (intent.hasExtra("lat")) {
            mLat = intent.getDoubleExtra("lat", 0.0);
        }

        detailedAddressTv = (TextView) findViewById(R.id.tv_detailed_address);
        obscuredAddressTv = (TextView) findViewById(R.id.tv_obscured_address);

        confirmBtn = (Button) findViewById(R.id.btn_confirm_address);
        confirmBtn.setOnClickListener(this);

        // Runs after the labels are found because the first reverse geocode, started inside
        // initMap, writes into them.
        initMap();
    }

    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.bws_select_address_alias);
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bws_address_from_map;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm_address:
                // Confirm does nothing until a geocode has produced a non-empty address and
                // positive coordinates. A point with zero or negative latitude or longitude never
                // passes this check.
                if (!TextUtils.isEmpty(mSelectAddress) && mSelectLat > 0 && mSelectLng > 0) {
                    Intent intent = new Intent();
                    BwsAddress bwsAddress = new BwsAddress(mSelectAddress, mSelectLng, mSelectLat);
                    // The key differs from the "bwsSelectAddress" that the edit screens read, so
                    // the caller must look under this one.
                    intent.putExtra("bwsSelectAddressFromMap", bwsAddress);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void initMap() {
        // Lifecycle overrides dereference mapView, so this assignment has to happen during
        // creation.
        mapView = (MapView) findViewById(R.id.mapView);

        // 地图上不显示缩放按钮
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();

        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        //缩放级别控制，级别越高，地图上的元素看起来就越大。一般取值范围 3-19
        baiduMap.setMaxAndMinZoomLevel(19, 3);

        // 移除地图视图中的第二个子视图
        mapView.removeViewAt(1);
        // With this listener set, every finished pan, zoom or animation goes to
        // onMapStatusChangeFinish, which starts a new reverse geocode.
        baiduMap.setOnMapStatusChangeListener(this);

        // 构造定位数据
        MyLocationData.Builder builder = new MyLocationData.Builder();

        // Only positive coordinates are given to the location layer; otherwise the data is built
        // without a position.
        if (mLng > 0 && mLat > 0) {
            builder.latitude(mLat);
            builder.longitude(mLng);
        }

        // 设置定位数据
        MyLocationData locationData = builder.build();
        baiduMap.setMyLocationData(locationData);

        // NORMAL follow mode with direction shown and no custom marker icon.
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null);

        baiduMap.setMyLocationConfigeration(config);

        // 地图居中至传入的位置
        if (mLng > 0 && mLat > 0) {
            LatLng latlng = new LatLng(mLat, mLng);
            // Zoom 18 lies inside the 3 to 19 range set above.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latlng, 18);
            baiduMap.animateMapStatus(mapStatusUpdate);

            // Geocodes the start point immediately so the labels are filled before the user
            // touches the map.
            getAddressByLatLng(latlng);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

        // The map centre is used once movement ends. Non-positive coordinates are skipped, so the
        // previous selection stays.
        LatLng location = mapStatus.target;
        if (location != null && location.latitude > 0 && location.longitude > 0) {
            getAddressByLatLng(location);
        }
    }

    private void getAddressByLatLng(LatLng location) {

        // A new GeoCoder is made for each request and destroyed inside its own callback.
        // Overlapping requests each have their own instance, and whichever answers last overwrites
        // the selection.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A null or failed result leaves the labels and selection untouched, but the coder
                // is still destroyed below.
                if (reverseGeoCodeResult != null
                        && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {

                    LatLng location = reverseGeoCodeResult.getLocation();

                    // The stored point is the one the result reports, not the point that was
                    // requested.
                    if (location != null) {
                        mSelectLat = location.latitude;
                        mSelectLng = location.longitude;
                    }

                    String address = reverseGeoCodeResult.getAddress();
                    // An empty address keeps the previous one. In that case mSelectAddress and the
                    // coordinates can come from different results.
                    if (!TextUtils.isEmpty(address)) {
                        mSelectAddress = address;
                        detailedAddressTv.setText(address);
                    }

                    List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
                    // Only the first POI's address is shown, in the second label.
                    if (poiInfos != null && poiInfos.size() > 0) {
                        PoiInfo poiInfo = poiInfos.get(0);
                        obscuredAddressTv.setText(poiInfo.address);
                    }
                }
                geoCoder.destroy();
            }
        });
        // The request is asynchronous, and its answer arrives in the listener registered above.
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption()
                .location(location);
        //发起反地理编码请求(经纬度->地址信息)
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }
}
