// Stand-in for the Baidu map SDK (not served by any registry): converts between map positions and
// view pixels (Web Mercator, 256 px world at zoom 0, the status target at the view centre), for the
// map status at the time getProjection() was called.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final double mCx, mCy, mScale;
    private final int mHalfW, mHalfH;

    Projection(MapStatus status, int width, int height) {
        mCx = x(status.target.longitude);
        mCy = y(status.target.latitude);
        mScale = 256 * Math.pow(2, status.zoom);
        mHalfW = width / 2;
        mHalfH = height / 2;
    }

    public Point toScreenLocation(LatLng position) {
        return new Point((int) Math.round((x(position.longitude) - mCx) * mScale) + mHalfW,
                (int) Math.round((y(position.latitude) - mCy) * mScale) + mHalfH);
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mCx + (point.x - mHalfW) / mScale, y = mCy + (point.y - mHalfH) / mScale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    static double x(double lng) {
        return (lng + 180) / 360;
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
