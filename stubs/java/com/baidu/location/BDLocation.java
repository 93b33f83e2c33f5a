// Stand-in for the Baidu location SDK (not served by any registry): one position fix (BD-09
// latitude/longitude) with the address of the nearest place of the stand-in table.
package com.baidu.location;

public class BDLocation {
    private final double mLatitude, mLongitude;
    private final String mCity, mCityCode, mAddrStr;

    BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
        mCityCode = cityCode;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}
