/*
 * Holds one address line with its longitude and latitude, and implements Parcelable so it can be
 * passed between screens in Intent extras under keys such as "bwsSelectAddress". writeToParcel
 * writes the address, then longitude, then latitude, and the Parcel constructor used by CREATOR
 * must read them back in that same order.
 */
package com.ixnenia.customer.module.address.bwsAddress;

import android.os.Parcel;
import android.os.Parcelable;

public class BwsAddress implements Parcelable {
    private String mAddress;
    private double mLng;
    private double mLat;

    public String getAddress() {
        return mAddress;
    }

    public double getLng() {
        return mLng;
    }

    public double getLat() {
        return mLat;
    }

    public BwsAddress(String address, double lng, double lat) {
        this.mAddress = address;
        this.mLng = lng;
        this.mLat = lat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mAddress);
        parcel.writeDouble(mLng);
        parcel.writeDouble(mLat);
    }

    public static final Parcelable.Creator<BwsAddress> CREATOR = new Parcelable.Creator<BwsAddress>() {
        public BwsAddress createFromParcel(Parcel parcel) {
            return new BwsAddress(parcel);
        }

        public BwsAddress[] newArray(int size) {
            return new BwsAddress[size];
        }
    };

    /**
     * Reads in the write order. Swapping the two readDouble calls would silently exchange
     * longitude and latitude, because both are doubles.
     */
    public BwsAddress(Parcel parcel) {
        mAddress = parcel.readString();
        mLng = parcel.readDouble();
        mLat = parcel.readDouble();
    }
}
