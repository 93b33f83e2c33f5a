/*
 * Stand-in for the PullToRefreshListView widget (com.widget.PullToRefreshListView; not served by
 * any registry): a ListView with one header row that shows the refresh state. Pulling down past
 * the header's height while the list is at its top, or calling refresh(), starts a refresh and
 * calls the listener's onRefresh; stopRefresh() ends it.
 */
package com.widget.PullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {
    public interface IPullToRefreshListViewListener {
        void onRefresh();
    }

    private static final String PULL = "Pull down to refresh";
    private static final String RELEASE = "Release to refresh";
    private static final String REFRESHING = "Refreshing...";

    private final TextView mHeader;
    private IPullToRefreshListViewListener mListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mHeader.setPadding(pad, pad, pad, pad);
        mHeader.setText(PULL);
        addHeaderView(mHeader, null, false);
    }

    public void setOnRefreshListener(IPullToRefreshListViewListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh as a completed pull does; ignored while one is running. */
    public void refresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.setText(REFRESHING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setText(PULL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = atTop() ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mDownY < 0 && atTop()) {
                mDownY = ev.getY();
            }
            if (!mRefreshing && mDownY >= 0) {
                mHeader.setText(pulledFar(ev) ? RELEASE : PULL);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!mRefreshing && mDownY >= 0 && pulledFar(ev)) {
                refresh();
            }
            mDownY = -1;
            break;
        case MotionEvent.ACTION_CANCEL:
            if (!mRefreshing) {
                mHeader.setText(PULL);
            }
            mDownY = -1;
            break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean pulledFar(MotionEvent ev) {
        return ev.getY() - mDownY > Math.max(mHeader.getHeight(), 1);
    }
}
