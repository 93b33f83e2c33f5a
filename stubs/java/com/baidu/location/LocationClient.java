// Stand-in for the Baidu location SDK (not served by any registry). The device position is a
// setting read at each fix: system property baidu.location.place names a place of the table in
// baidu/places.txt (default 天河城), and baidu.location.lat / baidu.location.lng, when set, give
// the position instead. The address (city, city code, full address) is that of the nearest place
// within 50 km, or none. Fixes go to the listeners on the main thread: the first right after
// start(), then every scan span (once only when the span is below 1000 ms) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    private static final double ADDRESS_RANGE_METRES = 50000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mFix = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = currentLocation(mOption.mIsNeedAddress);
            for (BDLocationListener l : mListeners) {
                l.onReceiveLocation(location);
            }
            if (mStarted && mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mFix);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mFix);
    }

    public boolean isStarted() {
        return mStarted;
    }

    private static BDLocation currentLocation(boolean withAddress) {
        String name = System.getProperty("baidu.location.place", "天河城");
        Places.Place place = Places.byName(name);
        if (place == null) {
            throw new IllegalStateException("baidu.location.place: no place named " + name + " in baidu/places.txt");
        }
        double lat = Double.parseDouble(System.getProperty("baidu.location.lat", String.valueOf(place.lat)));
        double lng = Double.parseDouble(System.getProperty("baidu.location.lng", String.valueOf(place.lng)));
        if (!withAddress) {
            return new BDLocation(lat, lng, null, null, null);
        }
        List<Places.Place> near = Places.near(lat, lng, ADDRESS_RANGE_METRES);
        if (near.isEmpty()) {
            return new BDLocation(lat, lng, null, null, null);
        }
        Places.Place p = near.get(0);
        return new BDLocation(lat, lng, p.city, p.cityCode, p.fullAddress());
    }
}
