/*
 * Lists sender contacts by giving the base list fragment MyContact.TYPE_SENDER.
 */
package com.ixnenia.customer.module.address.fragment;

import com.ixnenia.customer.module.address.object.MyContact;

public class AddressListSenderFragment extends AddressListBaseFragment {
    @Override
    int getContactType() {
        return MyContact.TYPE_SENDER;
    }
}
