package com.ixnenia.customer.module.order.fragment;

public class OrderListOngoingFragment extends OrderListBaseFragment {
    @Override
    int getOrderCategory() {
        // Cache category for ongoing orders, kept separate from the server query type.
        return 2;
    }

    @Override
    int getRequeryType() {
        return REQUERY_TYPE_ONGOING;
    }
}
