/*
 * Address list of recipient contacts: getContactType returns REQUERY_TYPE_RECIPIENT.
 */
package com.ixnenia.customer.controller.address.fragment;

public class AddressListRecipientFragment extends AddressListBaseFragment{

	@Override
	int getContactType() {
		return REQUERY_TYPE_RECIPIENT;
	}

}
