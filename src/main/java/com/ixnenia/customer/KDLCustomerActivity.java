/*
 * Abstract activity base that adds nothing to KDLActivity.
 */
package com.ixnenia.customer;

import com.ixnenia.framework.KDLActivity;

public abstract class KDLCustomerActivity extends KDLActivity {
}
