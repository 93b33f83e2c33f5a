// Stand-in for the Baidu map SDK (not served by any registry): a window shown above a map position;
// only its view is kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final BitmapDescriptor mBitmapDescriptor;

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        mBitmapDescriptor = bitmapDescriptor;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return mBitmapDescriptor;
    }
}
