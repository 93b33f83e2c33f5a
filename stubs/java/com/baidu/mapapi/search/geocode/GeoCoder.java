// Stand-in for the Baidu search SDK (not served by any registry): geocoding and reverse geocoding
// on the table of places in baidu/places.txt. Geocode: the place whose name or address the query
// names (after its province, city and district), or the centre of a bare district or city.
// Reverse geocode: the address of the nearest place within 50 km (empty address beyond, as the
// SDK answers for a point with no address) and the places within 5 km. Answers arrive on the main
// thread, none after destroy().
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static final double ADDRESS_RANGE_METRES = 50000, POI_RANGE_METRES = 5000;

    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult(Places.locate(option.mCity, option.mAddress));
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = reverse(option.mLocation);
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static ReverseGeoCodeResult reverse(LatLng point) {
        if (point == null) {
            return new ReverseGeoCodeResult(null, null, null, null);
        }
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (Places.Place p : Places.near(point.latitude, point.longitude, POI_RANGE_METRES)) {
            PoiInfo poi = new PoiInfo();
            poi.name = p.name;
            poi.address = p.address;
            poi.city = p.city;
            poi.location = p.location();
            pois.add(poi);
        }
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        List<Places.Place> near = Places.near(point.latitude, point.longitude, ADDRESS_RANGE_METRES);
        if (near.isEmpty()) {
            detail.province = detail.city = detail.district = "";
            return new ReverseGeoCodeResult(point, "", detail, pois);
        }
        Places.Place p = near.get(0);
        detail.province = p.province;
        detail.city = p.city;
        detail.district = p.district;
        return new ReverseGeoCodeResult(point, p.fullAddress(), detail, pois);
    }
}
