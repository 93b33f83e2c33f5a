/*
 * Lists the customer's canceled orders by returning the canceled category code.
 */
package com.ixnenia.customer.module.bws.fragment;

public class BwsCustomerOrderListCanceledFragment extends BwsCustomerOrderListBaseFragment {

	@Override
	protected int getOrderCategory() {
		return REQUERY_TYPE_CANCELED;
	}

}
