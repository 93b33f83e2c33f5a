/*
 * Finished-orders list: uses database category 3 and requests the server's finished range.
 */
package com.ixnenia.customer.controller.order.fragment;

public class OrderListFinishedFragment extends OrderListBaseFragment {
    
    @Override
    int getOrderCategory() {
        return 3;
    }

    @Override
    int getRequeryType() {
        return REQUERY_TYPE_FINISHED;
    }

}
