/*
 * Stand-in for the datetimepicker library's time dialog (com.sleepbot.datetimepicker.time, the
 * app's fork; not served by any registry): an android.app.DialogFragment showing a
 * RadialPickerLayout (today/tomorrow and an Android TimePicker). OK, or changing the minute when
 * setCloseOnSingleTapMinute(true), calls OnTimeSetListener.onTimeSet with the day label
 * ("今天"/"明天"), hour and minute, and closes the dialog. The settings live in the fragment's
 * arguments, so a restored dialog keeps them.
 */
package com.sleepbot.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, String todayOrTomorrow, int hourOfDay, int minute);
    }

    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String IS_24H = "is24h";
    private static final String CLOSE_ON_TAP = "closeOnSingleTapMinute";

    private OnTimeSetListener mListener;
    private RadialPickerLayout mPicker;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourMode, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putInt(HOUR, hourOfDay);
        args.putInt(MINUTE, minute);
        args.putBoolean(IS_24H, is24HourMode);
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        mListener = listener;
    }

    /** A TimePicker gives no haptic feedback of its own, so there is nothing to switch. */
    public void setVibrate(boolean vibrate) {
    }

    public void setCloseOnSingleTapMinute(boolean close) {
        getArguments().putBoolean(CLOSE_ON_TAP, close);
    }

    /** The picker of the open dialog, or null when it is not showing. */
    public RadialPickerLayout getPickerLayout() {
        return mPicker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        mPicker = new RadialPickerLayout(getActivity());
        TimePicker timePicker = mPicker.getTimePicker();
        timePicker.setIs24HourView(args.getBoolean(IS_24H));
        timePicker.setHour(args.getInt(HOUR));
        timePicker.setMinute(args.getInt(MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            private int mLastHour = args.getInt(HOUR);

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                boolean minuteTapped = hourOfDay == mLastHour;
                mLastHour = hourOfDay;
                if (minuteTapped && args.getBoolean(CLOSE_ON_TAP)) {
                    report();
                    dismiss();
                }
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(mPicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        mPicker = null;
        super.onDestroyView();
    }

    private void report() {
        TimePicker timePicker = mPicker.getTimePicker();
        getArguments().putInt(HOUR, timePicker.getHour());
        getArguments().putInt(MINUTE, timePicker.getMinute());
        if (mListener != null) {
            mListener.onTimeSet(mPicker, mPicker.getDayLabel(), timePicker.getHour(), timePicker.getMinute());
        }
    }
}
