/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib; not served by any
 * registry): a FrameLayout holding the menu behind the activity's content. Showing the menu
 * shifts the content right, leaving the behind offset of it in view; a tap on that part closes
 * the menu, and in TOUCHMODE_MARGIN a rightward drag from the left edge opens it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Jumps straight between menu and content with no animation, and an edge drag opens the menu only
 * on release, whereas the library slides the content and lets it follow the finger during a drag.
 */
public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mBehind;
    private View mContent;
    private int mBehindOffset;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mMenuShowing;
    private float mDownX;
    private boolean mFromEdge;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
        mBehind.requestLayout();
    }

    /** There is no sliding animation, so there is nothing to fade. */
    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    /** Moves the activity's content view into this layout, which takes its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The slideStyle argument is ignored and only the content view is moved; the library with
        // SLIDING_WINDOW moves the window's decor child instead, action bar included.
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        if (content != null) {
            parent.removeView(content);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (content != null) {
            mContent = content;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setMenu(int layoutRes) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(VISIBLE);
        placeContent();
    }

    public void showContent() {
        mMenuShowing = false;
        mBehind.setVisibility(INVISIBLE);
        placeContent();
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void placeContent() {
        if (mContent != null) {
            mContent.setTranslationX(mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeContent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mFromEdge = !mMenuShowing && mTouchModeAbove == TOUCHMODE_MARGIN
                    && mDownX < mBehindOffset / 2f;
            return mMenuShowing && mDownX > getWidth() - mBehindOffset;
        case MotionEvent.ACTION_MOVE:
            return mFromEdge && ev.getX() - mDownX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            return mMenuShowing || mFromEdge;
        }
        if (action == MotionEvent.ACTION_UP) {
            if (mMenuShowing && ev.getX() > getWidth() - mBehindOffset) {
                showContent();
            } else if (mFromEdge && ev.getX() - mDownX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                showMenu();
            }
            mFromEdge = false;
        }
        return true;
    }
}
