/*
 * Order tab for canceled orders, pairing the canceled database category with the canceled server
 * query type.
 */
package com.ixnenia.customer.module.order.fragment;

import com.ixnenia.customer.module.order.object.MyHistory;

public class OrderListCanceledFragment extends OrderListBaseFragment {


    @Override
    int getOrderCategory() {
        return MyHistory.CATEGORY_CANCELED;
    }

    @Override
    int getRequeryType() {
        return REQUERY_TYPE_CANCELED;
    }
}
