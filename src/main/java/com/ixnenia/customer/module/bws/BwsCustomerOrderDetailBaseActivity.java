package com.ixnenia.customer.module.bws;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnenia.customer.R;

/**
 * Shared base for customer-side order detail screens: the customer twin of
 * BwsCarrierOrderDetailBaseActivity. Status comes from the customer endpoint (Bws/getCustomerStatus)
 * and, unlike the carrier screens, the sign code row stays visible. A screen that only follows the
 * order has no confirm or right button.
 */
public abstract class BwsCustomerOrderDetailBaseActivity extends BwsOrderDetailBaseActivity {

    @Override
    protected void getOrderStatus(boolean isShowProgressFlag) {
        // No request is sent until a positive order id is known.
        if (mOrderId > 0) {
            BwsOrderDetailModel model = (BwsOrderDetailModel) getModel();
            model.getCustomerOrderStatus(Action.getCustomerOrderStatus.name(), mOrderId,
                    isShowProgressFlag);
        }
    }

    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.order_detail);
    }

    @Override
    public String getConfirmBtnStr() {
        return "";
    }

    @Override
    public void onConfirmBtnClick() {
    }

    @Override
    public void onRightBtnClick() {
    }

    /**
     * Adds the carrier twin's layout for the status, showing only its status text and time row; an
     * empty time leaves the layout's own text.
     */
    protected void addStatusView(LinearLayout content, int layoutId, int statusId, int timePromptId,
            String time) {
        mAddedView = LayoutInflater.from(this).inflate(layoutId, content, false);
        content.addView(mAddedView);
        ((TextView) mAddedView.findViewById(R.id.tv_order_status)).setText(statusId);
        ((TextView) mAddedView.findViewById(R.id.tv_time_counting_prompt)).setText(timePromptId);
        if (!TextUtils.isEmpty(time)) {
            ((TextView) mAddedView.findViewById(R.id.tv_time_counting)).setText(time);
        }
    }
}
