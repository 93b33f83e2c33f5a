/*
 * Lists receiver contacts by giving the base list fragment MyContact.TYPE_RECEIVER.
 */
package com.ixnenia.customer.module.address.fragment;

import com.ixnenia.customer.module.address.object.MyContact;

public class AddressListRecipientFragment extends AddressListBaseFragment {
    @Override
    int getContactType() {
        return MyContact.TYPE_RECEIVER;
    }
}
