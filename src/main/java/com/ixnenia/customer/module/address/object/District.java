/*
 * Holds a province, city and county as three integer ids, and converts them to and from a
 * JSONObject or JSON string and an Android Parcel. The JSON form uses the keys province, city and
 * county. A missing or non-integer key leaves that id at 0. MyContact keeps one District and
 * passes its ids to CityUtil to build place names.
 */
package com.ixnenia.customer.module.address.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class District implements Parcelable {
    private int mProvinceId;
    private int mCityId;
    private int mCountyId;

    public District(int provinceId, int cityId, int countyId) {
        mProvinceId = provinceId;
        mCityId = cityId;
        mCountyId = countyId;
    }

    /**
     * Parses the string first, and a malformed string throws JSONException to the caller. Missing
     * or bad keys inside valid JSON are only logged by the object constructor.
     */
    public District(String districtStr) throws JSONException{
        this(new JSONObject(districtStr));
    }

    /**
     * Each key is read separately and a failure is only logged. For example,
     * {"province":11,"city":"x"} gives province 11, city 0 and county 0.
     */
    public District(JSONObject districtObj){
        try {
            if (districtObj.has("province")){
                mProvinceId=districtObj.getInt("province");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (districtObj.has("city")){
                mCityId=districtObj.getInt("city");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (districtObj.has("county")){
                mCountyId=districtObj.getInt("county");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always writes all three keys, with 0 for ids never set, so the result can be fed back to the
     * JSONObject constructor.
     */
    public JSONObject getDistrictObj() {
        JSONObject districtObj=new JSONObject();
        try {
            districtObj.put("province",mProvinceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            districtObj.put("city",mCityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            districtObj.put("county",mCountyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return districtObj;
    }

    public int getProvinceId() {
        return mProvinceId;
    }

    public int getCityId() {
        return mCityId;
    }

    public int getCountyId() {
        return mCountyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mProvinceId);
        dest.writeInt(mCityId);
        dest.writeInt(mCountyId);
    }

    protected District(Parcel in) {
        mProvinceId = in.readInt();
        mCityId = in.readInt();
        mCountyId = in.readInt();
    }

    public static final Creator<District> CREATOR = new Creator<District>() {
        @Override
        public District createFromParcel(Parcel in) {
            return new District(in);
        }

        @Override
        public District[] newArray(int size) {
            return new District[size];
        }
    };
}
