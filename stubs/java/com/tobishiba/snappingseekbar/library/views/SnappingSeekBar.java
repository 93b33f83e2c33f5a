/*
 * Stand-in for the SnappingSeekBar library (com.tobishiba.snappingseekbar.library; not served by
 * any registry): a LinearLayout with a discrete SeekBar (one step per item, a tick mark on each)
 * and the item labels below it. The bar can only rest on an item; when the user moves it, the
 * listener gets the item's index and text. setProgressToIndex moves it without calling the
 * listener; selectItem moves it as the user would.
 */
package com.tobishiba.snappingseekbar.library.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SnappingSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    public interface OnItemSelectionListener {
        void onItemSelected(int itemIndex, String itemString);
    }

    private final SeekBar mSeekBar;
    private final LinearLayout mLabels;
    private String[] mItems = new String[0];
    private OnItemSelectionListener mListener;
    private int mTextColor = Color.DKGRAY;
    private int mTextSize = 14;
    private int mIndicatorColor = Color.GRAY;
    private int mIndicatorSize = 8;

    public SnappingSeekBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(0);
        mSeekBar.setOnSeekBarChangeListener(this);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLabels = new LinearLayout(context);
        addView(mLabels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItems(String[] items) {
        mItems = items;
        mSeekBar.setMax(Math.max(0, items.length - 1));
        mLabels.removeAllViews();
        for (String item : items) {
            TextView label = new TextView(getContext());
            label.setText(item);
            label.setGravity(Gravity.CENTER);
            mLabels.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        styleLabels();
    }

    public void setProgressDrawable(int resId) {
        mSeekBar.setProgressDrawable(getContext().getDrawable(resId));
    }

    public void setThumbDrawable(int resId) {
        mSeekBar.setThumb(getContext().getDrawable(resId));
    }

    public void setProgressColor(int color) {
        mSeekBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setThumbnailColor(int color) {
        // Multiplied in, so the thumb drawable's pressed and focused shades stay apart.
        mSeekBar.setThumbTintList(ColorStateList.valueOf(color));
        mSeekBar.setThumbTintMode(PorterDuff.Mode.MULTIPLY);
    }

    public void setTextIndicatorColor(int color) {
        mTextColor = color;
        styleLabels();
    }

    public void setTextSize(int sp) {
        mTextSize = sp;
        styleLabels();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        updateTickMark();
    }

    public void setIndicatorSize(int dp) {
        mIndicatorSize = dp;
        updateTickMark();
    }

    public void setOnItemSelectionListener(OnItemSelectionListener listener) {
        mListener = listener;
    }

    public void setProgressToIndex(int index) {
        mSeekBar.setProgress(index);
    }

    public void selectItem(int index) {
        mSeekBar.setProgress(index);
        notifySelected();
    }

    private void styleLabels() {
        for (int i = 0; i < mLabels.getChildCount(); i++) {
            TextView label = (TextView) mLabels.getChildAt(i);
            label.setTextColor(mTextColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        }
    }

    private void updateTickMark() {
        int px = (int) (mIndicatorSize * getResources().getDisplayMetrics().density);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(mIndicatorColor);
        dot.setIntrinsicWidth(px);
        dot.setIntrinsicHeight(px);
        dot.setBounds(-px / 2, -px / 2, px / 2, px / 2);
        mSeekBar.setTickMark(dot);
    }

    private void notifySelected() {
        int index = mSeekBar.getProgress();
        if (mListener != null && index < mItems.length) {
            mListener.onItemSelected(index, mItems[index]);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            notifySelected();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The SeekBar here can only stop on whole item steps, so nothing is left to do when the touch
     * ends. The library's bar, by contrast, moves the thumb to the nearest item at this point.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
