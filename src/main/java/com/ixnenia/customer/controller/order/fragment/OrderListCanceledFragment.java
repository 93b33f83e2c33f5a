/*
 * Canceled-orders list: uses database category 4 and requests the server's canceled range.
 */
package com.ixnenia.customer.controller.order.fragment;

public class OrderListCanceledFragment extends OrderListBaseFragment {

    @Override
    int getOrderCategory() {
        return 4;
    }

    @Override
    int getRequeryType() {
        return REQUERY_TYPE_CANCELED;
    }

}
