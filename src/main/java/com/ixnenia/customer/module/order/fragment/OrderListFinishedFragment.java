/*
 * Order tab for finished orders, pairing the finished database category with the finished server
 * query type.
 */
package com.ixnenia.customer.module.order.fragment;

import com.ixnenia.customer.module.order.object.MyHistory;

public class OrderListFinishedFragment extends OrderListBaseFragment {
    @Override
    int getOrderCategory() {
        return MyHistory.CATEGORY_FINISHED;
    }

    @Override
    int getRequeryType() {
        return REQUERY_TYPE_FINISHED;
    }
}
