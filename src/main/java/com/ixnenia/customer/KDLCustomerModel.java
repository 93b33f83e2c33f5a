package com.ixnenia.customer;

import com.ixnenia.customer.module.KDLCustomerActivity;

/**
 * Base of the screen models: a model makes the requests of its activity and reports each result
 * back through the activity's onPostExecuteSuccessful/onPostExecuteFailed.
 */
public class KDLCustomerModel {

    private final KDLCustomerActivity mActivity;

    public KDLCustomerModel(KDLCustomerActivity activity) {
        mActivity = activity;
    }

    public KDLCustomerActivity getActivity() {
        return mActivity;
    }
}
