/*
 * Stand-in for the datetimepicker library's time picker view (com.sleepbot.datetimepicker.time,
 * the app's fork; not served by any registry): a choice of today or tomorrow ("今天"/"明天")
 * above an Android TimePicker.
 */
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

public class RadialPickerLayout extends LinearLayout {
    public static final String TODAY = "今天";
    public static final String TOMORROW = "明天";

    private final RadioButton mToday;
    private final RadioButton mTomorrow;
    private final TimePicker mTimePicker;

    public RadialPickerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        RadioGroup days = new RadioGroup(context);
        days.setOrientation(HORIZONTAL);
        mToday = new RadioButton(context);
        mToday.setText(TODAY);
        mToday.setId(generateViewId());
        mTomorrow = new RadioButton(context);
        mTomorrow.setText(TOMORROW);
        mTomorrow.setId(generateViewId());
        days.addView(mToday);
        days.addView(mTomorrow);
        days.check(mToday.getId());
        addView(days);
        // A stock Android TimePicker stands in for the library's radial clock face, so there is no
        // dial and no AM/PM circle to tap.
        mTimePicker = new TimePicker(context);
        addView(mTimePicker);
    }

    public TimePicker getTimePicker() {
        return mTimePicker;
    }

    public void setTomorrow(boolean tomorrow) {
        (tomorrow ? mTomorrow : mToday).setChecked(true);
    }

    public String getDayLabel() {
        return mTomorrow.isChecked() ? TOMORROW : TODAY;
    }
}
