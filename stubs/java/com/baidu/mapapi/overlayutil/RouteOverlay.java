// Stand-in for the Baidu SDK's overlayutil helpers (shipped as demo sources, not in any registry):
// the common part of the route overlays: the route's line from start to end, with a start and a
// terminal marker whose icons subclasses choose.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RouteOverlay extends OverlayManager {
    private RouteLine mRouteLine;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    void setRouteLine(RouteLine routeLine) {
        mRouteLine = routeLine;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
        if (mRouteLine != null) {
            LatLng start = mRouteLine.getStarting().getLocation(), end = mRouteLine.getTerminal().getLocation();
            list.add(new PolylineOptions().points(Arrays.asList(start, end)));
            list.add(new MarkerOptions().position(start).icon(getStartMarker()));
            list.add(new MarkerOptions().position(end).icon(getTerminalMarker()));
        }
        return list;
    }
}
