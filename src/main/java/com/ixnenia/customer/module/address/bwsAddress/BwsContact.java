/*
 * Holds one contact's name, phone, street address and longitude/latitude, with an optional numeric
 * id, and converts it to and from a JSONObject and an Android Parcel. The JSON constructor reads
 * each key separately, so a missing or mistyped key leaves only that field at its default while
 * the others still load. getJsonContact writes every field, including id. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.ixnenia.customer.module.address.bwsAddress;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import org.json.JSONException;
import org.json.JSONObject;

public class BwsContact implements Parcelable {
    private final String TAG = getClass().getSimpleName();
    private String mName;
    private String mPhone;
    private String mAddress;
    /**
     * -1 marks a contact with no id. Only the first constructor and the Parcel constructor set it,
     * so every other constructor leaves it at -1.
     */
    private int mId = -1;
    private double mLng;
    private double mLat;

    public BwsContact(int id, String name, String phone, String address, double lng, double lat){
        mId = id;
        mName = name;
        mPhone = phone;
        mAddress = address;
        mLng = lng;
        mLat = lat;
    }

    /**
     * Takes the current text of each Editable as a String; the id stays -1.
     */
    public BwsContact(Editable name, Editable phone, Editable address, double lng, double lat){
        mName = name.toString();
        mPhone = phone.toString();
        mAddress = address.toString();
        mLng = lng;
        mLat = lat;
    }


    public BwsContact(String name, String phone, String address, double lng, double lat){
        mName = name;
        mPhone = phone;
        mAddress = address;
        mLng = lng;
        mLat = lat;
    }

    /**
     * Each key is read only when present, and a JSONException on one key is swallowed. For
     * example, {"name":"A","lat":"x"} gives name A and lat 0.0. The id key is never read here, so
     * mId stays -1 even for JSON that getJsonContact wrote with an id.
     */
    public BwsContact(JSONObject jsonObject) {
        super();

        try {
            if (jsonObject.has("name")) {
                this.mName = jsonObject.getString("name");
            }
        } catch (JSONException e) {

        }

        try {
            if (jsonObject.has("phone")) {
                this.mPhone = jsonObject.getString("phone");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonObject.has("address")) {
                this.mAddress = jsonObject.getString("address");
            }
        } catch (JSONException e) {

        }

        try {
            if (jsonObject.has("lng")) {
                this.mLng = jsonObject.getDouble("lng");
            }
        } catch (JSONException e) {

        }
        try {
            if (jsonObject.has("lat")) {
                this.mLat = jsonObject.getDouble("lat");
            }
        } catch (JSONException e) {

        }

    }

    /**
     * Each put has its own try, so one failing key does not stop the rest. org.json rejects a NaN
     * or infinite double, so such a lng or lat is logged and left out of the result.
     */
    public JSONObject getJsonContact() {
        JSONObject contactObj = new JSONObject();
        try {
            contactObj.put("name", mName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("phone", mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("address", mAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("id", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("lng", mLng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            contactObj.put("lat", mLat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactObj;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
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
        dest.writeString(mAddress);
        dest.writeInt(mId);
        dest.writeDouble(mLng);
        dest.writeDouble(mLat);
    }


    /**
     * Must read in exactly the order writeToParcel wrote; any mismatch shifts values into the
     * wrong fields.
     */
    protected BwsContact(Parcel in) {
        mName = in.readString();
        mPhone = in.readString();
        mAddress = in.readString();
        mId = in.readInt();
        mLng = in.readDouble();
        mLat = in.readDouble();
    }

    /**
     * Used by the Android framework to rebuild a BwsContact from a Parcel, for example one carried
     * in an Intent extra.
     */
    public static final Creator<BwsContact> CREATOR = new Creator<BwsContact>() {
        @Override
        public BwsContact createFromParcel(Parcel in) {
            return new BwsContact(in);
        }

        @Override
        public BwsContact[] newArray(int size) {
            return new BwsContact[size];
        }
    };
}
