package com.ixnenia.customer.module.bws;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;

/**
 * Customer detail screen for a cancelled order (customer twin of
 * BwsCarrierOrderDetailCancelledActivity): no buttons, and the time row shows the cancel time.
 */
public class BwsCustomerOrderDetailCancelledActivity extends BwsCustomerOrderDetailBaseActivity {

    private String mTimingStr;

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        super.onCreateInit(savedInstanceState);
        // A cancelled order has no progress to show.
        if (mLayoutProgress != null) {
            mLayoutProgress.setVisibility(View.GONE);
        }
        if (mLayoutProgressText != null) {
            mLayoutProgressText.setVisibility(View.GONE);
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

    @Override
    public int getStatus() {
        return BwsOrder.STATUS_CANCEL_BY_CUSTOMER;
    }

    @Override
    public void onAddView(LinearLayout content, BwsOrder order) {
        super.onAddView(content, order);
        mAddedView = LayoutInflater.from(this).inflate(
                R.layout.activity_bws_carrier_order_detail_cancelled, content, false);
        content.addView(mAddedView);

        ((TextView) mAddedView.findViewById(R.id.tv_order_status))
                .setText(getString(R.string.order_cancelled));
        ((TextView) mAddedView.findViewById(R.id.tv_time_counting_prompt))
                .setText(getString(R.string.bws_order_cancelled_time));
        if (!TextUtils.isEmpty(mTimingStr)) {
            ((TextView) mAddedView.findViewById(R.id.tv_time_counting)).setText(mTimingStr);
        }
    }

    @Override
    protected void onOrderStatusFreshed(BwsOrder order) {
        super.onOrderStatusFreshed(order);
        mTimingStr = order.getTime().getmFormatCancelTime();
    }
}
