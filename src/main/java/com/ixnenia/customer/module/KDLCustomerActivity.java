/*
 * Base for customer screens. It holds a model from the overridable createModel, which returns null
 * unless overridden, plus empty success and failure callbacks that subclasses may override.
 */
package com.ixnenia.customer.module;

import com.ixnenia.customer.KDLCustomerModel;
import com.ixnenia.framework.KDLActivity;

public abstract class KDLCustomerActivity extends KDLActivity {
    private KDLCustomerModel model = createModel();

    public KDLCustomerModel getModel() {
        return model;
    }

    protected KDLCustomerModel createModel() {
        return null;
    }

    public void onPostExecuteSuccessful(String action) {
    }

    public void onPostExecuteFailed(String action, String error) {
    }
}
