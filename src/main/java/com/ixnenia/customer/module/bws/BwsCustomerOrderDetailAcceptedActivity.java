package com.ixnenia.customer.module.bws;

import android.widget.LinearLayout;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.module.bws.object.BwsTime;

/**
 * Customer detail screen for an order a carrier has accepted (customer twin of
 * BwsCarrierOrderDetailAcceptedActivity): the time row shows the time left to pick the goods up
 * when the screen opened. It keeps polling and moves on once the goods are picked up.
 */
public class BwsCustomerOrderDetailAcceptedActivity extends BwsCustomerOrderDetailBaseActivity {

    @Override
    public int getStatus() {
        return BwsOrder.STATUS_CARRIER_ACCEPT_ORDER;
    }

    @Override
    public void onAddView(LinearLayout content, BwsOrder order) {
        super.onAddView(content, order);
        addStatusView(content, R.layout.activity_bws_carrier_order_detail_accepted, R.string.bws_status_carrier_accept,
                R.string.bws_get_goods_left_time, order.getTime().getCountDownStr(BwsTime.TimeType.takeTime));
    }
}
