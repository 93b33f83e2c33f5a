package com.ixnenia.customer.module.order.fragment;

public class OrderListCanceledFragment extends OrderListBaseFragment {


    @Override
    int getOrderCategory() {
        // Cache category for canceled orders, kept separate from the server query type.
        return 4;
    }

    @Override
    int getRequeryType() {
        return REQUERY_TYPE_CANCELED;
    }
}
