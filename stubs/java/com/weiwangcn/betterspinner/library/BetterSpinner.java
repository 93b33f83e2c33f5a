/*
 * Stand-in for the BetterSpinner library (com.weiwangcn.betterspinner.library; not served by any
 * registry): an AutoCompleteTextView that cannot be typed into and opens (or closes) its whole
 * drop-down list when tapped; picking an entry sets the text.
 */
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView {
    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_NULL);
        setCursorVisible(false);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /** The list is never narrowed by the current text. */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering("", keyCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            if (isPopupShowing()) {
                dismissDropDown();
            } else {
                requestFocus();
                showDropDown();
            }
        }
        return super.onTouchEvent(event);
    }
}
