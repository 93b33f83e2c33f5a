package com.ixnenia.customer.module.order.fragment;

public class OrderListFinishedFragment extends OrderListBaseFragment {
    @Override
    int getOrderCategory() {
        // Cache category for finished orders, kept separate from the server query type.
        return 3;
    }

    @Override
    int getRequeryType() {
        return REQUERY_TYPE_FINISHED;
    }
}
