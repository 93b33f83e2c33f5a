/*
 * Address list of sender contacts: getContactType returns REQUERY_TYPE_SENDER.
 */
package com.ixnenia.customer.controller.address.fragment;

public class AddressListSenderFragment extends AddressListBaseFragment{

	@Override
	int getContactType() {
		return REQUERY_TYPE_SENDER;
	}

}
