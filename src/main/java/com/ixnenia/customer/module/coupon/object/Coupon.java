/*
 * Holds one coupon read from a server JSON object. The constructor reads each field in its own try
 * block, so a missing or malformed key leaves only that field at its default (0, false or null)
 * and prints the stack trace. The getters turn the stored dates into display text, and
 * overtimeInDays measures the end date against the current time.
 */
package com.ixnenia.customer.module.coupon.object;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixnenia.customer.module.coupon.Coupon.MODEL;

public class Coupon implements Serializable {
	
	private int mCouponId;
	private float mValue;
	private String mCompany;
	private Date mBeginTime;
	private Date mEndTime;
	private boolean mWillExpire;
	private int mStatus;
	
	/**
	 * Display format for getBeginTime and getEndTime: four-digit year, then two-digit month and
	 * day, separated by dots.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd");
	
	public int getId(){
		return this.mCouponId;
	}
	
	public float getValue(){
		return this.mValue;
	}
	
	public String getCompany() {
		return this.mCompany;
	}
	
	/**
	 * mBeginTime stays null when the constructor could not read or parse begin_time, so this
	 * getter is only meaningful after a successful parse.
	 */
	public String getBeginTime() {
		return timeFormat.format(this.mBeginTime);
	}
	
	public String getEndTime() {
		return timeFormat.format(this.mEndTime);
	}
	
	public boolean willExpire() {
		return this.mWillExpire;
	}
	
	public int getStatus() {
		return this.mStatus;
	}
	
	/**
	 * Compares the raw status int with a constant from MODEL, so any other status value counts as
	 * unavailable.
	 */
	public boolean isAvailable(){
		// Available is the only status counted as available.
		return (MODEL.status.Available == this.getStatus());
	}
	
	private static final long serialVersionUID = -3914762274924143733L;

	/**
	 * 距离过期days天之内就算快过期
	 * @param days 距离过期的天数
	 */
	public boolean overtimeInDays(int days){
		// Adds days to the current moment with Calendar. The result is true when that moment is
		// strictly later than mEndTime. With days = 3 and an end time two days ahead, it returns
		// true; with days = 0, it returns true only if the coupon has already ended.
		Date rightnow = new Date();
		Calendar cal = Calendar.getInstance();

		cal.setTime(rightnow);
		cal.add(Calendar.DATE,days);
		Date tempDate = new Date(cal.getTime().getTime());
		if(tempDate.getTime()>this.mEndTime.getTime())
			return true;
		return false;
	}
	public Coupon(JSONObject couponObj) {
		super();
		try {
			this.mCouponId = couponObj.getInt(MODEL.couponid.NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			this.mValue = (float) couponObj.getDouble(MODEL.value.NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			this.mCompany = couponObj.getString(MODEL.company_name.NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Input dates are parsed with the format held in MODEL, not with timeFormat. The catch
			// takes Exception because parse throws ParseException as well as the JSONException
			// from getString.
			String endTime = couponObj.getString(MODEL.end_time.NAME);
			this.mEndTime = MODEL.end_time.timeFromat.parse(endTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String beginTime = couponObj.getString(MODEL.begin_time.NAME);
			this.mBeginTime = MODEL.begin_time.timeFromat.parse(beginTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.mWillExpire = couponObj.getBoolean(MODEL.will_expire.NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			this.mStatus = couponObj.getInt(MODEL.status.NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
