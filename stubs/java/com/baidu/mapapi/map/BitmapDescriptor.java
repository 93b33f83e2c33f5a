// Stand-in for the Baidu map SDK (not served by any registry): an icon for a marker or info window,
// keeping the view it was made from (none for a drawable resource).
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    private View mView;

    BitmapDescriptor(View view) {
        mView = view;
    }

    /** Stand-in only: the view it was made from, or null. */
    public View getView() {
        return mView;
    }

    public void recycle() {
        mView = null;
    }
}
