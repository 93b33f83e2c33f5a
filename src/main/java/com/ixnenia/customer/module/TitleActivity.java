/*
 * Base screen with a title bar. Its final onCreate finds the left image button, the right text
 * button and the title view, fills them from the abstract getters, then hands over to
 * onCreateInit. Clicks on the two title buttons arrive through onBtnClick and go to
 * onRightBtnClick, or to onLeftBtnClick, which closes the screen unless overridden. Other buttons
 * go to the parent handler, and the setters let subclasses change the bar after creation.
 */
package com.ixnenia.customer.module;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnenia.customer.R;

public abstract class TitleActivity extends KDLCustomerActivity {

    public final String TAG = this.getClass().getSimpleName();
    private ImageButton mLeftBtn;
    protected Button mRightBtn;
    protected TextView mTitle;

    public abstract String getRightBtnStr();

    public abstract String getTitleStr();

    public abstract void onRightBtnClick();

    public abstract void onCreateInit(Bundle savedInstanceState);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The title-bar views must exist once super.onCreate returns, because the lookups below
        // cast and use them straight away.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mLeftBtn = (ImageButton) findViewById(R.id.btn_title_left);
        mLeftBtn.setImageResource(getLeftBtnResId());

        mRightBtn = (Button) findViewById(R.id.btn_title_right);

        // A null right-button string hides the button; any other value sets its text and its four
        // side drawables.
        if (getRightBtnStr() == null) {
            mRightBtn.setVisibility(View.GONE);
        } else {
            setRightBtnText(getRightBtnStr());
            setRightBtnDrawable();
        }

        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(getTitleStr());
        // Runs last, so subclass setup can rely on the title bar already being filled.
        onCreateInit(savedInstanceState);
    }

    /**
     * Declared final, so subclasses cannot override how the layout is set.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public void setLeftBtnVisible(boolean visible) {
        if (visible) {
            mLeftBtn.setVisibility(View.VISIBLE);
        } else {
            mLeftBtn.setVisibility(View.GONE);
        }

    }

    public void setRightBtnEnable(boolean enable) {
        mRightBtn.setEnabled(enable);
    }

    public void setRightBtnVisible(boolean visible) {
        if (visible) {
            mRightBtn.setVisibility(View.VISIBLE);
        } else {
            mRightBtn.setVisibility(View.GONE);
        }
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public Button getRightBtn() {
        return mRightBtn;
    }

    public int getLeftBtnResId() {
        return R.drawable.back_selector;
    }

    public void setLeftBtnResId(int resId) {
        mLeftBtn.setImageResource(resId);
    }

    public void onLeftBtnClick() {
        finish();
    }

    public void setMyTitleText(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void onBtnClick(View view) {
        Log.i(TAG, "onBtnClick on father");
        switch (view.getId()) {
        case R.id.btn_title_right:
            onRightBtnClick();
            break;
        case R.id.btn_title_left:
            onLeftBtnClick();
            break;
        default:
            super.onBtnClick(view);
            break;
        }
    }

    public void setRightBtnDrawable() {
        mRightBtn.setCompoundDrawablesWithIntrinsicBounds(
                getRightBtnLeftDrawable(), getRightBtnTopDrawable(),
                getRightBtnRightDrawable(), getRightBtnBottomDrawable());

    }

    /**
     * Each of the four side getters returns 0, which setCompoundDrawablesWithIntrinsicBounds
     * treats as no drawable. Override one to put an icon on that side of the right button.
     */
    public int getRightBtnLeftDrawable() {
        return 0;
    }

    public int getRightBtnTopDrawable() {
        return 0;
    }

    public int getRightBtnRightDrawable() {
        return 0;
    }

    public int getRightBtnBottomDrawable() {
        return 0;
    }
}
