package com.ixnenia.customer.module.bws;

import android.widget.LinearLayout;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.module.bws.object.BwsTime;

/**
 * Customer detail screen for an order whose goods the carrier has picked up (customer twin of
 * BwsCarrierOrderDetailDeliveringActivity): the time row shows the time left to deliver when the
 * screen opened. It keeps polling and moves on once the goods are delivered.
 */
public class BwsCustomerOrderDetailDeliveringActivity extends BwsCustomerOrderDetailBaseActivity {

    @Override
    public int getStatus() {
        return BwsOrder.STATUS_CARRIER_ARRIVED;
    }

    @Override
    public void onAddView(LinearLayout content, BwsOrder order) {
        super.onAddView(content, order);
        addStatusView(content, R.layout.activity_bws_carrier_order_detail_delivering, R.string.bws_status_carrier_get_goods,
                R.string.bws_send_goods_left_time, order.getTime().getCountDownStr(BwsTime.TimeType.deliverTime));
    }
}
