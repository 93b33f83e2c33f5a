// Stand-in for the Baidu map SDK (not served by any registry): the map model behind a MapView. It
// keeps the overlays, info window, status and listeners it is given and hands them back; status
// changes notify the status listener on the main thread; the my-location layer and map taps are
// not kept. The perform* methods (not in the real SDK) stand for the user's taps and drags on markers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    /** Where a map opens when no status is given: 天安门, Beijing, zoom 12. */
    private static final MapStatus DEFAULT_STATUS = new MapStatus(new LatLng(39.915168, 116.403875), 12);

    private final MapView mView;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatus mStatus;
    private float mMaxZoom = 21, mMinZoom = 3;
    private InfoWindow mInfoWindow;
    private OnMapStatusChangeListener mStatusListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMarkerDragListener mMarkerDragListener;

    BaiduMap(MapView view, MapStatus status) {
        mView = view;
        mStatus = status == null ? DEFAULT_STATUS
                : new MapStatusUpdate(status.target, status.zoom, null).apply(DEFAULT_STATUS, 0, 0);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus s = update.apply(mStatus, mView.getWidth(), mView.getHeight());
        mStatus = new MapStatus(s.target, Math.max(mMinZoom, Math.min(mMaxZoom, s.zoom)));
        final MapStatus status = mStatus;
        Places.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = mStatusListener;
                if (l != null) {
                    l.onMapStatusChangeStart(status);
                    l.onMapStatusChange(status);
                    l.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
    }

    public Projection getProjection() {
        return new Projection(mStatus, mView.getWidth(), mView.getHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        overlay.mMap = null;
    }

    /** Stand-in only: the overlays now on the map, in the order added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(mOverlays));
    }

    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        mInfoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
    }

    /** Stand-in only: the info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    /** Stand-in only: the user taps a marker of this map; true if the listener consumed it. */
    public boolean performMarkerClick(Marker marker) {
        return mOverlays.contains(marker) && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    /** Stand-in only: the user drags a draggable marker of this map to a point. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (!mOverlays.contains(marker) || !marker.isDraggable()) {
            return;
        }
        OnMarkerDragListener l = mMarkerDragListener;
        if (l != null) {
            l.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (l != null) {
            l.onMarkerDrag(marker);
            l.onMarkerDragEnd(marker);
        }
    }
}
