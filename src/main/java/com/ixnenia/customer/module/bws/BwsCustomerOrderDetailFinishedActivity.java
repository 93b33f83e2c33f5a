package com.ixnenia.customer.module.bws;

import android.widget.LinearLayout;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;

/**
 * Customer detail screen for a delivered order (customer twin of
 * BwsCarrierOrderDetailFinishedActivity): the time row shows the delivery time.
 */
public class BwsCustomerOrderDetailFinishedActivity extends BwsCustomerOrderDetailBaseActivity {

    @Override
    public int getStatus() {
        return BwsOrder.STATUS_GOODS_ARRIVED;
    }

    @Override
    public void onAddView(LinearLayout content, BwsOrder order) {
        super.onAddView(content, order);
        addStatusView(content, R.layout.activity_bws_carrier_order_detail_finished, R.string.bws_finished_order,
                R.string.bws_order_finished_time, order.getTime().getFormatDeliverTime());
    }
}
