/*
 * Model for the order submission screen, built on the base customer model and adding nothing to
 * it.
 */
package com.ixnenia.customer.module.bws;

import com.ixnenia.customer.KDLCustomerModel;
import com.ixnenia.customer.module.KDLCustomerActivity;

public class BwsCustomerSubmitOrderModel extends  KDLCustomerModel {

	public BwsCustomerSubmitOrderModel(KDLCustomerActivity ac) {
		super(ac);
	}
	
}
