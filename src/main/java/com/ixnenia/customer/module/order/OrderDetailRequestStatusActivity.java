package com.ixnenia.customer.module.order;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.model.KDLResponse;
import com.ixnenia.framework.rest.Order;

/**
 * Order detail screen that keeps polling Order/getStatus every 10 seconds once the order is
 * shown. When the server reports a status other than the one on screen, the screen for the new
 * status is opened and this one closes. Subclasses stop the polling with stopRequestStatus.
 */
public abstract class OrderDetailRequestStatusActivity extends OrderDetailBaseActivity implements
        Handler.Callback {
    /**
     * Differs from the codes the subclasses use on the same callback (OrderDetailNew: 12152057).
     */
    private static final int WHAT_REQUEST_STATUS = 12152056;
    private static final long REQUEST_DELAY = 10 * 1000;

    private Handler mStatusHandler;
    private boolean mPolling;
    private int mShownStatus;

    /**
     * Remembers the status that is shown and starts polling. Subclasses call this first and may
     * call stopRequestStatus right after it.
     */
    @Override
    public void onAddView(LinearLayout layoutContent, MyHistory historyData) {
        mShownStatus = historyData.getStatus();
        startRequestStatus();
    }

    protected void startRequestStatus() {
        if (mStatusHandler == null) {
            mStatusHandler = new Handler(this);
        }
        mPolling = true;
        mStatusHandler.removeMessages(WHAT_REQUEST_STATUS);
        mStatusHandler.sendEmptyMessageDelayed(WHAT_REQUEST_STATUS, REQUEST_DELAY);
    }

    protected void stopRequestStatus() {
        mPolling = false;
        if (mStatusHandler != null) {
            mStatusHandler.removeMessages(WHAT_REQUEST_STATUS);
        }
    }

    private void scheduleNext() {
        if (mPolling && mStatusHandler != null) {
            mStatusHandler.sendEmptyMessageDelayed(WHAT_REQUEST_STATUS, REQUEST_DELAY);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_REQUEST_STATUS) {
            if (mPolling) {
                StatusRequest request = new StatusRequest();
                request.setShowProgressDialogFlag(false);
                request.post();
            }
            return true;
        }
        return false;
    }

    /**
     * Statuses that have a detail screen (see Util.startDetailActivityByStatus); any other value
     * keeps this screen open.
     */
    private static boolean isDetailStatus(int status) {
        switch (status) {
        case MyHistory.STATUS_NEW:
        case MyHistory.STATUS_ACCEPTED:
        case MyHistory.STATUS_HAS_DOOR:
        case MyHistory.STATUS_WAYBILL_ADDED:
        case MyHistory.STATUS_CONFIRM_TAKEN:
        case MyHistory.STATUS_EVALUATED:
        case MyHistory.STATUS_CANCELED:
            return true;
        default:
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        stopRequestStatus();
        super.onDestroy();
    }

    /**
     * Replies arrive only while this activity is active (KDLRestClientUsage.isEnable).
     */
    private class StatusRequest extends Order.getStatus {

        StatusRequest() {
            super(orderId, OrderDetailRequestStatusActivity.this);
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            if (!mPolling || response.getData() == null) {
                scheduleNext();
                return;
            }
            int status = new MyHistory(response.getData()).getStatus();
            Log.i(TAG, "polled status:" + status + " shown:" + mShownStatus);
            if (status != mShownStatus && isDetailStatus(status)) {
                stopRequestStatus();
                Util.startDetailActivityByStatus(OrderDetailRequestStatusActivity.this, status,
                        orderId, false);
                finish();
            } else {
                scheduleNext();
            }
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            // No toast every 10 seconds; just try again later.
            scheduleNext();
        }

        @Override
        protected void onHttpResultAuthFail(KDLResponse response) {
            stopRequestStatus();
            super.onHttpResultAuthFail(response);
        }

        @Override
        protected void onFailure() {
            scheduleNext();
        }
    }
}
