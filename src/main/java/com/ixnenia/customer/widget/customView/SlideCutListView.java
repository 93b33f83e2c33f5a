package com.ixnenia.customer.widget.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways. A swipe wider than a third of the list slides the
 * row out and reports it to the RemoveListener with its direction; a shorter one slides it back.
 * Only the child with the id given to setScrollItemViewId moves (the whole row if it has none).
 */
public class SlideCutListView extends ListView {

    public enum RemoveDirection {
        LEFT, RIGHT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    private static final long ANIM_DURATION = 200;

    private int mScrollItemViewId;
    private RemoveListener mRemoveListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mSlidePosition = INVALID_POSITION;
    private View mSlideView;
    private boolean mSliding;
    private boolean mAnimating;

    public SlideCutListView(Context context) {
        this(context, null);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollItemViewId(int id) {
        mScrollItemViewId = id;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    /**
     * Handled here rather than in onTouchEvent so that clickable row children cannot keep the
     * gesture to themselves.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mSliding = false;
            mSlideView = null;
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSlidePosition = pointToPosition((int) mDownX, (int) mDownY);
            if (!mAnimating && mSlidePosition != INVALID_POSITION) {
                View row = getChildAt(mSlidePosition - getFirstVisiblePosition());
                View part = (row != null && mScrollItemViewId != 0) ? row
                        .findViewById(mScrollItemViewId) : null;
                mSlideView = part != null ? part : row;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mSlideView == null) {
                break;
            }
            float dx = ev.getX() - mDownX;
            if (!mSliding && Math.abs(dx) > mTouchSlop
                    && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSliding = true;
                // The list and the row stop tracking this gesture (no click, no scroll).
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (mSliding) {
                mSlideView.setTranslationX(dx);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSliding) {
                mSliding = false;
                float offset = ev.getActionMasked() == MotionEvent.ACTION_UP ? ev.getX() - mDownX
                        : 0;
                finishSlide(offset);
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void finishSlide(float offset) {
        final View view = mSlideView;
        final int position = mSlidePosition - getHeaderViewsCount();
        mSlideView = null;
        if (Math.abs(offset) < getWidth() / 3f || position < 0) {
            view.animate().translationX(0).setDuration(ANIM_DURATION);
            return;
        }
        final RemoveDirection direction = offset > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT;
        mAnimating = true;
        view.animate().translationX(offset > 0 ? getWidth() : -getWidth())
                .setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mAnimating = false;
                        // The row view is reused for other items, so it goes back in place.
                        view.setTranslationX(0);
                        if (mRemoveListener != null) {
                            mRemoveListener.removeItem(direction, position);
                        }
                    }
                });
    }
}
