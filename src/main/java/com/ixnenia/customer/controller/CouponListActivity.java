/*
 * Coupon-list screen that supplies only a layout id to KDLCustomerActivity.
 */
package com.ixnenia.customer.controller;

import com.ixnenia.customer.KDLCustomerActivity;

public class CouponListActivity extends KDLCustomerActivity {

	@Override
	protected int getLayoutId() {
		return 0;
	}

}
