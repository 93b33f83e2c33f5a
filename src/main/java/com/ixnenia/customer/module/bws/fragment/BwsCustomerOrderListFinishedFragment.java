/*
 * Lists the customer's finished orders by returning the finished category code.
 */
package com.ixnenia.customer.module.bws.fragment;

public class BwsCustomerOrderListFinishedFragment extends BwsCustomerOrderListBaseFragment {

	@Override
	protected int getOrderCategory() {
		return REQUERY_TYPE_FINISHED;
	}

}
