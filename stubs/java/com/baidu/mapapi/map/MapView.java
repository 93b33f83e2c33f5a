// Stand-in for the Baidu map SDK (not served by any registry): the map view. A real FrameLayout
// (so layouts can inflate it) holding a blank map surface, the logo (child 1), the zoom controls
// and the scale bar; the BaiduMap it gives keeps what is put on the map. Nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private BaiduMap mMap;
    private View mZoomControls;
    private View mScaleControl;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(new BaiduMapOptions());
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        init(options == null ? new BaiduMapOptions() : options);
    }

    private void init(BaiduMapOptions options) {
        Context context = getContext();
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(label("百度地图"), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        mZoomControls = label("+ −");
        addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        mScaleControl = label("——");
        addView(mScaleControl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mMap = new BaiduMap(this, options.mMapStatus);
        showZoomControls(options.mZoomControlsEnabled);
        showScaleControl(options.mScaleControlEnabled);
    }

    private TextView label(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        return view;
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void showZoomControls(boolean show) {
        mZoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void showScaleControl(boolean show) {
        mScaleControl.setVisibility(show ? VISIBLE : GONE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }
}
