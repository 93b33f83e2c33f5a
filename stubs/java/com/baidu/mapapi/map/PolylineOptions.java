// Stand-in for the Baidu map SDK (not served by any registry): describes a Polyline to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints;

    public PolylineOptions points(List<LatLng> points) {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("points count can not less than 2");
        }
        mPoints = new ArrayList<LatLng>(points);
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPoints == null) {
            throw new IllegalStateException("when you add polyline, you must set the points");
        }
        return new Polyline(mPoints);
    }
}
