package com.ixnenia.customer.module.bws;

/**
 * Shared base for customer-side order detail screens: the customer twin of
 * BwsCarrierOrderDetailBaseActivity. Status comes from the customer endpoint (Bws/getCustomerStatus)
 * and, unlike the carrier screens, the sign code row stays visible.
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
}
