/*
 * Lists the customer's ongoing orders by returning the ongoing category code.
 */
package com.ixnenia.customer.module.bws.fragment;

public class BwsCustomerOrderListOngoingFragment extends BwsCustomerOrderListBaseFragment {

	@Override
	protected int getOrderCategory() {
		return REQUERY_TYPE_ONGOING;
	}

}
