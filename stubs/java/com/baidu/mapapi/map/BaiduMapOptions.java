// Stand-in for the Baidu map SDK (not served by any registry): the options a MapView is built with.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
    MapStatus mMapStatus;
    boolean mScaleControlEnabled = true;
    boolean mZoomControlsEnabled = true;

    public BaiduMapOptions mapStatus(MapStatus status) {
        mMapStatus = status;
        return this;
    }

    public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        mScaleControlEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }
}
