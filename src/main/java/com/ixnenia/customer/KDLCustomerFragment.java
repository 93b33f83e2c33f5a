/*
 * Fragment type that inherits KDLFragment unchanged.
 */
package com.ixnenia.customer;

import com.ixnenia.framework.KDLFragment;

public class KDLCustomerFragment extends KDLFragment {
}
