/*
 * Holds a region's delivery limits and opening hours, built in one of three ways: with fixed
 * defaults, from a server JSON object, or from an Android Parcel. The JSON constructor reads each
 * key in its own try block, so a missing or mistyped key leaves only that field unset while the
 * others still load. writeToParcel and the private Parcel constructor must use the same field
 * order and types, because Parcel values are read back by position. CREATOR sends unparcelling to
 * that private constructor.
 */
package com.ixnenia.customer.module.bws.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BwsInfo implements Parcelable {

    private int mOpenTime;      // 整点时间
    private String mFormatOpenTime;      // 格式化后时间
    private int mCloseTime;     // 整点时间
    private String mFormatCloseTime;        // 格式化后时间
    private float mMaxWeight;           // 最大重量
    private int mMaxDistance;          // 最大距离
    private float mMaxValue;          // 保价金额
    private boolean mIsSupportedRegion;   // 是否试点
    private String mMaxAppointmentTake;   // 提货时效
    private String mMinAppointmentTake;  // 提货时效
    private String mMaxAppointmentDeliver;   // 配送时效

    /**
     * Sets fallback values for when no server data is present. Weight 10000, distance 1000000 and
     * value 100000 serve as the limits, the region flag is false, and every text field is an empty
     * string rather than null.
     */
    public BwsInfo() {
        mOpenTime = 0;
        mFormatOpenTime = "";
        mCloseTime = 0;
        mFormatCloseTime = "";
        mMaxWeight = 10000;
        mMaxDistance = 1000000;
        mMaxValue = 100000;
        mIsSupportedRegion = false;
        mMaxAppointmentTake = "";
        mMinAppointmentTake = "";
        mMaxAppointmentDeliver = "";
    }

    /**
     * Unlike the no-argument constructor, this one sets no defaults first. An absent key leaves
     * its field at the Java default: 0 for numbers, false for the region flag and null for
     * strings. A JSONException from a wrong type is swallowed for that field only. The argument
     * must not be null, since has is called on it directly.
     */
    public BwsInfo(JSONObject bwsInfoObj) {
        try {
            if (bwsInfoObj.has("openTime")) {
                mOpenTime = bwsInfoObj.getInt("openTime");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("formatOpenTime")) {
                mFormatOpenTime = bwsInfoObj.getString("formatOpenTime");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("closeTime")) {
                mCloseTime = bwsInfoObj.getInt("closeTime");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("formatCloseTime")) {
                mFormatCloseTime = bwsInfoObj.getString("formatCloseTime");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("maxWeight")) {
                // The JSON number is read as a double and narrowed to float, which keeps about
                // seven significant digits; for example 12.3456789 becomes about 12.345679.
                mMaxWeight = (float) bwsInfoObj.getDouble("maxWeight");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("maxDistance")) {
                mMaxDistance = bwsInfoObj.getInt("maxDistance");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("maxValue")) {
                mMaxValue = (float) bwsInfoObj.getDouble("maxValue");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("isSupport")) {
                // The server key is isSupport, not isSupportedRegion.
                mIsSupportedRegion = bwsInfoObj.getBoolean("isSupport");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("maxAppointmentTake")) {
                mMaxAppointmentTake = bwsInfoObj.getString("maxAppointmentTake");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("minAppointmentTake")) {
                mMinAppointmentTake = bwsInfoObj.getString("minAppointmentTake");
            }
        } catch (JSONException e) {

        }
        try {
            if (bwsInfoObj.has("maxAppointmentDeliver")) {
                mMaxAppointmentDeliver = bwsInfoObj.getString("maxAppointmentDeliver");
            }
        } catch (JSONException e) {

        }
    }

    public int getOpenTime() {
        return mOpenTime;
    }

    public String getFormatOpenTime() {
        return mFormatOpenTime;
    }

    public int getCloseTime() {
        return mCloseTime;
    }

    public String getFormatCloseTime() {
        return mFormatCloseTime;
    }

    public float getMaxWeight() {
        return mMaxWeight;
    }

    public int getMaxDistance() {
        return mMaxDistance;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public boolean getIsSupportedRegion() {
        return mIsSupportedRegion;
    }

    public String getMaxAppointmentTake() {
        return mMaxAppointmentTake;
    }

    public String getMinAppointmentTake() {
        return mMinAppointmentTake;
    }

    public String getMaxAppointmentDeliver() {
        return mMaxAppointmentDeliver;
    }

    @Override
    public int describeContents() {
        // Reports no special contents, as only plain values are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here is the wire format: int, string, int, string, float, int, float, byte,
        // then three strings. Adding or moving a field needs the same change in the Parcel
        // constructor.
        out.writeInt(this.mOpenTime);
        out.writeString(this.mFormatOpenTime);
        out.writeInt(this.mCloseTime);
        out.writeString(this.mFormatCloseTime);
        out.writeFloat(this.mMaxWeight);
        out.writeInt(this.mMaxDistance);
        out.writeFloat(this.mMaxValue);
        // The flag is stored as one byte, 1 for true and 0 for false, and decoded by the switch in
        // the Parcel constructor.
        out.writeByte((byte) (this.mIsSupportedRegion ? 1 : 0));
        out.writeString(this.mMaxAppointmentTake);
        out.writeString(this.mMinAppointmentTake);
        out.writeString(this.mMaxAppointmentDeliver);
    }

    public static final Creator<BwsInfo> CREATOR = new Creator<BwsInfo>() {
        @Override
        public BwsInfo createFromParcel(Parcel in) {
            return new BwsInfo(in);
        }

        @Override
        public BwsInfo[] newArray(int size) {
            return new BwsInfo[size];
        }
    };

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; a mismatch would shift
     * every later value.
     */
    private BwsInfo(Parcel in) {
        this.mOpenTime = in.readInt();
        this.mFormatOpenTime = in.readString();
        this.mCloseTime = in.readInt();
        this.mFormatCloseTime = in.readString();
        this.mMaxWeight = in.readFloat();
        this.mMaxDistance = in.readInt();
        this.mMaxValue = in.readFloat();
        byte tmpMIsSupportedRegion = in.readByte();
        // Only 0 and 1 are matched; any other byte leaves the flag at its default of false.
        switch (tmpMIsSupportedRegion) {
            case 0:
                this.mIsSupportedRegion = false;
                break;
            case 1:
                this.mIsSupportedRegion = true;
                break;
        }
        this.mMaxAppointmentTake = in.readString();
        this.mMinAppointmentTake = in.readString();
        this.mMaxAppointmentDeliver = in.readString();
    }
}
