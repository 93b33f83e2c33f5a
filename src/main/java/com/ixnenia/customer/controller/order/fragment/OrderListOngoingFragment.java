/*
 * Ongoing-orders list: uses database category 2 and requests the server's ongoing range.
 */
package com.ixnenia.customer.controller.order.fragment;

public class OrderListOngoingFragment extends OrderListBaseFragment {

    @Override
    int getOrderCategory() {
        return 2;
    }

    @Override
    int getRequeryType() {
        return REQUERY_TYPE_ONGOING;
    }

}
