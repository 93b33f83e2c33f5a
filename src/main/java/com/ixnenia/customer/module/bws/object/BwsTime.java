/*
 * Holds the timing data of one order as sent by the server, and turns it into live countdown text.
 * The JSON constructor copies each known key into its field and stamps the local clock at parse
 * time. getCountDownStr then takes a stage's timeout, subtracts the server-reported elapsed
 * seconds and the seconds passed locally since that stamp, and formats the remainder as hh:mm:ss
 * or a fixed overdue label. The accept, take and deliver stages each have a timeout, an elapsed
 * count and preformatted text, chosen through TimeType.
 */
package com.ixnenia.customer.module.bws.object;

import org.json.JSONException;
import org.json.JSONObject;

public class BwsTime {

    /**
     * Chooses which stage's timeout and elapse pair getLocalCountDownSeconds uses.
     */
    public enum TimeType {acceptTime, takeTime, deliverTime};

    /**
     * Seconds per minute and per hour, used by formatCountDown to split a second count into its
     * parts.
     */
    static final int MINUTE = 60;
    static final int HOUR = 3600;

    private String mMtime;
    private String mFormatMtime;
    private String mCtime;
    private String mFormatCtime;

    /**
     * Seconds already elapsed in the accept stage as reported at parse time; the countdown
     * subtracts it from mAcceptTimeout.
     */
    private int mAcceptElapseTime;
    private int mAcceptTimeout;
    private String mFormatAcceptTimeout;

    private int mTakeElapseTime;
    private int mTakeTimeout;
    private String mFormatTakeTimeout;

    private int mDeliverElapseTime;
    private int mDeliverTimeout;
    private String mFormatDeliverTime;

    private String mFormatCancelTime;
    private String mFormatPayTime;
    private String mFormatRefundTime;

    private String mFormatAppointmentTakeTime;
    private String mFormatAppointmentDeliverTime;

    // local time at which the JSON data was parsed, used to count down locally
    private long mRecordTime;

    /**
     * Sets every field directly from its argument, without parsing or checking.
     */
    public BwsTime(String mTime, String formatMtime, String cTime, String formatCtime,
                   int acceptElapseTime, int acceptTimeout, String formatAcceptTimeout,
                   int takeElapseTime, int takeTimeout, String formatTakeTimeout,
                   int deliverElapseTime, int deliverTimeout, String formatDeliverTime,
                   String formatCancelTime, String formatPayTime, String formatRefundTime,
                   String formatAppointmentTakeTime, String formatAppointmentDeliverTime) {
        mMtime = mTime;
        mFormatMtime = formatMtime;
        mCtime = cTime;
        mFormatCtime = formatCtime;

        mAcceptElapseTime = acceptElapseTime;
        mAcceptTimeout = acceptTimeout;
        mFormatAcceptTimeout = formatAcceptTimeout;

        mTakeElapseTime = takeElapseTime;
        mTakeTimeout = takeTimeout;
        mFormatTakeTimeout = formatTakeTimeout;

        mDeliverElapseTime = deliverElapseTime;
        mDeliverTimeout = deliverTimeout;
        mFormatDeliverTime = formatDeliverTime;

        mFormatCancelTime = formatCancelTime;
        mFormatPayTime = formatPayTime;
        mFormatRefundTime = formatRefundTime;
        mFormatAppointmentTakeTime = formatAppointmentTakeTime;
        mFormatAppointmentDeliverTime = formatAppointmentDeliverTime;
    }

    /**
     * Each key is read in its own try block, so a missing key or one of the wrong type leaves only
     * that field at its default (null for text, 0 for numbers) while the rest still load; parse
     * errors are swallowed without logging.
     */
    public BwsTime(JSONObject jsonTime) {
        try {
            if (jsonTime.has("mtime")) {
                mMtime = jsonTime.getString("mtime");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("formatMtime")) {
                mFormatMtime = jsonTime.getString("formatMtime");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("ctime")) {
                mCtime = jsonTime.getString("ctime");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("formatCtime")) {
                mFormatCtime = jsonTime.getString("formatCtime");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("acceptElapse")) {
                mAcceptElapseTime = jsonTime.getInt("acceptElapse");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("acceptTimeout")) {
                mAcceptTimeout = jsonTime.getInt("acceptTimeout");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("formatAcceptTimeout")) {
                mFormatAcceptTimeout = jsonTime.getString("formatAcceptTimeout");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("takeElapse")) {
                mTakeElapseTime = jsonTime.getInt("takeElapse");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("takeTimeout")) {
                mTakeTimeout = jsonTime.getInt("takeTimeout");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("formatTakeTimeout")) {
                mFormatTakeTimeout = jsonTime.getString("formatTakeTimeout");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("deliverElapse")) {
                mDeliverElapseTime = jsonTime.getInt("deliverElapse");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("deliverTimeout")) {
                mDeliverTimeout = jsonTime.getInt("deliverTimeout");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("formatDeliverTime")) {
                mFormatDeliverTime = jsonTime.getString("formatDeliverTime");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("formatCancelTime")) {
                mFormatCancelTime = jsonTime.getString("formatCancelTime");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("formatPayTime")) {
                mFormatPayTime = jsonTime.getString("formatPayTime");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("formatRefundTime")) {
                mFormatRefundTime = jsonTime.getString("formatRefundTime");
            }
        } catch (JSONException e) {
        }

        // Stamped after the numeric fields are read, so that later countdowns can subtract the
        // time passed since parsing without a new fetch.
        mRecordTime = System.currentTimeMillis();

        try {
            if (jsonTime.has("formatAppointmentTakeTime")) {
                mFormatAppointmentTakeTime = jsonTime.getString("formatAppointmentTakeTime");
            }
        } catch (JSONException e) {
        }

        try {
            if (jsonTime.has("formatAppointmentDeliverTime")) {
                mFormatAppointmentDeliverTime = jsonTime.getString("formatAppointmentDeliverTime");
            }
        } catch (JSONException e) {
        }
    }

    public String getMTime() {
        return mMtime;
    }

    public String getFormatMtime() {
        return mFormatMtime;
    }

    public String getCtime() {
        return mCtime;
    }

    public String getFormatCtime() {
        return mFormatCtime;
    }

    public int getAcceptElapseTime() {
        return mAcceptElapseTime;
    }

    public int getAcceptTimeout() {
        return mAcceptTimeout;
    }

    public String getFormatAcceptTimeout() {
        return mFormatAcceptTimeout;
    }

    public int getTakeElapseTime() {
        return mTakeElapseTime;
    }

    public int getTakeTimeout() {
        return mTakeTimeout;
    }

    public String getFormatTakeTimeout() {
        return mFormatTakeTimeout;
    }

    /**
     * Returns the int field widened to float; getLocalCountDownSeconds casts it back to int.
     */
    public float getDeliverElapseTime() {
        return mDeliverElapseTime;
    }

    public int getDeliverTimeout() {
        return mDeliverTimeout;
    }

    public String getFormatDeliverTime() {
        return mFormatDeliverTime;
    }

    public String getmFormatCancelTime() {
        return mFormatCancelTime;
    }

    public String getFormatPayTime() {
        return mFormatPayTime;
    }

    public String getFormatRefundTime() {
        return mFormatRefundTime;
    }

    public String getFormatAppointmentTakeTime() {
        return mFormatAppointmentTakeTime;
    }

    public String getFormatAppointmentDeliverTime() {
        return mFormatAppointmentDeliverTime;
    }

    /**
     * Whole seconds since mRecordTime, truncated by integer division: 1999 ms gives 1.
     */
    public int getLocalElapse() {
        return (int) ((System.currentTimeMillis() - mRecordTime) / 1000);
    }

    /**
     * Remaining seconds for a stage: timeout minus server elapse minus local elapse. Example:
     * acceptTimeout 900, acceptElapse 300 and 20 s since parsing give 900 - 300 - 20 = 580. The
     * result goes negative once the stage is overdue, and a null timeType throws
     * NullPointerException at the switch.
     */
    private int getLocalCountDownSeconds(TimeType timeType) {
        int countTime = 0;
        switch (timeType) {
            case acceptTime:
                countTime = getAcceptTimeout() - getAcceptElapseTime() - getLocalElapse();
                break;
            case takeTime:
                countTime = getTakeTimeout() - getTakeElapseTime() - getLocalElapse();
                break;
            case deliverTime:
                // The float from getDeliverElapseTime is cast back to int, losing nothing since it
                // started as an int.
                countTime = getDeliverTimeout() - (int) getDeliverElapseTime() - getLocalElapse();
                break;
            default:
                break;
        }

        return countTime;
    }

    /**
     * Only strictly negative remainders count as overdue, so exactly 0 still shows 00:00:00.
     */
    public String getCountDownStr(TimeType timeType) {
        String ret;
        int remain = getLocalCountDownSeconds(timeType);
        if (remain < 0) {
            ret = "已超时";
        } else {
            ret = formatCountDown(remain);
        }
        return ret;
    }

    /**
     * Splits seconds into hours, minutes and seconds, each zero-padded to two digits: 580 gives 0,
     * 9 and 40, so 00:09:40. Hours are not capped, so 360000 seconds gives 100:00:00. The only
     * caller passes non-negative values.
     */
    private String formatCountDown(int seconds) {
        int hour = seconds / HOUR;
        int minute = (seconds % HOUR) / MINUTE;
        int second = seconds % MINUTE;
        String strTime = "";
        strTime += String.format("%02d", hour);
        strTime += ":";
        strTime += String.format("%02d", minute);
        strTime += ":";
        strTime += String.format("%02d", second);
        return strTime;
    }
}
