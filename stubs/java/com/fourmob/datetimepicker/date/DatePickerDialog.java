/*
 * Stand-in for the datetimepicker library's date dialog (com.fourmob.datetimepicker.date, the
 * app's fork; not served by any registry): an android.app.DialogFragment showing an Android
 * DatePicker limited to the year range. OK, or tapping a day when setCloseOnSingleTapDay(true),
 * calls OnDateSetListener.onDateSet with year, zero-based month and day, and closes the dialog.
 * The settings live in the fragment's arguments, so a restored dialog keeps them.
 */
package com.fourmob.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int month, int day);
    }

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    private static final String MIN_YEAR = "minYear";
    private static final String MAX_YEAR = "maxYear";
    private static final String CLOSE_ON_TAP = "closeOnSingleTapDay";

    private OnDateSetListener mListener;
    private DatePicker mDatePicker;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
            boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt(YEAR, year);
        args.putInt(MONTH, month);
        args.putInt(DAY, day);
        args.putInt(MIN_YEAR, 1900);
        args.putInt(MAX_YEAR, 2100);
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
    }

    /** A DatePicker gives no haptic feedback of its own, so there is nothing to switch. */
    public void setVibrate(boolean vibrate) {
    }

    public void setYearRange(int minYear, int maxYear) {
        getArguments().putInt(MIN_YEAR, minYear);
        getArguments().putInt(MAX_YEAR, maxYear);
    }

    public void setCloseOnSingleTapDay(boolean close) {
        getArguments().putBoolean(CLOSE_ON_TAP, close);
    }

    /** The picker of the open dialog, or null when it is not showing. */
    public DatePicker getDatePicker() {
        return mDatePicker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        mDatePicker = new DatePicker(getActivity());
        mDatePicker.setMinDate(millis(args.getInt(MIN_YEAR), Calendar.JANUARY, 1));
        mDatePicker.setMaxDate(millis(args.getInt(MAX_YEAR), Calendar.DECEMBER, 31));
        mDatePicker.init(args.getInt(YEAR), args.getInt(MONTH), args.getInt(DAY),
                new DatePicker.OnDateChangedListener() {
                    private int mLastYear = args.getInt(YEAR);
                    private int mLastMonth = args.getInt(MONTH);

                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        boolean dayTapped = year == mLastYear && month == mLastMonth;
                        mLastYear = year;
                        mLastMonth = month;
                        if (dayTapped && args.getBoolean(CLOSE_ON_TAP)) {
                            report();
                            dismiss();
                        }
                    }
                });
        return new AlertDialog.Builder(getActivity())
                .setView(mDatePicker)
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
        mDatePicker = null;
        super.onDestroyView();
    }

    private void report() {
        Bundle args = getArguments();
        args.putInt(YEAR, mDatePicker.getYear());
        args.putInt(MONTH, mDatePicker.getMonth());
        args.putInt(DAY, mDatePicker.getDayOfMonth());
        if (mListener != null) {
            mListener.onDateSet(this, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }

    private static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }
}
