/*
 * Holds one saved contact: name, phone, a District of province, city and county ids, a street
 * address, a type (receiver, sender or undefined), a database id and longitude/latitude. It
 * converts to and from a JSONObject and an Android Parcel. getFullAddress builds a display address
 * from the District ids through CityUtil and caches it. The JSON constructor reads each key on its
 * own and skips failures, and both JSON writers nest the District's own object under the district
 * key. The address list fragments use the id to open or delete a contact and getFullAddress to
 * fill each row.
 */
package com.ixnenia.customer.module.address.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.util.Log;

import com.ixnenia.customer.utils.CityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContact implements Parcelable{
    private final String TAG = getClass().getSimpleName();
    private String mName;
    private String mPhone;
    private String mAddress;
    /**
     * Cache for getFullAddress; null until first built. setAddress does not reset it, so a value
     * already built stays as it was.
     */
    private String mFullAddress;
    private int mId;
    private int mType;
    private double mLng;
    private double mLat;
    /**
     * Values kept in mType; the list fragments pass TYPE_RECEIVER or TYPE_SENDER as the contact
     * type for their database query.
     */
    public static final int TYPE_RECEIVER = 0;
    public static final int TYPE_SENDER = 1;
    public static final int TYPE_UNDEFINE = 2;
    private District mDistrict;

    public MyContact(int id, String mName, String mPhone, District mDistrict, String mAddress, int type, double lng, double lat){
        mId=id;
        this.mName = mName;
        this.mPhone = mPhone;
        this.mDistrict = mDistrict;
        this.mAddress = mAddress;
        mType=type;
        mLng=lng;
        mLat=lat;
    }

    /**
     * Copies the text of each Editable into a String. The id is not set and stays 0.
     */
    public MyContact(Editable name, Editable phone, District district, Editable address, int type, double lng, double lat){
        mName = name.toString();
        mPhone = phone.toString();
        mDistrict = district;
        mAddress = address.toString();
        mType=type;
        mLng=lng;
        mLat=lat;
    }

    public MyContact(String name,String phone,District district,String address, int type,double lng,double lat){
        mName = name;
        mPhone = phone;
        mDistrict = district;
        mAddress = address;
        mType=type;
        mLng=lng;
        mLat=lat;
    }

    /**
     * Reads each present key on its own and ignores JSONExceptions, so a bad key leaves its field
     * at its default. Neither id nor full address is read, so mId stays 0 and getFullAddress
     * builds the address anew. A district value that is not an object leaves mDistrict null.
     */
    public MyContact(JSONObject jsonObject){
        super();

        try {
            if(jsonObject.has("name")){
                this.mName=jsonObject.getString("name");
            }
        } catch (JSONException e) {

        }

        try {
            if(jsonObject.has("phone")){
                this.mPhone=jsonObject.getString("phone");
            }
        } catch (JSONException e) {

        }
        try {
            if(jsonObject.has("address")){
                this.mAddress=jsonObject.getString("address");
            }
        } catch (JSONException e) {

        }
        try {
            if(jsonObject.has("district")){
                this.mDistrict=new District(jsonObject.getJSONObject("district"));
            }
        } catch (JSONException e) {
        }
        try {
            if(jsonObject.has("type")){
                this.mType=jsonObject.getInt("type");
            }
        } catch (JSONException e) {
        }
        try {
            if(jsonObject.has("lng")){
                this.mLng=jsonObject.getDouble("lng");
            }
        } catch (JSONException e) {
        }
        try {
            if(jsonObject.has("lat")){
                this.mLat=jsonObject.getDouble("lat");
            }
        } catch (JSONException e) {
        }

    }

    /**
     * The district goes in as a nested object from District.getDistrictObj. Each put has its own
     * try, so a failing key, such as a NaN lng that org.json rejects, is logged and left out while
     * the other keys are still written.
     */
    public JSONObject getJsonContact(){
        JSONObject contactObj=new JSONObject();
        try {
            contactObj.put("name",mName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("phone",mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("address",mAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("district",mDistrict.getDistrictObj());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("id",mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("type",mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("lng",mLng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("lat",mLat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactObj;
    }


    /**
     * Produces the same keys and values as getJsonContact, only adding district before address.
     */
    public JSONObject getJsonContactWithDistrict(){
        JSONObject contactWithDistric=new JSONObject();
        try {
            contactWithDistric.put("name",mName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactWithDistric.put("phone",mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactWithDistric.put("district",mDistrict.getDistrictObj());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactWithDistric.put("address",mAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactWithDistric.put("id",mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactWithDistric.put("type",mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactWithDistric.put("lng",mLng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactWithDistric.put("lat",mLat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactWithDistric;
    }

    public void setAddress(String address){
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }


    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double mLng) {
        this.mLng = mLng;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double mLat) {
        this.mLat = mLat;
    }

    public String getName() {
        return mName;
    }

    public String getPhone() {
        return mPhone;
    }

    public District getDistrict() {
        return mDistrict;
    }

    /**
     * Returns the cached string when there is one. Without a CityUtil or a District it returns the
     * bare street address and caches nothing, so a later call that has both can still build the
     * full form.
     */
    public String getFullAddress(CityUtil cityUtil){
        if (mFullAddress!=null){
            return mFullAddress;
        }
        if (cityUtil==null||mDistrict==null){
            Log.i(TAG, "cityUtil:" + cityUtil + " mDistrict:" + mDistrict);
            return mAddress;
        }
        // Province, then city and county when they differ, then the street address; cached afterwards
        StringBuffer addr=new StringBuffer();
        if (mDistrict != null) {
            addr.append(cityUtil.getPlaceName(mDistrict.getProvinceId()));
            // Example with ids province, city, county: 1,1,5 gives name(1)+name(5)+address; 1,2,2
            // gives name(1)+name(2)+address; 1,1,1 gives name(1)+address. The county is compared
            // with the city, not with the province.
            if (mDistrict.getProvinceId() != mDistrict.getCityId()) {
                addr.append(cityUtil.getPlaceName(mDistrict.getCityId()));
            }
            if (mDistrict.getCountyId() != mDistrict.getCityId()) {
                addr.append(cityUtil.getPlaceName(mDistrict.getCountyId()));
            }
            addr.append(mAddress);
        }
        // The parts are joined with no separator between them.
        mFullAddress=addr.toString();
        return mFullAddress;
    }

    public int getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPhone);
        dest.writeParcelable(mDistrict,flags);
        dest.writeString(mAddress);
        dest.writeString(mFullAddress);
        dest.writeInt(mType);
        dest.writeInt(mId);
        dest.writeDouble(mLng);
        dest.writeDouble(mLat);
    }


    protected MyContact(Parcel in) {
        mName = in.readString();
        mPhone = in.readString();
        // Uses District's class loader so readParcelable can find District's CREATOR. A null
        // District written by writeParcelable comes back as null.
        mDistrict=in.readParcelable(District.class.getClassLoader());
        mAddress = in.readString();
        mFullAddress = in.readString();
        mType = in.readInt();
        mId = in.readInt();
        mLng = in.readDouble();
        mLat = in.readDouble();
    }

    /**
     * Used by the Android framework to rebuild MyContact objects from a Parcel through the
     * protected constructor.
     */
    public static final Creator<MyContact> CREATOR = new Creator<MyContact>() {
        @Override
        public MyContact createFromParcel(Parcel in) {
            return new MyContact(in);
        }

        @Override
        public MyContact[] newArray(int size) {
            return new MyContact[size];
        }
    };
}
