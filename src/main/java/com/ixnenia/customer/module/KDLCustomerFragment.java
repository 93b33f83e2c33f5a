/*
 * Empty customer-side fragment base that adds nothing to KDLFragment.
 */
package com.ixnenia.customer.module;

import com.ixnenia.framework.KDLFragment;

public class KDLCustomerFragment extends KDLFragment {
}
