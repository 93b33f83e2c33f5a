// Stand-in for the Baidu map SDK (not served by any registry): a line through points on a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class Polyline extends Overlay {
    private final List<LatLng> mPoints;

    Polyline(List<LatLng> points) {
        mPoints = Collections.unmodifiableList(points);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
