// Stand-in for the Baidu location SDK (not served by any registry): the options of a
// LocationClient. Only the scan span and the address flag are used and kept.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int mScanSpan;
    boolean mIsNeedAddress;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 the client locates once. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setAddrType(String addrType) {
        if ("all".equals(addrType)) {
            mIsNeedAddress = true;
        }
    }
}
