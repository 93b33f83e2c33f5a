// Stand-in for the Baidu location SDK (not served by any registry): the options of a
// LocationClient. The scan span and the address flag are used; the others are kept only.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int mScanSpan;
    boolean mIsNeedAddress;
    boolean mOpenGps;
    boolean mNeedDeviceDirect;
    String mCoorType = "gcj02";
    String mAddrType;
    LocationMode mLocationMode = LocationMode.Hight_Accuracy;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 the client locates once. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        mNeedDeviceDirect = needDeviceDirect;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
        if ("all".equals(addrType)) {
            mIsNeedAddress = true;
        }
    }
}
