/*
 * Builds the coupon description page URL by appending ".html" to the path registered for
 * CouponDescription.
 */
package com.ixnenia.customer.module.coupon;

import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.rest.KDLRestClientUsage;

public class Term
{
	public static class CouponDescription extends KDLRestClientUsage
	{
		@Override
		protected String getRelativeUrl()
		{
			return KDLHttpConst.getPath(CouponDescription.class) + ".html";
		}  
	}
}
