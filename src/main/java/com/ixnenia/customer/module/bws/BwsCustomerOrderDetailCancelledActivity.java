package com.ixnenia.customer.module.bws;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;

/**
 * Customer detail screen for a cancelled order (customer twin of
 * BwsCarrierOrderDetailCancelledActivity): no buttons, and the time row shows the cancel time.
 */
public class BwsCustomerOrderDetailCancelledActivity extends BwsCustomerOrderDetailBaseActivity {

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
    public int getStatus() {
        return BwsOrder.STATUS_CANCEL_BY_CUSTOMER;
    }

    @Override
    public void onAddView(LinearLayout content, BwsOrder order) {
        super.onAddView(content, order);
        addStatusView(content, R.layout.activity_bws_carrier_order_detail_cancelled, R.string.order_cancelled,
                R.string.bws_order_cancelled_time, order.getTime().getmFormatCancelTime());
    }
}
