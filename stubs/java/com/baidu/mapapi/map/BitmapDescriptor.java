// Stand-in for the Baidu map SDK (not served by any registry): an icon for a marker or info window,
// kept as the drawable resource id or the view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    private int mResourceId;
    private View mView;

    BitmapDescriptor(int resourceId, View view) {
        mResourceId = resourceId;
        mView = view;
    }

    /** Stand-in only: the drawable resource id, 0 if made from a view or recycled. */
    public int getResourceId() {
        return mResourceId;
    }

    /** Stand-in only: the view it was made from, or null. */
    public View getView() {
        return mView;
    }

    public void recycle() {
        mResourceId = 0;
        mView = null;
    }
}
