/*
 * Order tab for ongoing orders, pairing the ongoing database category with the ongoing server
 * query type.
 */
package com.ixnenia.customer.module.order.fragment;

import com.ixnenia.customer.module.order.object.MyHistory;

public class OrderListOngoingFragment extends OrderListBaseFragment {
    @Override
    int getOrderCategory() {
        return MyHistory.CATEGORY_ONGOING;
    }

    @Override
    int getRequeryType() {
        return REQUERY_TYPE_ONGOING;
    }
}
