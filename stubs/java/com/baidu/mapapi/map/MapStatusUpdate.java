// Stand-in for the Baidu map SDK (not served by any registry): a change of map status (new centre,
// zoom, or a box to fit in the view), applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
    }

    MapStatus apply(MapStatus old, int width, int height) {
        if (mBounds != null) {
            // The largest zoom at which the box fits in the view (a view not laid out yet counts as 320x470).
            double w = width > 0 ? width : 320, h = height > 0 ? height : 470;
            double dx = Projection.x(mBounds.northeast.longitude) - Projection.x(mBounds.southwest.longitude);
            double dy = Projection.y(mBounds.southwest.latitude) - Projection.y(mBounds.northeast.latitude);
            double zoom = Math.min(dx > 0 ? log2(w / (256 * dx)) : 21, dy > 0 ? log2(h / (256 * dy)) : 21);
            return new MapStatus(mBounds.getCenter(), (float) Math.floor(zoom));
        }
        return new MapStatus(mTarget != null ? mTarget : old.target, Float.isNaN(mZoom) ? old.zoom : mZoom);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
