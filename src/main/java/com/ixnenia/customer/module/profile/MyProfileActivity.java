/*
 * Supplies activity_my_profile as this profile screen's layout id and adds no other behavior.
 */
package com.ixnenia.customer.module.profile;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.KDLCustomerActivity;

public class MyProfileActivity extends KDLCustomerActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_profile;
	}

}
