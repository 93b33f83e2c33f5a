// Stand-in for the Baidu map SDK (not served by any registry): a window shown above a map position.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final BitmapDescriptor mBitmapDescriptor;
    private final LatLng mPosition;
    private final int mYOffset;
    private final OnInfoWindowClickListener mListener;

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        mBitmapDescriptor = bitmapDescriptor;
        mPosition = position;
        mYOffset = yOffset;
        mListener = listener;
    }

    /** The form of the older SDK that the old copy of BMLocActivity calls. */
    public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
        this(BitmapDescriptorFactory.fromView(view), position, 0, listener);
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return mBitmapDescriptor;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public int getYOffset() {
        return mYOffset;
    }

    /** Stand-in only: the user taps the window. */
    public void performClick() {
        if (mListener != null) {
            mListener.onInfoWindowClick();
        }
    }
}
